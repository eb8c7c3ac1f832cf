// Stand-in for cocos2d-android's org.cocos2d.layers.CCScene: the root of a node tree.
package org.cocos2d.layers;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGSize;

public class CCScene extends CCNode {
	protected CCScene() {
		isRelativeAnchorPoint = false;
		setAnchorPoint(0.5f, 0.5f);
		CGSize s = CCDirector.sharedDirector().winSize();
		setContentSize(s.width, s.height);
	}

	public static CCScene node() {
		return new CCScene();
	}
}
