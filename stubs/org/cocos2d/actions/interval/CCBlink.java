// Stand-in for cocos2d-android's org.cocos2d.actions.interval.CCBlink: ends visible.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCBlink extends CCActionInterval {
	private CCBlink(float t) {
		duration = t;
	}

	/**
	 * The blinks count is ignored here, unlike cocos2d, which toggles visibility that many times.
	 */
	public static CCBlink action(float t, int blinks) {
		return new CCBlink(t);
	}

	@Override
	public void finish(CCNode target) {
		target.setVisible(true);
	}
}
