// Stand-in for cocos2d-android's org.cocos2d.nodes.CCNode: keeps the node tree, positions, sizes,
// tags, scheduled callbacks and running actions (each ends after its duration on the main
// looper); draws nothing.
package org.cocos2d.nodes;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.base.CCAction;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class CCNode {
	public static final int kCCNodeTagInvalid = -1;
	private static Handler handler;

	private final List<CCNode> children = new ArrayList<CCNode>();
	private final List<Runnable> pending = new ArrayList<Runnable>();
	private CCNode parent;
	private int tag = kCCNodeTagInvalid;
	private int zOrder;
	private CGPoint position = CGPoint.zero();
	private CGPoint anchorPoint = CGPoint.zero();
	private CGSize contentSize = CGSize.make(0, 0);
	private float scale = 1f;
	private boolean visible = true;
	protected boolean isRelativeAnchorPoint = true;

	public static CCNode node() {
		return new CCNode();
	}

	static Handler handler() {
		if (handler == null)
			handler = new Handler(Looper.getMainLooper());
		return handler;
	}

	public CCNode addChild(CCNode child) {
		return addChild(child, child.zOrder, child.tag);
	}

	public CCNode addChild(CCNode child, int z) {
		return addChild(child, z, child.tag);
	}

	public CCNode addChild(CCNode child, int z, int aTag) {
		// A child that already has a parent is silently moved here, whereas cocos2d asserts that
		// it has none.
		if (child.parent != null)
			child.parent.children.remove(child);
		child.tag = aTag;
		child.zOrder = z;
		int i = 0;
		while (i < children.size() && children.get(i).zOrder <= z)
			i++;
		children.add(i, child);
		child.parent = this;
		return this;
	}

	public void removeChild(CCNode child, boolean cleanup) {
		if (cleanup)
			child.cleanup();
		children.remove(child);
		child.parent = null;
	}

	public void removeFromParentAndCleanup(boolean cleanup) {
		if (parent != null)
			parent.removeChild(this, cleanup);
	}

	/** Stops the node's actions and scheduled callbacks, and its children's. */
	public void cleanup() {
		for (Runnable r : pending)
			handler().removeCallbacks(r);
		pending.clear();
		for (CCNode c : children)
			c.cleanup();
	}

	public CCNode getChildByTag(int aTag) {
		for (CCNode c : children)
			if (c.tag == aTag)
				return c;
		return null;
	}

	public List<CCNode> getChildren() {
		return children;
	}

	public void setTag(int t) {
		tag = t;
	}

	public void setPosition(CGPoint p) {
		position = CGPoint.ccp(p.x, p.y);
	}

	public void setPosition(float x, float y) {
		position = CGPoint.ccp(x, y);
	}

	public CGPoint getPosition() {
		return CGPoint.ccp(position.x, position.y);
	}

	public void setAnchorPoint(CGPoint p) {
		anchorPoint = CGPoint.ccp(p.x, p.y);
	}

	public void setAnchorPoint(float x, float y) {
		anchorPoint = CGPoint.ccp(x, y);
	}

	public void setContentSize(float w, float h) {
		contentSize = CGSize.make(w, h);
	}

	public CGSize getContentSize() {
		return CGSize.make(contentSize.width, contentSize.height);
	}

	public void setScale(float s) {
		scale = s;
	}

	public float getScale() {
		return scale;
	}

	public void setVisible(boolean v) {
		visible = v;
	}

	public boolean getVisible() {
		return visible;
	}

	public void draw(GL10 gl) {
	}

	/** Runs the action: after its duration the node takes its end state. */
	public void runAction(final CCAction action) {
		Runnable r = new Runnable() {
			public void run() {
				pending.remove(this);
				action.finish(CCNode.this);
			}
		};
		pending.add(r);
		// Nothing changes while this waits, unlike cocos2d, which steps the action every frame;
		// cleanup removes the posted callback, so finish never runs.
		handler().postDelayed(r, (long) (action.getDuration() * 1000));
	}

	/** Calls back every interval seconds while the director is not paused. */
	public void schedule(final UpdateCallback callback, final float interval) {
		Runnable r = new Runnable() {
			public void run() {
				if (!CCDirector.sharedDirector().isPaused())
					callback.update(interval);
				handler().postDelayed(this, (long) (interval * 1000));
			}
		};
		pending.add(r);
		handler().postDelayed(r, (long) (interval * 1000));
	}

	private CGPoint anchorInPixels() {
		CGSize s = getContentSize();
		return CGPoint.ccp(anchorPoint.x * s.width, anchorPoint.y * s.height);
	}

	private CGPoint base() {
		return isRelativeAnchorPoint ? position : CGPoint.ccpAdd(position, anchorInPixels());
	}

	/** Rectangle of the node in its parent's space. */
	public CGRect getBoundingBox() {
		CGPoint a = anchorInPixels();
		CGPoint b = base();
		CGSize s = getContentSize();
		return CGRect.make(CGPoint.ccp(b.x - scale * a.x, b.y - scale * a.y),
				CGSize.make(s.width * scale, s.height * scale));
	}

	public CGPoint convertToNodeSpace(CGPoint world) {
		CGPoint p = parent != null ? parent.convertToNodeSpace(world) : world;
		CGPoint a = anchorInPixels();
		CGPoint b = base();
		return CGPoint.ccp((p.x - b.x) / scale + a.x, (p.y - b.y) / scale + a.y);
	}

	public CGPoint convertToWorldSpace(CGPoint local) {
		CGPoint a = anchorInPixels();
		CGPoint b = base();
		CGPoint p = CGPoint.ccp(b.x + scale * (local.x - a.x), b.y + scale * (local.y - a.y));
		return parent != null ? parent.convertToWorldSpace(p) : p;
	}

	public CGPoint convertTouchToNodeSpace(MotionEvent event) {
		return convertToNodeSpace(CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY())));
	}
}
