package it.samira.mylib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.lang.reflect.Field;
import java.time.Duration;

import it.samira.mylib.protocol.ListHelper;

import org.robolectric.RuntimeEnvironment;

import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemLabel;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

/** Shared setup of the games' tests: a fresh database, a fresh director, touches on the game view. */
public class GiochiTestUtil {

	/**
	 * Drops the database helper that ListHelper keeps from an earlier test and the running scene;
	 * the user has chosen Italian.
	 */
	public static void reset() throws Exception {
		Field f = ListHelper.class.getDeclaredField("helper");
		f.setAccessible(true);
		if (f.get(null) != null) {
			OpenHelperManager.releaseHelper();
			f.set(null, null);
		}
		CCDirector.sharedDirector().end();
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0).edit().putString("lingua", "italiano").commit();
	}

	/** A touch at a GL point (origin bottom left) of the game view. */
	public static void touch(View view, int action, CGPoint gl) {
		float y = CCDirector.sharedDirector().winSize().height - gl.y;
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, gl.x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Finger down at from, moved to to, lifted there; then the tiles' moves run to their end. */
	public static void drag(View view, CGPoint from, CGPoint to) {
		touch(view, MotionEvent.ACTION_DOWN, from);
		touch(view, MotionEvent.ACTION_MOVE, to);
		touch(view, MotionEvent.ACTION_UP, to);
		idle(500);
	}

	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Centre of a node, in GL coordinates. */
	public static CGPoint centre(CCNode node) {
		return node.convertToWorldSpace(CGPoint.ccp(node.getContentSize().width / 2, node.getContentSize().height / 2));
	}

	/** The menu among the layer's children. */
	public static CCMenu menu(CCNode layer) {
		for (CCNode c : layer.getChildren())
			if (c instanceof CCMenu)
				return (CCMenu) c;
		return null;
	}

	/** Texts of the menu's items, one line each. */
	public static String menuTexts(CCNode layer) {
		StringBuilder sb = new StringBuilder();
		for (CCNode c : menu(layer).getChildren())
			sb.append(((CCMenuItemLabel) c).getLabel().getString()).append('\n');
		return sb.toString();
	}

	/** Taps the menu item showing text. */
	public static void tapMenu(View view, CCNode layer, String text) {
		for (CCNode c : menu(layer).getChildren()) {
			if (((CCMenuItemLabel) c).getLabel().getString().equals(text)) {
				touch(view, MotionEvent.ACTION_DOWN, centre(c));
				touch(view, MotionEvent.ACTION_UP, centre(c));
				return;
			}
		}
		throw new AssertionError("no menu item " + text + " in\n" + menuTexts(layer));
	}
}
