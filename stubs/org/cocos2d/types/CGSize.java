// Stand-in for cocos2d-android's org.cocos2d.types.CGSize (only the members the app calls).
package org.cocos2d.types;

public class CGSize {
	public float width, height;

	public static CGSize make(float w, float h) {
		CGSize s = new CGSize();
		s.width = w;
		s.height = h;
		return s;
	}
}
