// Stand-in for cocos2d-android's org.cocos2d.layers.CCLayer: a full-window node that may take
// touches (see CCDirector.onTouchEvent).
package org.cocos2d.layers;

import android.view.MotionEvent;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGSize;

public class CCLayer extends CCNode {
	private boolean touchEnabled;

	protected CCLayer() {
		isRelativeAnchorPoint = false;
		setAnchorPoint(0.5f, 0.5f);
		CGSize s = CCDirector.sharedDirector().winSize();
		setContentSize(s.width, s.height);
	}

	/**
	 * Only stores the flag that CCDirector.onTouchEvent reads, whereas cocos2d registers the layer
	 * with a touch dispatcher.
	 */
	public void setIsTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public boolean isTouchEnabled() {
		return touchEnabled;
	}

	public boolean ccTouchesBegan(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesMoved(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesEnded(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesCancelled(MotionEvent event) {
		return false;
	}
}
