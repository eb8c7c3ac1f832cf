// Stand-in for cocos2d-android's org.cocos2d.menus.CCMenu: lays its items out and activates the
// item a touch begins and ends on.
package org.cocos2d.menus;

import android.view.MotionEvent;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCMenu extends CCLayer {
	private CCMenuItemLabel selected;

	public static CCMenu menu() {
		CCMenu m = new CCMenu();
		CGSize s = CCDirector.sharedDirector().winSize();
		m.setPosition(s.width / 2, s.height / 2);
		m.setIsTouchEnabled(true);
		return m;
	}

	public void alignItemsVertically(float padding) {
		float height = -padding;
		for (CCNode c : getChildren())
			height += c.getContentSize().height * c.getScale() + padding;
		float y = height / 2;
		for (CCNode c : getChildren()) {
			float h = c.getContentSize().height * c.getScale();
			c.setPosition(0, y - h / 2);
			y -= h + padding;
		}
	}

	/**
	 * Only visible CCMenuItemLabel children can be hit, whereas cocos2d's menu tests any enabled
	 * menu item.
	 */
	private CCMenuItemLabel itemForTouch(MotionEvent event) {
		CGPoint gl = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
		for (CCNode c : getChildren()) {
			if (c instanceof CCMenuItemLabel && c.getVisible()) {
				CGPoint local = c.convertToNodeSpace(gl);
				CGSize s = c.getContentSize();
				if (local.x >= 0 && local.y >= 0 && local.x <= s.width && local.y <= s.height)
					return (CCMenuItemLabel) c;
			}
		}
		return null;
	}

	/**
	 * No item is highlighted on touch, unlike cocos2d's menu, which calls selected on the item.
	 */
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		selected = itemForTouch(event);
		return selected != null;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		CCMenuItemLabel item = itemForTouch(event);
		boolean hit = item != null && item == selected;
		selected = null;
		if (hit)
			item.activate();
		return hit;
	}
}
