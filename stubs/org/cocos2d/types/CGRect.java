// Stand-in for cocos2d-android's org.cocos2d.types.CGRect (only the members the app calls).
package org.cocos2d.types;

public class CGRect {
	public CGPoint origin;
	public CGSize size;

	public static CGRect make(CGPoint origin, CGSize size) {
		CGRect r = new CGRect();
		r.origin = CGPoint.ccp(origin.x, origin.y);
		r.size = CGSize.make(size.width, size.height);
		return r;
	}

	public boolean contains(float x, float y) {
		return x >= origin.x && x <= origin.x + size.width && y >= origin.y && y <= origin.y + size.height;
	}
}
