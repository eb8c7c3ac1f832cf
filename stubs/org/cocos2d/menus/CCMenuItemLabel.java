// Stand-in for cocos2d-android's org.cocos2d.menus.CCMenuItemLabel: a label that, when tapped
// in its menu, calls target.selector(item).
package org.cocos2d.menus;

import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGSize;

public class CCMenuItemLabel extends CCNode {
	private CCLabel label;
	private Object target;
	private String selector;

	public static CCMenuItemLabel item(CCLabel label, Object target, String selector) {
		CCMenuItemLabel item = new CCMenuItemLabel();
		item.label = label;
		item.target = target;
		item.selector = selector;
		item.setAnchorPoint(0.5f, 0.5f);
		label.setAnchorPoint(0, 0);
		label.setPosition(0, 0);
		item.addChild(label);
		return item;
	}

	public CCLabel getLabel() {
		return label;
	}

	@Override
	public CGSize getContentSize() {
		CGSize s = label.getContentSize();
		return CGSize.make(s.width * label.getScale(), s.height * label.getScale());
	}

	/**
	 * Calls the selector with no enabled check, whereas a disabled cocos2d item does nothing.
	 */
	public void activate() {
		CCCallFuncN.invoke(target, selector, this);
	}
}
