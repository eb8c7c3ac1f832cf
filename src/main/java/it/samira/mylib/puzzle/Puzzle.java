/*
 * Runs a tile puzzle in a full-screen cocos2d scene, cut from either a downloaded image tied to
 * the POI id passed in the intent or one of the bundled images. The activity reads the id, loads
 * the POI into a static field and builds the GL view. Each onStart then attaches the shared
 * director and runs a fresh PuzzleLayer. The layer moves through the states held in status: level
 * choice, play, abandoned, won. settaMenu rebuilds the menu for each state. Touches move tiles,
 * and every move animation ends in handleWin, which checks positions, scores, saves the best score
 * and next image, and can share a composed picture.
 */
package it.samira.mylib.puzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import it.samira.mylib.R;
import it.samira.mylib.bean.POI;
import it.samira.mylib.control.Profile;
import it.samira.mylib.protocol.ListHelper;
import it.samira.mylib.protocol.SamiraDataSource;
import it.samira.mylib.util.ImageUtils;
import it.samira.mylib.util.LanguageTools;
import it.samira.mylib.util.Strings;

import java.util.ArrayList;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCBlink;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemLabel;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;
import org.cocos2d.utils.CCFormatter;

public class Puzzle extends Activity {
	private CCGLSurfaceView mGLSurfaceView;

