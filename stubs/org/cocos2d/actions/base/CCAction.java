// Stand-in for cocos2d-android's org.cocos2d.actions.base.CCAction: an action is not animated,
// it takes its end state (and runs its callback) once its duration has passed.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

public abstract class CCAction {
	protected float duration;

	public float getDuration() {
		return duration;
	}

	/** Applies the end state of the action to the node that runs it. */
	public abstract void finish(CCNode target);
}
