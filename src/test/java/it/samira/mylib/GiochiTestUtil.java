package it.samira.mylib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import it.samira.mylib.bean.ImmagineDB;
import it.samira.mylib.bean.POI;
import it.samira.mylib.control.Profile;
import it.samira.mylib.protocol.ListHelper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemLabel;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

/** The games tests: fresh database and director, touches on the game view. */
public class GiochiTestUtil {

	public static void reset() throws Exception {
		ContentFixture.resetDatabase();
		CCDirector.sharedDirector().end();
		Profile.init(RuntimeEnvironment.getApplication());
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0).edit().putString("lingua", "italiano").commit();
	}

	public static void touch(View view, int action, CGPoint gl) {
		float y = CCDirector.sharedDirector().winSize().height - gl.y;
		MotionEvent e = MotionEvent.obtain(0, 0, action, gl.x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	public static void drag(View view, CGPoint from, CGPoint to) {
		touch(view, MotionEvent.ACTION_DOWN, from);
		touch(view, MotionEvent.ACTION_MOVE, to);
		touch(view, MotionEvent.ACTION_UP, to);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	public static void answer(int which) {
		((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String toast() {
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	public static CGPoint centre(CCNode node) {
		return node.convertToWorldSpace(CGPoint.ccp(node.getContentSize().width / 2, node.getContentSize().height / 2));
	}

	public static String menuTexts(CCNode layer) {
		String t = "";
		for (CCNode c : layer.getChildren())
			if (c instanceof CCMenu)
				for (CCNode i : c.getChildren())
					t += ((CCMenuItemLabel) i).getLabel().getString() + "\n";
		return t;
	}

	public static void tapMenu(View view, CCNode layer, String text) {
		for (CCNode c : layer.getChildren())
			if (c instanceof CCMenu)
				for (CCNode i : c.getChildren())
					if (((CCMenuItemLabel) i).getLabel().getString().equals(text)) {
						touch(view, MotionEvent.ACTION_DOWN, centre(i));
						touch(view, MotionEvent.ACTION_UP, centre(i));
						return;
					}
		throw new AssertionError(text + " not in\n" + menuTexts(layer));
	}

	public static View gameView(android.app.Activity activity) {
		return ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	public static CCNode gameLayer() {
		return CCDirector.sharedDirector().getRunningScene().getChildren().get(0);
	}

	public static CGPoint cell(CCNode tiles, int col, int row, int n) {
		float size = tiles.getChildByTag(1).getContentSize().width;
		return tiles.convertToWorldSpace(CGPoint.ccp(col * size + size / 2, (n - 1 - row) * size + size / 2));
	}

	public static void solveBySwaps(View view, CCNode tiles, int n) {
		for (int idx = 0; idx < n * n - 1 && tiles.getChildByTag(idx + 1) != null; idx++) {
			CGPoint target = cell(tiles, idx % n, idx / n, n);
			CGPoint from = centre(tiles.getChildByTag(idx + 1));
			if (Math.abs(from.x - target.x) > 1 || Math.abs(from.y - target.y) > 1)
				drag(view, from, target);
		}
	}

	public static void storeGamePoi(android.content.Context ctx, int uid, String puzzleFile) throws Exception {
		JSONArray domande = new JSONArray();
		for (int i = 1; i <= 9; i++)
			domande.put(new JSONObject().put("numero", "" + i).put("domanda", "Domanda " + i + "?")
					.put("risposte", new JSONArray().put("a").put("b").put("c")).put("corretta", i % 3));
		String url = "http://localhost/immagini/puzzle" + uid + ".jpg";
		JSONObject gioco = new JSONObject().put("titolo", "Il gioco del museo")
				.put("frase", "Il museo custodisce un tesoro.").put("domande", domande)
				.put("puzzle", new JSONObject().put("url", url));
		ListHelper.createOrUpdate(new POI().populate(new JSONObject().put("uid", uid).put("nome", "Museo " + uid).put("gioco", gioco)), ctx);
		File f = new File(ctx.getFilesDir(), "puzzle" + uid + ".jpg");
		InputStream in = ctx.getAssets().open(puzzleFile);
		Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		in.close();
		ImmagineDB imm = new ImmagineDB();
		imm.url = url;
		imm.path = f.getAbsolutePath();
		ListHelper.createOrUpdate(imm, ctx);
	}
}
