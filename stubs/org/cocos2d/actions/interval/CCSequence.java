// Stand-in for cocos2d-android's org.cocos2d.actions.interval.CCSequence: its actions end in
// order once the whole sequence has run.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public class CCSequence extends CCActionInterval {
	private final CCFiniteTimeAction[] actions;

	private CCSequence(CCFiniteTimeAction[] a) {
		actions = a;
		for (CCFiniteTimeAction action : a)
			duration += action.getDuration();
	}

	public static CCSequence actions(CCFiniteTimeAction... a) {
		return new CCSequence(a);
	}

	@Override
	public void finish(CCNode target) {
		for (CCFiniteTimeAction action : actions)
			action.finish(target);
	}
}
