package it.samira.mylib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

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
	 * the profile is read as the home screen does at the start; the user has chosen Italian.
	 */
	public static void reset() throws Exception {
		ContentFixture.resetDatabase();
		CCDirector.sharedDirector().end();
		it.samira.mylib.control.Profile.init(RuntimeEnvironment.getApplication());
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

	/** Taps a button of the dialog shown last. */
	public static void answer(int which) {
		((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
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

	/** The game's view, content of the activity. */
	public static View gameView(android.app.Activity activity) {
		return ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The game's layer, first child of the running scene. */
	public static CCNode gameLayer() {
		return CCDirector.sharedDirector().getRunningScene().getChildren().get(0);
	}

	/** Centre of cell (col, row from the top) of an n x n board, in GL coordinates. */
	public static CGPoint cell(CCNode tiles, int col, int row, int n) {
		float size = tiles.getChildByTag(1).getContentSize().width;
		return tiles.convertToWorldSpace(CGPoint.ccp(col * size + size / 2, (n - 1 - row) * size + size / 2));
	}

	/** Drags each tile k onto its cell k-1 (row by row from the top) until the board is won. */
	public static int solveBySwaps(View view, CCNode tiles, int n) {
		int swaps = 0;
		for (int idx = 0; idx < n * n - 1 && tiles.getChildByTag(idx + 1) != null; idx++) {
			CGPoint target = cell(tiles, idx % n, idx / n, n);
			CGPoint from = centre(tiles.getChildByTag(idx + 1));
			if (Math.abs(from.x - target.x) > 1 || Math.abs(from.y - target.y) > 1) {
				drag(view, from, target);
				swaps++;
			}
		}
		return swaps;
	}

	/**
	 * Stores POI uid with a game of nine questions (question i has answers a, b, c; the right one
	 * is number i % 3, 0-based) whose puzzle image, when given, is a downloaded file.
	 */
	public static void storeGamePoi(android.content.Context ctx, int uid, String puzzleFile) throws Exception {
		org.json.JSONArray domande = new org.json.JSONArray();
		for (int i = 1; i <= 9; i++)
			domande.put(new org.json.JSONObject().put("numero", "" + i).put("domanda", "Domanda " + i + "?")
					.put("risposte", new org.json.JSONArray().put("a").put("b").put("c")).put("corretta", i % 3));
		String url = "http://localhost/immagini/puzzle" + uid + ".jpg";
		org.json.JSONObject gioco = new org.json.JSONObject().put("titolo", "Il gioco del museo")
				.put("frase", "Il museo custodisce un tesoro.").put("domande", domande)
				.put("puzzle", new org.json.JSONObject().put("url", url));
		it.samira.mylib.bean.POI poi = new it.samira.mylib.bean.POI().populate(
				new org.json.JSONObject().put("uid", uid).put("nome", "Museo " + uid).put("gioco", gioco));
		ListHelper.createOrUpdate(poi, ctx);
		if (puzzleFile != null) {
			java.io.File f = new java.io.File(ctx.getFilesDir(), "puzzle" + uid + ".jpg");
			java.io.InputStream in = ctx.getAssets().open(puzzleFile);
			java.nio.file.Files.copy(in, f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			in.close();
			it.samira.mylib.bean.ImmagineDB imm = new it.samira.mylib.bean.ImmagineDB();
			imm.url = url;
			imm.path = f.getAbsolutePath();
			imm.mimeType = "image/jpeg";
			ListHelper.createOrUpdate(imm, ctx);
		}
	}
}
