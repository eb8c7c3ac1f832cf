// Stand-in for cocos2d-android's org.cocos2d.actions.interval.CCActionInterval.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;

public abstract class CCActionInterval extends CCFiniteTimeAction {
}
