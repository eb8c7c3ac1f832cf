// Stand-in for cocos2d-android's org.cocos2d.nodes.CCSprite: its size comes from the image
// (an asset, a file path, or a bitmap registered under a name); nothing is drawn.
package org.cocos2d.nodes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class CCSprite extends CCNode {
	private static final HashMap<String, CGSize> textures = new HashMap<String, CGSize>();

	protected CCSprite() {
		setAnchorPoint(CGPoint.ccp(0.5f, 0.5f));
	}

	public static CCSprite sprite(String file) {
		CCSprite s = new CCSprite();
		CGSize size = texture(file);
		s.setContentSize(size.width, size.height);
		return s;
	}

	public static CCSprite sprite(String file, CGRect rect) {
		texture(file);
		CCSprite s = new CCSprite();
		s.setContentSize(rect.size.width, rect.size.height);
		return s;
	}

	public static CCSprite sprite(Bitmap bitmap, String key) {
		textures.put(key, CGSize.make(bitmap.getWidth(), bitmap.getHeight()));
		return sprite(key);
	}

	private static CGSize texture(String file) {
		CGSize size = textures.get(file);
		if (size != null)
			return size;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		if (file.startsWith("/")) {
			BitmapFactory.decodeFile(file, o);
		} else {
			try {
				InputStream in = CCDirector.sharedDirector().getActivity().getAssets().open(file);
				BitmapFactory.decodeStream(in, null, o);
				in.close();
			} catch (IOException e) {
				throw new RuntimeException("image not found: " + file, e);
			}
		}
		size = CGSize.make(o.outWidth, o.outHeight);
		textures.put(file, size);
		return size;
	}

	/**
	 * Opacity and color are ignored here, unlike cocos2d, which applies them to the sprite.
	 */
	public void setOpacity(int o) {
	}

	public void setColor(ccColor3B c) {
	}
}
