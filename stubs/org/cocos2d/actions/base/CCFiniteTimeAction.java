// Stand-in for cocos2d-android's org.cocos2d.actions.base.CCFiniteTimeAction.
package org.cocos2d.actions.base;

public abstract class CCFiniteTimeAction extends CCAction {
}
