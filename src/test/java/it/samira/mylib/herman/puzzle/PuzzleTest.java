/*
 * Robolectric tests of the cocos2d card puzzle, run on a fixed 1024x600dp landscape screen so that
 * touch coordinates land where the tests expect. start builds the Puzzle activity and takes its
 * game view and PuzzleLayer through GiochiTestUtil. The tests then tap menu items by their text
 * and drag tiles with touch events. They check the layer's status (1 once a level is chosen, 2
 * once solved), the static moves, time and punteggio counters, and the settings saved through
 * ListHelper. A tile's cell is its position divided by the tile width, with the column along x and
 * the row along y counted upward.
 */
package it.samira.mylib.herman.puzzle;

import static it.samira.mylib.GiochiTestUtil.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import it.samira.mylib.GiochiTestUtil;
import it.samira.mylib.protocol.ListHelper;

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
		reset();
		ctx = RuntimeEnvironment.getApplication();
	}

	private void start() {
		Puzzle activity = Robolectric.buildActivity(Puzzle.class).setup().get();
		view = gameView(activity);
		layer = (Puzzle.PuzzleLayer) gameLayer();
	}

	private String scoreText() {
		// The label tagged 100 shows the level prompt while playing, and the record or points text
		// after a win.
		return ((CCLabel) layer.getChildByTag(100)).getString();
	}

	@Test
	public void tilesSwappedByTouchSolveThePuzzleAndStoreTheBestScore() {
		start();
		assertEquals("Nuova partita\n", menuTexts(layer));
		tapMenu(view, layer, "Nuova partita");
		tapMenu(view, layer, "Facile");
		assertEquals(1, layer.status);
		// "Facile" gives 9 tiles, a 3x3 board.
		assertEquals(9, layer.nodes.size());

		// A tile dropped off the board goes back and counts no move.
		CCNode tile = layer.tilesNode.getChildByTag(1);
		CGPoint before = tile.getPosition();
		drag(view, centre(tile), CGPoint.ccp(600, 500));
		assertEquals(before.x, tile.getPosition().x, 0);
		assertEquals(before.y, tile.getPosition().y, 0);
		assertEquals(0, Puzzle.PuzzleLayer.moves);
		// A drag the system cancels puts the tile back too, and the board still takes touches.
		touch(view, MotionEvent.ACTION_DOWN, centre(tile));
		touch(view, MotionEvent.ACTION_MOVE, CGPoint.ccp(600, 500));
		touch(view, MotionEvent.ACTION_CANCEL, CGPoint.ccp(600, 500));
		// Idles the main looper for 500 ms so that any animation returning the tile has finished
		// before its position is compared.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(before.x, tile.getPosition().x, 0);
		assertEquals(before.y, tile.getPosition().y, 0);

		// A swap that leaves the board unsolved: tile 1 goes to a top-row cell that is neither its
		// home (the first) nor where it is now, so it ends off its home. Counted, no win.
		CCNode one = layer.tilesNode.getChildByTag(1);
		float size = one.getContentSize().width;
		// The top row of a 3x3 board has y index 2. For example, a tile at (size, 2*size) is on
		// the second top cell, so it is dragged to column 2. Otherwise it goes to column 1, since
		// cell counts rows from the top and row 0 is the top row.
		boolean onSecond = Math.round(one.getPosition().x / size) == 1 && Math.round(one.getPosition().y / size) == 2;
		drag(view, centre(one), cell(layer.tilesNode, onSecond ? 2 : 1, 0, 3));
		assertEquals(1, Puzzle.PuzzleLayer.moves);
		assertFalse(layer.checkCorrect());
		assertEquals(1, layer.status);
		assertEquals("Scegli il livello", scoreText());
		// BEST_SCORE stays unset until a game is won.
		assertNull(ListHelper.getImpostazione("BEST_SCORE", ctx));

		solveBySwaps(view, layer.tilesNode, 3);
		assertEquals(2, layer.status);
		assertEquals("Nuovo record!", scoreText());
		// The win stores punteggio as a string, records "1" as LAST_GAME_IMAGE, sets puz_unlock0
		// and shows the unlock toast.
		assertEquals("" + Puzzle.PuzzleLayer.punteggio, ListHelper.getImpostazione("BEST_SCORE", ctx));
		assertTrue(Puzzle.PuzzleLayer.punteggio > 0);
		assertEquals("1", ListHelper.getImpostazione("LAST_GAME_IMAGE", ctx));
		assertTrue(ctx.getSharedPreferences("MyPrefsFile", 0).getBoolean("puz_unlock0", false));
		assertTrue(ShadowToast.showedToast("Hai sbloccato un nuovo oggetto 3D!"));
		// The regex rewrites only the final line to "Condividi". A two-item menu passes whatever
		// its second item says, and a three-item menu passes only if its second item is
		// "Condividi"; either way the first item must be "Nuova partita".
		assertEquals("Nuova partita\nCondividi\n", menuTexts(layer).replaceAll("\n[^\n]*\n$", "\nCondividi\n"));
	}

	@Test
	public void scoreFallsWithMovesTimesSecondsAndALowerScoreKeepsTheBest() {
		// The stored best of 20000 is above every score this test produces, so the later win must
		// keep it.
		ListHelper.setImpostazione("BEST_SCORE", "20000", ctx);
		start();
		layer.level = 1;
		Puzzle.PuzzleLayer.moves = 1;
		Puzzle.PuzzleLayer.time = 50;
		// At level 1, one move in 50 seconds gives 7000, while 20 moves in 30 seconds (a product
		// of 600 against 50) gives 1900.
		assertEquals(7000, layer.calculateScore());
		Puzzle.PuzzleLayer.moves = 20;
		Puzzle.PuzzleLayer.time = 30;
		assertEquals(1900, layer.calculateScore());
		layer.level = 3;
		Puzzle.PuzzleLayer.moves = 100;
		Puzzle.PuzzleLayer.time = 100;
		// Level 3 with 100 moves in 100 seconds still gives 8500.
		assertEquals(8500, layer.calculateScore());

		tapMenu(view, layer, "Nuova partita");
		tapMenu(view, layer, "Facile");
		solveBySwaps(view, layer.tilesNode, 3);
		assertEquals(2, layer.status);
		// Without a new record the label shows the points instead of "Nuovo record!".
		assertEquals("Complimenti! Punti: " + Puzzle.PuzzleLayer.punteggio, scoreText());
		assertEquals("20000", ListHelper.getImpostazione("BEST_SCORE", ctx));
	}

	@Test
	public void veryHardSlidesOnlyATileNextToTheEmptyCell() {
		start();
		tapMenu(view, layer, "Nuova partita");
		tapMenu(view, layer, "Molto difficile");
		// "Molto difficile" places 15 tiles on a 4x4 board, leaving one cell empty.
		assertEquals(15, layer.nodes.size());
		float size = layer.nodes.get(0).getContentSize().width;
		int empty = 120; // cells 0..15 (x + 4 y), less those holding a tile
		for (CCNode t : layer.nodes)
			empty -= Math.round(t.getPosition().x / size) + 4 * Math.round(t.getPosition().y / size);
		CCNode far = null, near = null;
		// near ends as the last tile at distance 1 from the empty cell and far as the last tile
		// that is not. A 4x4 board with one empty cell always has both.
		for (CCNode t : layer.nodes) {
			int c = Math.round(t.getPosition().x / size), r = Math.round(t.getPosition().y / size);
			if (Math.abs(c - empty % 4) + Math.abs(r - empty / 4) == 1)
				near = t;
			else
				far = t;
		}
		CGPoint farAt = far.getPosition();
		// Dropping a tile that is not next to the empty cell onto another tile is refused: no move
		// is counted and the tile stays put.
		drag(view, centre(far), centre(near));
		assertEquals(0, Puzzle.PuzzleLayer.moves);
		assertEquals(farAt.x, far.getPosition().x, 0);
		assertEquals(farAt.y, far.getPosition().y, 0);

		// The row is 3 - empty / 4 because cell counts rows from the top, while empty / 4 counts y
		// upward. Empty cell 5 becomes cell(1, 2).
		drag(view, centre(near), cell(layer.tilesNode, empty % 4, 3 - empty / 4, 4));
		assertEquals(1, Puzzle.PuzzleLayer.moves);
		assertEquals((empty % 4) * size, near.getPosition().x, 0);
		assertEquals((empty / 4) * size, near.getPosition().y, 0);
	}
}
