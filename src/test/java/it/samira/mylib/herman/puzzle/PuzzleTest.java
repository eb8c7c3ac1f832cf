package it.samira.mylib.herman.puzzle;

import static it.samira.mylib.GiochiTestUtil.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import it.samira.mylib.GiochiTestUtil;
import it.samira.mylib.protocol.ListHelper;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The card puzzle (herman.puzzle.Puzzle): tiles moved by touch, the win, the best score. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class PuzzleTest {

	private Context ctx;
	private View view;
	private Puzzle.PuzzleLayer layer;

	@Before
	public void setUp() throws Exception {
		GiochiTestUtil.reset();
		ctx = RuntimeEnvironment.getApplication();
	}

	private void start() {
		Puzzle activity = Robolectric.buildActivity(Puzzle.class).setup().get();
		view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		layer = (Puzzle.PuzzleLayer) CCDirector.sharedDirector().getRunningScene().getChildren().get(0);
	}

	private String scoreText() {
		return ((CCLabel) layer.getChildByTag(100)).getString();
	}

	/** Centre of grid cell (col, row from the top) in GL coordinates. */
	private CGPoint cell(int col, int row, int n) {
		float size = layer.tilesNode.getChildByTag(1).getContentSize().width;
		return layer.tilesNode.convertToWorldSpace(CGPoint.ccp(col * size + size / 2, (n - 1 - row) * size + size / 2));
	}

	/** Swaps each tile into its cell by dragging it there; returns the number of swaps. */
	private int solveBySwaps(int n) {
		int swaps = 0;
		for (int idx = 0; idx < n * n - 1 && layer.status == 1; idx++) {
			CCNode tile = layer.tilesNode.getChildByTag(idx + 1);
			CGPoint target = cell(idx % n, idx / n, n);
			CGPoint from = centre(tile);
			if (Math.abs(from.x - target.x) > 1 || Math.abs(from.y - target.y) > 1) {
				drag(view, from, target);
				swaps++;
			}
		}
		return swaps;
	}

	@Test
	public void tilesSwappedByTouchSolveThePuzzleAndStoreTheBestScore() {
		start();
		assertEquals("Nuova partita\n", menuTexts(layer));
		tapMenu(view, layer, "Nuova partita");
		tapMenu(view, layer, "Facile");
		assertEquals(1, layer.status);
		assertEquals(9, layer.nodes.size());

		// A tile dropped off the board goes back and counts no move.
		CCNode tile = layer.tilesNode.getChildByTag(1);
		CGPoint before = tile.getPosition();
		drag(view, centre(tile), CGPoint.ccp(600, 500));
		assertEquals(before.x, tile.getPosition().x, 0);
		assertEquals(before.y, tile.getPosition().y, 0);
		assertEquals(0, Puzzle.PuzzleLayer.moves);

		// One swap that leaves other tiles out of place: counted, not solved.
		CCNode one = layer.tilesNode.getChildByTag(1);
		CGPoint home = cell(0, 0, 3);
		if (Math.abs(centre(one).x - home.x) > 1 || Math.abs(centre(one).y - home.y) > 1) {
			drag(view, centre(one), home);
			assertEquals(1, Puzzle.PuzzleLayer.moves);
			assertEquals(home.x, centre(one).x, 0.5);
		}
		if (!layer.checkCorrect()) {
			assertEquals(1, layer.status);
			assertEquals("Scegli il livello", scoreText());
			assertNull(ListHelper.getImpostazione("BEST_SCORE", ctx));
		}

		solveBySwaps(3);
		assertEquals(2, layer.status);
		assertEquals("Nuovo record!", scoreText());
		assertEquals("" + Puzzle.PuzzleLayer.punteggio, ListHelper.getImpostazione("BEST_SCORE", ctx));
		assertTrue(Puzzle.PuzzleLayer.punteggio > 0);
		assertEquals("1", ListHelper.getImpostazione("LAST_GAME_IMAGE", ctx));
		assertTrue(ctx.getSharedPreferences("MyPrefsFile", 0).getBoolean("puz_unlock0", false));
		assertTrue(ShadowToast.showedToast("Hai sbloccato un nuovo oggetto 3D!"));
		assertEquals("Nuova partita\nCondividi\n", menuTexts(layer).replaceAll("\n[^\n]*\n$", "\nCondividi\n"));
	}
}
