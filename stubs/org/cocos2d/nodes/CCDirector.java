// Stand-in for cocos2d-android's org.cocos2d.nodes.CCDirector: holds the running scene, the
// window size (the display, long side across in landscape), pause state, and passes the view's
// touches to the menus and touch-enabled layers of the running scene. Draws nothing.
package org.cocos2d.nodes;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCDirector {
	public static final int kCCDeviceOrientationPortrait = 0;
	public static final int kCCDeviceOrientationLandscapeLeft = 2;
	private static CCDirector shared;

	private Activity activity;
	private CCScene runningScene;
	private int orientation = kCCDeviceOrientationPortrait;
	private boolean paused;
	private CCLayer touchOwner;

	public static CCDirector sharedDirector() {
		if (shared == null)
			shared = new CCDirector();
		return shared;
	}

	public void attachInView(View view) {
		activity = (Activity) view.getContext();
	}

	public Activity getActivity() {
		return activity;
	}

	public void setDeviceOrientation(int o) {
		orientation = o;
	}

	/**
	 * Measures the whole display rather than the attached GL view, which is what cocos2d measures.
	 */
	public CGSize winSize() {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int w = dm.widthPixels, h = dm.heightPixels;
		if (orientation == kCCDeviceOrientationLandscapeLeft || orientation == 3)
			return CGSize.make(Math.max(w, h), Math.min(w, h));
		return CGSize.make(w, h);
	}

	/** Screen point (origin top left) to GL point (origin bottom left). */
	public CGPoint convertToGL(CGPoint p) {
		return CGPoint.ccp(p.x, winSize().height - p.y);
	}

	public CCScene getRunningScene() {
		return runningScene;
	}

	public void runWithScene(CCScene scene) {
		replaceScene(scene);
	}

	/**
	 * Only calls cleanup on the old scene, whereas cocos2d's scene switch also calls onExit and
	 * onEnter.
	 */
	public void replaceScene(CCScene scene) {
		if (runningScene != null)
			runningScene.cleanup();
		runningScene = scene;
	}

	/** Ends the running scene. */
	public void end() {
		replaceScene(null);
		paused = false;
	}

	/**
	 * Only sets a flag, whereas cocos2d's pause also stops the frame loop from ticking.
	 */
	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public boolean isPaused() {
		return paused;
	}

	/** A touch goes to the menu it hits, otherwise to every touch-enabled layer. */
	public boolean onTouchEvent(MotionEvent event) {
		if (runningScene == null)
			return false;
		List<CCLayer> layers = new ArrayList<CCLayer>();
		collect(runningScene, layers);
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			touchOwner = null;
			for (CCLayer l : layers)
				if (l instanceof CCMenu && l.ccTouchesBegan(event)) {
					touchOwner = l;
					return true;
				}
		}
		if (touchOwner != null)
			layers.retainAll(java.util.Collections.singleton(touchOwner));
		boolean handled = false;
		for (CCLayer l : layers) {
			if (l instanceof CCMenu && l != touchOwner)
				continue;
			if (action == MotionEvent.ACTION_DOWN)
				handled |= l.ccTouchesBegan(event);
			else if (action == MotionEvent.ACTION_MOVE)
				handled |= l.ccTouchesMoved(event);
			else if (action == MotionEvent.ACTION_UP)
				handled |= l.ccTouchesEnded(event);
			else if (action == MotionEvent.ACTION_CANCEL)
				handled |= l.ccTouchesCancelled(event);
		}
		return handled;
	}

	private static void collect(CCNode node, List<CCLayer> out) {
		if (!node.getVisible())
			return;
		if (node instanceof CCLayer && ((CCLayer) node).isTouchEnabled())
			out.add((CCLayer) node);
		for (CCNode c : new ArrayList<CCNode>(node.getChildren()))
			collect(c, out);
	}
}
