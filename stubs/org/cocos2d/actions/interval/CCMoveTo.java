// Stand-in for cocos2d-android's org.cocos2d.actions.interval.CCMoveTo: ends at the target position.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveTo extends CCActionInterval {
	private final CGPoint end;

	private CCMoveTo(float t, CGPoint pos) {
		duration = t;
		end = CGPoint.ccp(pos.x, pos.y);
	}

	public static CCMoveTo action(float t, CGPoint pos) {
		return new CCMoveTo(t, pos);
	}

	@Override
	public void finish(CCNode target) {
		target.setPosition(end);
	}
}
