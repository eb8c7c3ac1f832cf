// Stand-in for cocos2d-android's org.cocos2d.layers.CCColorLayer: a layer that keeps its colour.
package org.cocos2d.layers;

import org.cocos2d.types.ccColor4B;

public class CCColorLayer extends CCLayer {
	private ccColor4B color;

	public static CCColorLayer node(ccColor4B color) {
		CCColorLayer l = new CCColorLayer();
		l.color = color;
		return l;
	}
}