	/**
	 * Id read from the "POIPUZZLE" extra, defaulting to 0 when the extra is absent.
	 */
	int uid;
	/**
	 * Static so the nested PuzzleLayer can read it. When non-null, the layer slices the POI's
	 * downloaded puzzle image; when null, it uses a bundled asset chosen by fileImage.
	 */
	static POI poi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LanguageTools.setLanguage(getApplicationContext());
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			finish();
		} else {
			uid = extras.getInt("POIPUZZLE", 0);
			poi = SamiraDataSource.getPOIDetail(uid, getApplicationContext());
		}

		// Window features must be requested before setContentView, so the title and flag setup
		// precede attaching the GL view.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mGLSurfaceView = new CCGLSurfaceView(this);

		// Asks for 8 bits per RGBA channel, a 16-bit depth buffer and no stencil buffer.
		mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		setContentView(mGLSurfaceView);

	}

	/**
	 * Written to and read from the saved instance state under the key "Score".
	 */
	private static int score = 0;

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putInt("Score", score);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		score = savedInstanceState.getInt("Score");
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new scene and layer are built on every start, so returning from the stopped state
		// always begins again at level selection with time and moves reset.
		CCDirector.sharedDirector().attachInView(mGLSurfaceView);
		CCDirector.sharedDirector().setDeviceOrientation(
				CCDirector.kCCDeviceOrientationLandscapeLeft);

		CCScene scene = CCScene.node();
		PuzzleLayer puzL = new PuzzleLayer(this);
		scene.addChild(puzL);
		// runWithScene is only valid when the director has no scene yet; on later starts the
		// existing scene is replaced.
		if (CCDirector.sharedDirector().getRunningScene() == null) {
			CCDirector.sharedDirector().runWithScene(scene);
		} else {
			CCDirector.sharedDirector().replaceScene(scene);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The director and sound engine are paused and resumed in step with the activity, so the
		// timer callback and animations stop while the activity is in the background.
		CCDirector.sharedDirector().pause();
		SoundEngine.sharedEngine().pauseSound();
	}

	@Override
	public void onResume() {
		super.onResume();
		CCDirector.sharedDirector().resume();
		SoundEngine.sharedEngine().resumeSound();

	}

	/** when use back button we need to release all sounds */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		SoundEngine.sharedEngine().realesAllSounds();
	}

	@Override
	public void onStop() {
		super.onStop();

	}


	/**
	 * Layer holding the whole game. Its children are found by tag, so the tag constants below and
	 * the literal tags 12, 123 and 911 are what tie the methods together.
	 */
	static class PuzzleLayer extends CCLayer {

		/**
		 * These tags belong to direct children of the layer. Tiles are children of tilesNode and
		 * use their tile number as tag, so a 4x4 grid's tags 1..16 cannot clash with these.
		 */
		private static int SCORE_LABEL_TAG = 100;
		private static int TIMER_LABEL_TAG = 103;
		private static int TILE_NODE_TAG = 105;
		private static int MOVES_LABEL_TAG = 106;
		private static int SUGG_MENU_LABEL = 107;
		private static int SUGG_MENU_IMG = 108;

		private static CGSize screenSize;
		/**
		 * Position, in tilesNode space, of the gap in slide mode (level 3). ccTouchesEnded sets it
		 * to the cell the moved tile left.
		 */
		private static CGPoint emptyPosition;
		CCNode tilesNode;
		/**
		 * Whether the number labels (tag 911) on tiles are shown; toggled by the help menu item.
		 */
		boolean simple = false;
		/**
		 * Set when a touch picks a tile and cleared at the start of handleWin, which runs after
		 * every move animation, so no new drag can begin mid-animation.
		 */
		boolean moving = false;
		/**
		 * Values laid out row by row from the top-left cell. Value 0 marks the gap cell; any other
		 * value is the tile drawn in that cell.
		 */
		public static int[] tileNumbers;
		 public static ArrayList<CCNodeExt> spriteList = new ArrayList<CCNodeExt>();
		int level;
		/**
		 * Starting value only; generateTiles recomputes the tile size from the free screen height.
		 */
		private static int SQUARE_SIZE = 179;
		private static int tile_square_size = SQUARE_SIZE;
		/**
		 * Stay 0 until a level callback sets them, which happens before generateTiles divides by
		 * them.
		 */
		private static int NUM_ROWS = 0;
		private static int NUM_COLUMNS = 0;

		/**
		 * Seconds of play, advanced by the once-per-second callback only while status is 1. It is
		 * static, so the share dialog reads the value from the finished game.
		 */
		static int time = 0;
		static int moves = 0;

		/**
		 * 0 = abandoned (new-game item), 1 = playing (help and abandon items), 2 = won (new-game
		 * and share items), 3 = level selection. Touches act only in state 1.
		 */
		int status = 3;
		/**
		 * Cell the selected tile started from. In swap mode the tile returns here or the other
		 * tile moves here; in slide mode it becomes the new gap.
		 */
		CGPoint currentPosition;
		CCNodeExt selNode = null;
		CCMenu menu = null;
		/**
		 * Created once and reused by every play menu, so its text keeps showing the current help
		 * toggle state.
		 */
		CCLabel helpfont;
		/**
		 * Tile nodes of the current game, excluding the gap; used for hit testing, help toggling
		 * and removal on a win.
		 */
		ArrayList<CCNodeExt> nodes;
		CGPoint previoustouchLocation;
		Context context;
		/**
		 * Scales the HUD against a 1024-wide reference, e.g. an 800-pixel-wide window gives
		 * 0.78125.
		 */
		float scale;
		private CCLabel bestScoreLabel;
		int bestScore;
		/**
		 * Index of the bundled image to use next, persisted so play cycles through the images
		 * across sessions.
		 */
		int lastGameImage;

		public PuzzleLayer(Context acontext) {
			this.context = acontext;
			screenSize = CCDirector.sharedDirector().winSize();
			scale = screenSize.width / 1024f;
			// Profile code "mus" gets a different background colour; the background sits at z -10,
			// behind all other children.
			if (Profile.getCodice().equalsIgnoreCase("mus")) {
				CCColorLayer background = CCColorLayer
						.node(ccColor4B.ccc4(121, 145, 181, 255));
				this.addChild(background, -10);
			} else {
				CCColorLayer background = CCColorLayer
						.node(ccColor4B.ccc4(61, 112, 177, 255));
				this.addChild(background, -10);
			}
			CCLabel scoreLabel = CCLabel.makeLabel(this.context.getResources()
					.getString(R.string.title), "sans-serif", 36);
			scoreLabel.setScale(scale);

			scoreLabel.setColor(ccColor3B.ccc3(255, 242, 75));
			scoreLabel.setAnchorPoint(CGPoint.ccp(0, 1f));
			scoreLabel.setPosition(CGPoint.ccp(25, screenSize.height - 10));
			this.addChild(scoreLabel, -2, SCORE_LABEL_TAG);

			bestScoreLabel = CCLabel.makeLabel(
					this.context.getResources().getString(R.string.best)
							+ ": 000", "sans-serif", 36);
			bestScoreLabel.setAnchorPoint(CGPoint.ccp(0, 1f));
			bestScoreLabel.setScale(0.8f * scale);
			bestScoreLabel.setColor(ccColor3B.ccc3(255, 242, 75));
			// Placed below the title by the title's scaled height plus a 25-pixel margin from the
			// top.
			bestScoreLabel.setPosition(CGPoint.ccp(25, screenSize.height - 25
					- (scoreLabel.getContentSize().height * scoreLabel
							.getScale())));
			this.addChild(bestScoreLabel, -2);

			CCLabel timerLabel = CCLabel.makeLabel("00:00", "sans-serif", 36);
			timerLabel.setScale(scale * 1.1f);
			timerLabel.setAnchorPoint(1f, 1f);
			timerLabel.setColor(ccColor3B.ccc3(50, 205, 50));
			timerLabel.setPosition(CGPoint.ccp(screenSize.width - 25,
					screenSize.height - 10));
			this.addChild(timerLabel, -2, TIMER_LABEL_TAG);

			// mosse
			CCLabel movesLabel = CCLabel.makeLabel(this.context.getResources()
					.getString(R.string.moves) + " : 000", "sans-serif", 36);
			movesLabel.setScale(0.8f * scale);
			movesLabel.setAnchorPoint(1f, 1f);
			movesLabel.setColor(ccColor3B.ccc3(50, 205, 50));
			// Hung 5 pixels below the bottom edge of the scaled timer label.
			movesLabel.setPosition(CGPoint.ccp(screenSize.width - 25,
					(timerLabel.getPosition().y - (timerLabel.getContentSize().height * timerLabel
							.getScale())) - 5));
			this.addChild(movesLabel, -2, MOVES_LABEL_TAG);

			// status starts at 3, so this builds the level-selection menu plus the hint label and
			// image.
			settaMenu();
			time = 0;
			moves = 0;

			// Scores are stored as strings. An empty setting leaves bestScore at its default of 0;
			// any other value must parse as an integer.
			String bss = ListHelper.getImpostazione("BEST_SCORE", context);
			if (Strings.isNotEmpty(bss))
				bestScore = Integer.parseInt(bss);
			setBestScoreLabel();
			String lis = ListHelper.getImpostazione("LAST_GAME_IMAGE", context);
			if (Strings.isNotEmpty(lis))
				lastGameImage = Integer.parseInt(lis);

			// Fires every second for the layer's lifetime. updateTimeLabel itself decides whether
			// to count.
			schedule(new UpdateCallback() {

				@Override
				public void update(float d) {
					updateTimeLabel();
				}
			}, 1f);

			// Preloading the click effect lets the first tile move play it without loading first.
			SoundEngine.sharedEngine().preloadEffect(
					CCDirector.sharedDirector().getActivity(),
					R.raw.tileclick);

			this.setIsTouchEnabled(true);
		}

		/**
		 * Maps 0 to the first asset, 1 to 12 to "N.jpg", and 13 or any other value to the last
		 * asset. handleWin wraps the index after 13, so the cycle covers fourteen images.
		 */
		String fileImage() {
			if (lastGameImage == 0)
				return "fiorevillaromana.jpg";
			else if (lastGameImage == 1)
				return "1.jpg";
			else if (lastGameImage == 2)
				return "2.jpg";
			else if (lastGameImage == 3)
				return "3.jpg";
			else if (lastGameImage == 4)
				return "4.jpg";
			else if (lastGameImage == 5)
				return "5.jpg";
			else if (lastGameImage == 6)
				return "6.jpg";
			else if (lastGameImage == 7)
				return "7.jpg";
			else if (lastGameImage == 8)
				return "8.jpg";
			else if (lastGameImage == 9)
				return "9.jpg";
			else if (lastGameImage == 10)
				return "10.jpg";
			else if (lastGameImage == 11)
				return "11.jpg";
			else if (lastGameImage == 12)
				return "12.jpg";
			else
				return "affresco.jpg";
		}

		/**
		 * Returns to level selection; settaMenu with status 3 also removes the current tiles.
		 */
		public void newPressed(Object sender) {
			status = 3;
			CCLabel scorelabel = (CCLabel) getChildByTag(SCORE_LABEL_TAG);
			scorelabel.setString(this.context.getResources().getString(
					R.string.seleziona_livello));
			settaMenu();
		}
		
		/**
		 * Stops play: the timer stops counting and touches are ignored, but the tiles stay on
		 * screen until a new game is chosen.
		 */
		public void abbandona(Object sender) {
			status = 0;
			CCLabel scorelabel = (CCLabel) getChildByTag(SCORE_LABEL_TAG);
			scorelabel.setString(this.context.getResources().getString(
					R.string.inizia_puzzle));
			settaMenu();
		}

		/**
		 * Builds the menu for the current status. Menu items invoke the named methods on this
		 * layer, so those methods must keep their names and their single Object parameter.
		 */
		protected void settaMenu() {
			if (menu != null)
				menu.removeFromParentAndCleanup(true);
			menu = CCMenu.menu();
			if (status == 0 || status == 2) {
				CCLabel newGameFontAtlas = CCLabel.makeLabel(this.context
						.getString(R.string.new_game), "sans-serif", 36);
				newGameFontAtlas.setColor(ccColor3B.ccc3(255, 242, 75));
				CCMenuItemLabel newGameItem = CCMenuItemLabel.item(newGameFontAtlas,
						this, "newPressed");
				newGameItem.setScale(0.9f);

				menu.addChild(newGameItem);
				if (status == 2) {
					CCLabel shareFontAtlas = CCLabel.makeLabel(this.context
							.getString(R.string.puzzle_share_titolo),
							"sans-serif", 36);
					shareFontAtlas.setColor(ccColor3B.ccc3(255, 242, 75));
					CCMenuItemLabel shareItem = CCMenuItemLabel.item(shareFontAtlas, this,
							"showAlert");
					shareItem.setScale(0.9f);
					menu.addChild(shareItem);
				}
			} else if (status == 3) {
				CCLabel easyFontAtlas = CCLabel.makeLabel(this.context
						.getString(R.string.easy), "sans-serif", 36);
				easyFontAtlas.setColor(ccColor3B.ccc3(255, 242, 75));
				CCMenuItemLabel easyItem = CCMenuItemLabel.item(easyFontAtlas,
						this, "resetTilesEasyCallback");
				easyItem.setScale(0.9f);

				CCLabel hardFontAtlas = CCLabel.makeLabel(this.context
						.getResources().getString(R.string.hard), "sans-serif",
						36);
				hardFontAtlas.setColor(ccColor3B.ccc3(255, 242, 75));
				CCMenuItemLabel hardItem = CCMenuItemLabel.item(hardFontAtlas,
						this, "resetTilesHardCallback");
				hardItem.setScale(0.9f);

				CCLabel vhFontAtlas = CCLabel.makeLabel(this.context
						.getResources().getString(R.string.very_hard),
						"sans-serif", 36);
				vhFontAtlas.setColor(ccColor3B.ccc3(255, 242, 75));
				CCMenuItemLabel vhardItem = CCMenuItemLabel.item(vhFontAtlas,
						this, "resetTilesVHCallback");
				vhardItem.setScale(0.9f);

				menu.addChild(easyItem);
				menu.addChild(hardItem);
				menu.addChild(vhardItem);

				// The hint label and image added here are the children generateTiles removes by
				// tag. The level buttons exist only in this state, so those lookups find them.
				if (tilesNode != null)
					tilesNode.removeFromParentAndCleanup(true);

				// livello
				CCLabel hintLabel = CCLabel.makeLabel(this.context
						.getString(R.string.seleziona_livello_long),
						"sans-serif", 36);
				hintLabel.setScale(scale);
				hintLabel.setAnchorPoint(0, 0);
				hintLabel.setColor(ccColor3B.ccc3(255, 242, 75));
				hintLabel.setPosition(CGPoint.ccp(screenSize.width / 10,
						screenSize.height / 4));
				this.addChild(hintLabel, 0, SUGG_MENU_LABEL);

				CCSprite spriteLoghi = CCSprite.sprite("omino.jpg");
				spriteLoghi.setScale(scale);
				spriteLoghi.setAnchorPoint(0, 0);
				spriteLoghi.setPosition(CGPoint.ccp(screenSize.width / 10,
						screenSize.height / 3));
				this.addChild(spriteLoghi, 0, SUGG_MENU_IMG);

			} else if (status == 1) {
				if (helpfont == null) {
					helpfont = CCLabel.makeLabel(this.context.getResources()
							.getString(R.string.aiuto_on), "sans-serif", 36);
					helpfont.setColor(ccColor3B.ccc3(255, 242, 75));
				}
				CCMenuItemLabel helpItem = CCMenuItemLabel.item(helpfont, this,
						"resetTilesHelpCallback");
				helpItem.setScale(0.9f);
				menu.addChild(helpItem);

				CCLabel abbandonaFontAtlas = CCLabel.makeLabel(this.context
						.getString(R.string.abbandona),
						"sans-serif", 36);
				abbandonaFontAtlas.setColor(ccColor3B.ccc3(255, 242, 75));
				CCMenuItemLabel abbandonaItem = CCMenuItemLabel.item(abbandonaFontAtlas, this,
						"abbandona");
				abbandonaItem.setScale(0.9f);
				menu.addChild(abbandonaItem);
			}
			// Widest item in unscaled units. It becomes the menu's content width, which sets the
			// horizontal placement below.
			float maxWidth = 0;
			for (CCNode child : menu.getChildren()) {
				if (child.getContentSize().width > maxWidth) {
					maxWidth = child.getContentSize().width;
				}
			}

			menu.alignItemsVertically(20);
			menu.setContentSize(maxWidth, 160);
			menu.setScale(this.scale);

			menu.setAnchorPoint(0, 0);
			CCLabel ml = (CCLabel) this.getChildByTag(MOVES_LABEL_TAG);

			// Centres the menu 50 units plus half its unscaled width from the right edge, at a
			// height that follows the HUD scale.
			menu.setPosition(CGPoint.ccp(screenSize.width
					- (menu.getContentSize().width / 2) - 50, 200 * scale));

			this.addChild(menu);

		}

		/**
		 * Levels 1 and 2 play in swap mode with no gap; level 3 (level > 2) plays in slide mode
		 * with a gap.
		 */
		public void resetTilesEasyCallback(Object sender) {
			level = 1;
			NUM_ROWS = 3;
			NUM_COLUMNS = 3;
			generateTiles();
		}

		public void resetTilesHardCallback(Object sender) {
			level = 2;
			NUM_ROWS = 4;
			NUM_COLUMNS = 4;

			generateTiles();
		}

		public void resetTilesVHCallback(Object sender) {
			level = 3;
			NUM_ROWS = 4;
			NUM_COLUMNS = 4;

			generateTiles();
		}

		/**
		 * Multiplies moves, seconds and a per-level ratio, then maps the product through three
		 * pieces that meet: 500 gives 5000 from both the low and middle formulas. Examples: level
		 * 2 with 10 moves in 40 s gives 400, so 10000 - 4000 = 6000. Level 1 with 20 moves in 30 s
		 * gives 3600, so 5500 - 3600 = 1900. A product of 10000 gives 555 - 111.1, truncated to
		 * 443. Products above 49950 give negative scores.
		 */
		public int calculateScore() {
			float ratio;
			if (level == 1)
				ratio = 6f;
			else if (level == 2)
				ratio = 1f;
			else if (level == 3)
				ratio = 0.015f;
			else
				ratio = 1f;

			float tot = moves * ratio * time;
			int ret = 0;
			if (tot > 5000f) {
				ret = (int) (555 - (tot / 90f));
			} else if (tot > 500) {
				ret = (int) (5500 - tot);
			} else {
				ret = (int) (10000 - (tot * 10));
			}
			return ret;
		}

		void setBestScoreLabel() {
			bestScoreLabel.setString(this.context.getResources().getString(
					R.string.best)
					+ ": " + bestScore);
		}

		/**
		 * Reachable only from the play menu, which guarantees that helpfont and nodes exist. Every
		 * tile carries a tag-911 label, so the lookup finds one on each.
		 */
		public void resetTilesHelpCallback(Object sender) {
			simple = !simple;
			helpfont.setString(this.context.getResources().getString(
					(simple ? R.string.aiuto_off : R.string.aiuto_on)));
			for (CCNodeExt ele : nodes) {
				CCNode l = ele.getChildByTag(911);
				l.setVisible(simple);
			}
		}

		/**
		 * Called by the level buttons after they set level and grid size. It resets counters,
		 * switches to play, rebuilds the board and lays out tiles from a fresh random arrangement.
		 */
		public void generateTiles() {
			time = 0;
			moves = 0;
			if (tilesNode != null)
				tilesNode.removeFromParentAndCleanup(true);

			this.getChildByTag(SUGG_MENU_LABEL).removeFromParentAndCleanup(
					true);
			this.getChildByTag(SUGG_MENU_IMG).removeFromParentAndCleanup(true);

			status = 1;
			settaMenu();

			// The code below reads value 0 as the gap and values 1 to N-1 as tiles, where N is
			// rows times columns.
			byte[] data = Utility.getRandomArray(NUM_ROWS * NUM_COLUMNS, false);

			tileNumbers = Utility.byteArrayToIntArray(data);

			nodes = new ArrayList<CCNodeExt>();
			int tileIndex = 0;
			tilesNode = CCNode.node();
			tilesNode.setTag(TILE_NODE_TAG);
			tilesNode.setPosition(10, 10);
			this.addChild(tilesNode);

			// The board fills the height from 10 units above the bottom up to 10 units below the
			// best-score label. For example, a label bottom at 650 leaves 640, giving 160-unit
			// tiles on a 4x4 grid.
			int toppoint = (int) ((bestScoreLabel.getPosition().y - (bestScoreLabel
					.getContentSize().height * bestScoreLabel.getScale())) - 10);
			int useableheight = toppoint - 10;

			Bitmap bitmap = null;

			CCSprite spriteSfondo;
			if (poi != null) {
				// Stored in the static file, which later slices each tile and is reused by the
				// share dialog.
				file = SamiraDataSource.getImagePath(context,
						poi.giochi.getPuzzle().url);
				bitmap = BitmapFactory.decodeFile(file);
				spriteSfondo = CCSprite.sprite(bitmap, file);
			} else {
				file = fileImage();
				spriteSfondo = CCSprite.sprite(file);
			}

			// Source tiles are squares whose side is the image width divided by the number of
			// columns. The scale maps that side to the on-screen tile size; a 600-pixel-wide image
			// on 4 columns with 160-unit tiles gives 150 source pixels and a scale of about 1.067.
			float spriteDimension = spriteSfondo.getContentSize().width / NUM_COLUMNS;
			tile_square_size = useableheight / NUM_ROWS;

			float scalefactor = tile_square_size
					/ spriteDimension;

			spriteSfondo.setScale(scalefactor);
			// Faint full-image guide behind the tiles. It keeps tag 123, which handleWin uses to
			// make it opaque and blink.
			spriteSfondo.setOpacity(100);
			spriteSfondo.setPosition(0, 0);
			spriteSfondo.setAnchorPoint(0, 0);
			tilesNode.addChild(spriteSfondo, 0, 123);

			int nextval = 0;
			for (int j = 0; j < NUM_ROWS; j++) {
				for (int i = 0; i < (NUM_COLUMNS); i++) {
					nextval = tileNumbers[tileIndex];
					float hpos = tile_square_size * i;
					// The y axis grows upward, so array row 0 is placed at the top of the board.
					float vpos = tile_square_size * (NUM_ROWS - 1 - j);
					CCNodeExt eachNode = new CCNodeExt();
					eachNode.setContentSize(tile_square_size, tile_square_size);
					eachNode.setPosition(hpos, vpos);
					// Stores the raw value, 0 for the gap, before the swap-mode substitution
					// below.
					eachNode.setNodeText("" + nextval);
					// In swap mode the gap value becomes N, so every cell gets a tile; only level
					// 3 keeps a real gap.
					if ((nextval == 0) && (level <= 2)) {
						nextval = NUM_COLUMNS * NUM_ROWS;
					}
					CCLabel tileNumber = CCLabel.makeLabel("00", "sans-serif",
							40);
					tileNumber.setString("" + nextval);
					tileNumber.setColor(ccColor3B.ccc3(255, 242, 75));
					tileNumber.setTag(911);
					tileNumber.setPosition(tile_square_size / 2,
							tile_square_size / 2);
					tileNumber.setScale(scale);
					tileNumber.setVisible(simple);
					eachNode.addChild(tileNumber, 2);

					if (nextval != 0) {

						// Source cell of the tile's image part. For example, tile 6 on a 4x4 grid
						// takes source row 1, column 1.
						int rigaElemento = ((nextval - 1) / NUM_COLUMNS);
						int colonnaElemento = ((nextval - 1) % NUM_ROWS);

						float rectox = colonnaElemento * spriteDimension;
						float rectoy = rigaElemento * spriteDimension;

						CCNode sprite = CCSprite.sprite(file, CGRect
								.make(CGPoint.ccp(rectox, rectoy), CGSize
										.make(spriteDimension,
												spriteDimension)));
						sprite.setScale(scalefactor);
						sprite.setAnchorPoint(0, 0);
						sprite.setPosition(0, 0);
						// The image part gets tag 12, which changeSelNode uses to tint it. The
						// tile's tag is its number, which checkCorrect uses to find it.
						eachNode.addChild(sprite, -1, 12);
						nodes.add(eachNode);
						tilesNode.addChild(eachNode, 1, nextval);
					}

					else {
						// Only reached in slide mode, where value 0 remains; the gap has no node.
						emptyPosition = CGPoint.ccp(hpos, vpos);
					}
					tileIndex++;
				}
			}
		}

		public void updateTimeLabel() {
			if (this.status == 1) {
				time++;
				// Formats seconds as minutes and seconds, e.g. 75 becomes "01:15".
				String timeText = CCFormatter.format("%02d:%02d", time / 60,
						time % 60);
				CCLabel timerLabel = (CCLabel) (this.getChildByTag(TIMER_LABEL_TAG));
				timerLabel.setString(timeText);
			}
		}

		public void countMove() {
			CCLabel moveslabel = (CCLabel) (this
					.getChildByTag(MOVES_LABEL_TAG));
			moves++;

			moveslabel.setString(this.context.getResources().getString(
					R.string.mosse)
					+ CCFormatter.format("%03d", moves));
		}

		/**
		 * Selects the tile only if it sits exactly one tile left, right, above or below the gap,
		 * comparing float positions exactly. Otherwise it clears the selection.
		 */
		public void selectSlideNode(CCNodeExt thenode) {
			CGPoint nodePosition = thenode.getPosition();
			if (((nodePosition.x - tile_square_size) == emptyPosition.x)
					&& (nodePosition.y == (emptyPosition.y))) {
				selNode = thenode;
			}

			else if (((nodePosition.x + tile_square_size) == emptyPosition.x)
					&& (nodePosition.y == (emptyPosition.y))) {
				selNode = thenode;
			}

			else if ((nodePosition.x == emptyPosition.x)
					&& ((nodePosition.y + tile_square_size) == (emptyPosition.y))) {
				selNode = thenode;
			}

			else if ((nodePosition.x == emptyPosition.x)
					&& ((nodePosition.y - tile_square_size) == (emptyPosition.y))) {
				selNode = thenode;
			}

			else
				selNode = null;
		}

		/**
		 * Runs at the end of every move animation, including snap-backs. It clears moving first,
		 * so play can resume even when the board is not yet solved.
		 */
		public void handleWin(Object sender) {
			moving = false;
			if (checkCorrect()) {
				// The image index advances on every win, even when the POI image was used. 13
				// wraps to 0.
				lastGameImage++;
				if (lastGameImage > 13)
					lastGameImage = 0;

				// Without a POI (asset images) there is no game sentence to show.
				showToast(this.context.getResources().getString(
						R.string.puzzlefinetit)
						+ "\n"
						+ (poi != null ? Puzzle.poi.giochi.getFrase() : "")
						+ "\n"
						+ this.context.getResources().getString(
								R.string.puzzlecontinua));
				ListHelper.setImpostazione("LAST_GAME_IMAGE", "" + lastGameImage,
						context);
				
				// Moving to state 2 stops the timer and touches, and settaMenu then offers new
				// game and share.
				status = 2;

				CCSprite sfondo = (CCSprite) tilesNode.getChildByTag(123);
				sfondo.setOpacity(255);
				CCLabel scorelabel = (CCLabel) this
						.getChildByTag(SCORE_LABEL_TAG);
				// Kept in a static field so the share dialog can print it on the composed image.
				punteggio = calculateScore();
				if (punteggio > bestScore) {
					bestScore = punteggio;
					ListHelper.setImpostazione("BEST_SCORE", "" + bestScore, context);
					scorelabel.setString(this.context.getResources().getString(
							R.string.best_score));
				} else {
					scorelabel.setString(this.context.getResources().getString(
							R.string.congratulations)
							+ " " + punteggio);
				}

				setBestScoreLabel();

				SoundEngine.sharedEngine().playSound(
						CCDirector.sharedDirector().getActivity(), R.raw.cheer,
						false);
				// Tiles are removed so the now-opaque full image shows alone while it blinks.
				for (CCNodeExt ele : nodes) {
					ele.removeFromParentAndCleanup(true);
				}
				sfondo.runAction(CCBlink.action(0.6f, 3));
				settaMenu();
			}
		}

		/**
		 * Returns the first tile whose bounding box contains the touch in board space, or null.
		 */
		public CCNodeExt selectSpretiForTouch(MotionEvent event) {
			CCNodeExt newNode = null;

			CGPoint touchLocation = tilesNode.convertTouchToNodeSpace(event);

			for (CCNodeExt node : nodes) {
				CGRect r = node.getBoundingBox();
				if (r.contains(touchLocation.x, touchLocation.y)) {
					newNode = node;
					break;
				}
			}

			return newNode;
		}

		/**
		 * Restores the old tile's tint and dims the new one. Re-adding the new tile to tilesNode
		 * draws it above its siblings while dragged.
		 */
		public void changeSelNode(CCNodeExt newNode) {
			if (newNode != selNode) {
				if (selNode != null) {
					CCSprite sprite = (CCSprite) selNode.getChildByTag(12);
					sprite.setColor(ccColor3B.ccWHITE);
				}

				selNode = newNode;
				if (newNode != null) {
					currentPosition = selNode.getPosition();
					selNode.removeFromParentAndCleanup(false);
					tilesNode.addChild(selNode);

					CCSprite sprite = (CCSprite) selNode.getChildByTag(12);
					sprite.setColor(ccColor3B.ccc3(100, 100, 100));
				}
			}
		}

		/**
		 * Walks tile numbers from 1 and compares each tile with its home cell: column (k-1) %
		 * size, row counted from the bottom. On a 3x3 grid, tile 4 belongs at column 0, row 1. It
		 * returns false at the first mismatch. It stops once the index reaches N, so the last cell
		 * (tile N or the gap) is never checked.
		 */
		public boolean checkCorrect() {
			int nodeindex = 1;
			boolean result = false;
			int rigaElemento;
			int colonnaElemento;

			for (int j = 0; j < NUM_ROWS; j++) {
				for (int i = 0; i < (NUM_COLUMNS); i++) {
					rigaElemento = ((NUM_ROWS - ((nodeindex - 1) / NUM_COLUMNS)) - 1);
					colonnaElemento = ((nodeindex - 1) % NUM_ROWS);
					float hpos = tile_square_size * colonnaElemento;
					float vpos = tile_square_size * (rigaElemento);
					if ((tilesNode.getChildByTag(nodeindex).getPosition().x != hpos)
							|| (tilesNode.getChildByTag(nodeindex)
									.getPosition().y != vpos)) {
						return false;
					}
					result = true;
					nodeindex++;
					if (nodeindex == (NUM_ROWS * NUM_COLUMNS))
						return result;
				}
			}
			return result;

		}

		/**
		 * In slide mode the tile moves only along the axis shared with the gap, clamped between
		 * its start cell and the gap. For example, starting at x 160 with the gap at x 320, a drag
		 * of +500 stops at 320. In swap mode it follows the finger freely.
		 */
		public void panForTranslation(CGPoint translation) {
			if (selNode != null) {
				if ((level > 2)) {
					CGPoint newPos = CGPoint.zero();
					if (currentPosition.x == emptyPosition.x) {
						newPos.x = currentPosition.x;
						float miny = Math.min(currentPosition.y,
								emptyPosition.y);
						float maxy = Math.max(currentPosition.y,
								emptyPosition.y);
						float newy = selNode.getPosition().y + translation.y;
						if (newy < miny)
							newPos.y = miny;
						else if (newy > maxy)
							newPos.y = maxy;
						else
							newPos.y = newy;
					} else {
						newPos.y = currentPosition.y;
						float minx = Math.min(currentPosition.x,
								emptyPosition.x);
						float maxx = Math.max(currentPosition.x,
								emptyPosition.x);
						float newx = selNode.getPosition().x + translation.x;
						if (newx < minx)
							newPos.x = minx;
						else if (newx > maxx)
							newPos.x = maxx;
						else
							newPos.x = newx;
					}
					selNode.setPosition(newPos);

				} else {
					selNode.setPosition(CGPoint.ccpAdd(selNode.getPosition(),
							translation));
				}
			}
		}

		/* *************************TOUCH DELEGATE METHODS****************************** */
		@Override
		public boolean ccTouchesBegan(MotionEvent event) {
			// Acts only in play while no move is animating. In slide mode only a tile next to the
			// gap can be picked up.
			boolean ret = false;
			if ((status == 1) && (!moving)) {
				previoustouchLocation = tilesNode
						.convertTouchToNodeSpace(event);
				CCNodeExt newNode = selectSpretiForTouch(event);
				if (newNode != null) {
					if ((level > 2)) {
						selectSlideNode(newNode);
						if (selNode != null) {
							moving = true;
							currentPosition = selNode.getPosition();
						}
					} else {
						moving = true;
						changeSelNode(newNode);
					}
					ret = true;
				}
			}
			return ret;
		}

		@Override
		public boolean ccTouchesMoved(MotionEvent event) {
			// Moves the tile by the change since the last touch event, not by the total offset
			// from where the touch began.
			if (selNode == null)
				return false;
			CGPoint touchLocation = tilesNode.convertTouchToNodeSpace(event);

			CGPoint translation = CGPoint.ccpSub(touchLocation,
					previoustouchLocation);
			panForTranslation(translation);

			previoustouchLocation = touchLocation;

			return true;
		}

		@Override
		public boolean ccTouchesEnded(MotionEvent event) {
			boolean ret = true;
			// In slide mode a release always completes the slide, even after a partial drag, and
			// counts one move. The gap moves to the tile's old cell before the animation starts.
			if ((selNode != null) && (moving)) {
				if ((level > 2)) {
					countMove();
					CCMoveTo movetile = CCMoveTo.action(0.05f, emptyPosition);
					CCSequence movetileSeq = CCSequence.actions(movetile,
							CCCallFuncN.action(this, "handleWin"));
					SoundEngine
							.sharedEngine()
							.playEffect(
									CCDirector.sharedDirector().getActivity(),
									R.raw.tileclick);
					emptyPosition = currentPosition;
					selNode.runAction(movetileSeq);
					selNode = null;
				} else {
					// In swap mode the tile under the finger, other than the dragged one, swaps
					// places with it. handleWin is chained to the slower 0.3 s animation so both
					// moves finish first.
					CCNodeExt newNode = null;
					CGPoint touchLocation = tilesNode
							.convertTouchToNodeSpace(event);
					for (CCNodeExt node : nodes) {
						if (node != selNode) {
							CGRect r = node.getBoundingBox();
							if (r.contains(touchLocation.x, touchLocation.y)) {
								newNode = node;
								break;
							}
						}
					}

					if (newNode != null) {
						countMove();
						selNode.runAction(CCMoveTo.action(0.15f,
								newNode.getPosition()));

						CCMoveTo movetile = CCMoveTo.action(0.3f,
								currentPosition);
						CCSequence movetileSeq = CCSequence.actions(movetile,
								CCCallFuncN.action(this, "handleWin"));
						SoundEngine
								.sharedEngine()
								.playEffect(
										CCDirector.sharedDirector()
												.getActivity(),
										R.raw.tileclick);
						newNode.runAction(movetileSeq);
					} else {
						// No target means a snap-back. handleWin still follows so that moving is
						// cleared; no move is counted.
						selNode.runAction(CCSequence.actions(CCMoveTo.action(
								0.1f, currentPosition),
								CCCallFuncN.action(this, "handleWin")));

					}
					changeSelNode(null);
				}
			} else {
				ret = false;
			}
			return ret;
		}

		@Override
		public boolean ccTouchesCancelled(MotionEvent event) {
			return false;
		}

		/* *************************TOUCH DELEGATE METHODS ENDS****************************** */

		public void showToast(final String s) {
			// Called from game callbacks rather than the UI thread, so the toast is posted to the
			// activity's UI thread.
			CCDirector.sharedDirector().getActivity().runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, s, Toast.LENGTH_LONG).show();
				}
			});
		}

		static int punteggio;
		/**
		 * Path or asset name of the current image, set by generateTiles and read again by the
		 * share dialog.
		 */
		static String file;

		/**
		 * The dialog is built on the UI thread. Confirming draws the finished image, the game
		 * stats and a logo into a new bitmap and passes it to ImageUtils.SaveImage.
		 */
		public void showAlert(Object sender) {
			CCDirector.sharedDirector().getActivity().runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder alertShare = new AlertDialog.Builder(CCDirector.sharedDirector().getActivity());
					alertShare.setTitle(R.string.puzzle_share_titolo)
							.setIcon(R.drawable.icon)
							.setMessage(R.string.puzzle_share_condividi)
							.setPositiveButton(
									R.string.puzzle_share_conferma,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											String mCurrentPhotoPath = file;

											Bitmap bitmap = null;
											BitmapFactory.Options options = new BitmapFactory.Options();
											options.inJustDecodeBounds = true;
											// A POI image is decoded from its file path; otherwise
											// the same name is loaded from the assets.
											if (poi != null) {
												bitmap = BitmapFactory
														.decodeFile(mCurrentPhotoPath);
											} else {
												bitmap = ImageUtils.getBitmapFromAsset(CCDirector.sharedDirector().getActivity(),
														mCurrentPhotoPath);
											}

											// The logo is a third of the image width at a 750:480
											// aspect, then shrunk to 70%. A 900-pixel-wide image
											// gives 300 x 192, then 210 x 134.
											int wLoghi = bitmap.getWidth() / 3;

											int hLoghi = wLoghi * 480 / 750;
											wLoghi = (wLoghi * 70) / 100;
											hLoghi = (hLoghi * 70) / 100;

											Bitmap logoBitmap = BitmapFactory
													.decodeResource(
															CCDirector.sharedDirector().getActivity().getResources(),
															R.drawable.loghi);
											logoBitmap = Bitmap.createScaledBitmap(
													logoBitmap, wLoghi, hLoghi,
													true);

											Bitmap tempBitmap = Bitmap
													.createBitmap(
															bitmap.getWidth(),
															bitmap.getHeight(),
															Bitmap.Config.ARGB_8888);
											Canvas tempCanvas = new Canvas(
													tempBitmap);
											tempCanvas.drawBitmap(bitmap, 0, 0,
													null);
											Paint logoPaint = new Paint();

											String livello;
											if (level == 1)
												livello = context
														.getString(R.string.easy);
											else if (level == 2)
												livello = context
														.getString(R.string.hard);
											else
												livello = context
														.getString(R.string.very_hard);
											Paint paint = new Paint();
											if (Profile.getCodice()
													.equalsIgnoreCase("mus"))
												paint.setColor(Color.BLUE);
											else
												paint.setColor(Color.YELLOW);
											paint.setTextSize(22);
											paint.setTypeface(Typeface
													.defaultFromStyle(Typeface.BOLD));

											Activity activity = CCDirector.sharedDirector().getActivity();
											paint.setXfermode(new PorterDuffXfermode(
													PorterDuff.Mode.SRC_OVER));

											tempCanvas
													.drawText(
															activity.getString(R.string.puzzle_img_titolo),
															10, 20, paint);
											// Stat lines are drawn down the top-left corner at
											// 25-pixel steps, from y 20 to y 120.
											tempCanvas.drawText(
													activity.getString(R.string.puzzle_img_tempo)
															+ " " + time + " "
															+ activity.getString(R.string.puzzle_img_secondi),
													10, 45, paint);
											tempCanvas.drawText(
													activity.getString(R.string.puzzle_img_mosse)
															+ moves
															+ " "
															+ activity.getString(R.string.mosse_complementare),
													10, 70, paint);

											tempCanvas
													.drawText(
															activity.getString(R.string.puzzle_img_punti)
																	+ " "
																	+ punteggio,
															10, 95, paint);
											tempCanvas
													.drawText(
															activity.getString(R.string.livello)
																	+ ":  "
																	+ livello,
															10, 120, paint);
											// Subtracting half the width and half the logo width
											// centres the logo horizontally; it sits 4 pixels
											// above the bottom edge.
											tempCanvas.drawBitmap(logoBitmap,
													tempBitmap.getWidth()
															- tempBitmap.getWidth()
															* 50 / 100
															- wLoghi / 2,
													tempBitmap.getHeight()
															- hLoghi - 4,
													logoPaint);

											ImageUtils
													.SaveImage(tempBitmap, activity);

										}
									})
							.setNegativeButton(
									R.string.puzzle_share_annulla,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									});

					alertShare.create().show();
				}
			});


		}
	}
}
