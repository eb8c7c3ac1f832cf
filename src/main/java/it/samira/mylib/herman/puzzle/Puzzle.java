/*
 * Runs a tile puzzle in a full-screen cocos2d view. The Activity builds the GL view, attaches the
 * shared director on start and creates a scene holding one PuzzleLayer only when no scene is
 * running. It pauses and resumes the director and sounds with the lifecycle, and ends them on
 * back. PuzzleLayer keeps its game state in status: 0 start, 3 level choice, 1 playing, 2 won.
 * settaMenu rebuilds the menu from that value. Levels 1 and 2 swap any two tiles, level 3 slides a
 * tile into a gap, and each finished move animation calls handleWin, which checks the grid and
 * saves progress.
 */
package it.samira.mylib.herman.puzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import it.samira.mylib.herman.R;
import it.samira.mylib.protocol.ListHelper;
import it.samira.mylib.puzzle.Utility;
import it.samira.mylib.util.ImageUtils;
import it.samira.mylib.util.LanguageTools;
import it.samira.mylib.util.Strings;

import java.util.ArrayList;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCActionInterval;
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

/**
 * The Activity only owns the GL view and lifecycle wiring; all game logic and touch handling live
 * in PuzzleLayer.
 */
public class Puzzle extends Activity {

	private CCGLSurfaceView mGLSurfaceView;

	/**
	 * Static, so it outlives the activity instance; it is written to and read from the
	 * instance-state bundle under the key "Score".
	 */
	private static int score = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before any view or label exists, so every string read later goes through the
		// language it sets.
		LanguageTools.setLanguage(getApplicationContext());

		// Hide the window title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title feature and both window flags are applied before setContentView, which
		// Android requires for requestWindowFeature.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// keepScreenOn = true
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The surface cocos2d draws into; onStart binds the shared director to it.
		mGLSurfaceView = new CCGLSurfaceView(this);
		// enable alpha channel on our View.
		mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);

		setContentView(mGLSurfaceView);

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The static score is stored before the superclass saves its own state.
		savedInstanceState.putInt("Score", score);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Bundle.getInt returns 0 when the key is absent.
		score = savedInstanceState.getInt("Score");
	}

	@Override
	public void onStart() {
		super.onStart();

		// The director is a process-wide singleton, so it is rebound to this activity's view on
		// every start.
		CCDirector.sharedDirector().attachInView(mGLSurfaceView);

		// fix the device orientation
		CCDirector.sharedDirector().setDeviceOrientation(CCDirector.kCCDeviceOrientationLandscapeLeft);

		// The shared director keeps its scene across stop and start, so a running game is kept
		// instead of rebuilt; back ends it.
		if (CCDirector.sharedDirector().getRunningScene() == null) {

			// create a scene
			CCScene scene = CCScene.node();
			// The layer gets this activity as its Context and uses it for string resources and
			// stored settings.
			PuzzleLayer puzL = new PuzzleLayer(this);
			scene.addChild(puzL);
			// add our scene to CCDirector (the root of the scene tree)
			CCDirector.sharedDirector().runWithScene(scene);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Director and sound engine are paused together here and resumed together in onResume.
		CCDirector.sharedDirector().pause();
		SoundEngine.sharedEngine().pauseSound();
	}

	@Override
	public void onResume() {
		super.onResume();

		CCDirector.sharedDirector().resume();
		SoundEngine.sharedEngine().resumeSound();
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		// This releases every loaded sound, including the tile click that the layer preloads,
		// before the director ends.
		SoundEngine.sharedEngine().realesAllSounds();
		// Leaving the game ends the shared director, so the next start builds its own scene.
		CCDirector.sharedDirector().end();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	// ------------------------- PuzzleLayer
	static class PuzzleLayer extends CCLayer {

		// -- constant

		private static int SCORE_LABEL_TAG = 100;
		/**
		 * These tags let later code find the timer label, the tile container and the moves label
		 * among the layer's children with getChildByTag.
		 */
		private static int TIMER_LABEL_TAG = 103;
		private static int TILE_NODE_TAG = 105;
		private static int MOVES_LABEL_TAG = 106;
		/**
		 * Starting tile size only; generateTiles replaces tile_square_size with a value derived
		 * from the screen height.
		 */
		private static int SQUARE_SIZE = 179;

		/**
		 * Every tile position is a whole multiple of this size, and the exact float comparisons in
		 * selectSlideNode and checkCorrect depend on that.
		 */
		private static int tile_square_size = SQUARE_SIZE;
		/**
		 * Both stay 0 until a level callback sets them, and generateTiles divides by them, so a
		 * level must be chosen first.
		 */
		private static int NUM_ROWS = 0;
		private static int NUM_COLUMNS = 0;

		// -- instance vars
		private static CGSize screenSize;
		/**
		 * The grid point of the gap in tilesNode coordinates; in slide mode it moves to wherever
		 * the last moved tile started.
		 */
		private static CGPoint emptyPosition;

		/**
		 * When true, the number label on every tile is visible.
		 */
		boolean simple = false;
		/**
		 * Set when a touch picks a tile and cleared only in handleWin at the end of the move
		 * animation; while it is set, new touches are ignored.
		 */
		boolean moving = false;

		/**
		 * 0 start screen, 3 choosing a level, 1 playing (the timer runs and touches count), 2 won
		 * (the share item is shown).
		 */
		int status = 0;

		/**
		 * The tile being dragged; null when no valid tile is held.
		 */
		CCNodeExt selNode = null;
		CCMenu menu = null;

		/**
		 * Shuffled slot order for the current game: the index is the grid slot, read row by row
		 * from the top, and the value is the tile number, with 0 meaning the gap.
		 */
		public static int[] tileNumbers;
		
		public static ArrayList<CCNodeExt> spriteList = new ArrayList<CCNodeExt>();

		/**
		 * Where the selected tile started the drag; used for snapping back, as the swap target and
		 * as the next gap.
		 */
		CGPoint currentPosition;
		/**
		 * The last touch point in tilesNode space, so each move event applies only the distance
		 * since the previous one.
		 */
		CGPoint previoustouchLocation;
		/**
		 * Tile nodes of the current game, excluding the gap; hit tests and the help toggle iterate
		 * it.
		 */
		ArrayList<CCNodeExt> nodes;
		CCNode tilesNode;
		/**
		 * 1 easy (3x3 swap), 2 hard (4x4 swap), 3 very hard (4x4 slide with a gap).
		 */
		int level;

		Context context;
		/**
		 * Seconds and moves of the current game; static, so the share dialog can read them after
		 * the win.
		 */
		static int time = 0;
		static int moves = 0;
		/**
		 * Asset name of the current image, chosen by fileImage when a game starts.
		 */
		static String file;
		/**
		 * Screen width divided by 1024; for example, an 800-pixel-wide screen gives 0.78125, and
		 * every label and the menu are scaled by it.
		 */
		float scale;
		private CCLabel bestScoreLabel;
		int bestScore;
		/**
		 * Score of the last won game, drawn onto the shared image.
		 */
		static int punteggio;

		CCLabel helpfont;
		/**
		 * Index of the next puzzle image; it is stored under LAST_GAME_IMAGE and advanced on every
		 * win.
		 */
		int lastGameImage;
		

		// -- PuzzleLayer

		public PuzzleLayer(Context c) {

			// The constructor builds the background and the four labels, then shows the start
			// menu, loads the saved best score and image index, starts the one-second timer and
			// enables touches.
			context = c;

			// Gets the size of the display, in pixels
			screenSize = CCDirector.sharedDirector().winSize();
			// winSize must be read before the labels are placed, since each position below is
			// computed from it.
			scale = screenSize.width / 1024;

			// Placed at z -10 so it draws behind the labels at -2 and the tiles.
			CCColorLayer background = CCColorLayer.node(ccColor4B.ccc4(126,20, 20, 255));
			addChild(background, -10);

			// add the label score
			CCLabel scoreLabel = CCLabel.makeLabel((c.getResources().getString(R.string.title)), "sans-serif",36F);
			scoreLabel.setScale(scale);
			scoreLabel.setColor(ccColor3B.ccc3(255, 242, 75));
			scoreLabel.setAnchorPoint(CGPoint.ccp(0, 1));
			// Anchor (0,1) makes the position the label's top-left corner: 25 points from the left
			// and 10 below the top.
			scoreLabel.setPosition(CGPoint.ccp(25,screenSize.height-10));
			addChild(scoreLabel, -2, SCORE_LABEL_TAG);
			
			bestScoreLabel = CCLabel.makeLabel((c.getResources().getString(R.string.best)+": 000"), "sans-serif",36F);
			bestScoreLabel.setAnchorPoint(CGPoint.ccp(0, 1));
			bestScoreLabel.setScale(scale*0.8f);
			bestScoreLabel.setColor(ccColor3B.ccc3(255, 242, 75));
			// This stacks the label under the title: its top sits 25 points below the screen top
			// minus the title's scaled height.
			bestScoreLabel.setPosition(CGPoint.ccp(25,screenSize.height-25-(scoreLabel.getContentSize().height*scoreLabel.getScale())));
			addChild(bestScoreLabel, -2);

			// add the label timer
			CCLabel timerLabel = CCLabel.makeLabel("00:00", "sans-serif",36F);
			timerLabel.setScale(1.1f * scale);
			// Anchor (1,1) right-aligns the timer against a point 25 points in from the right
			// edge.
			timerLabel.setAnchorPoint(1, 1);
			timerLabel.setColor(ccColor3B.ccc3(50, 205, 50));
			timerLabel.setPosition(CGPoint.ccp(screenSize.width-25,screenSize.height-10));
			addChild(timerLabel, -2, TIMER_LABEL_TAG);
			
			
			// add the label moves
			CCLabel movesLabel = CCLabel.makeLabel((c.getResources().getString(R.string.moves)+" : 000"), "sans-serif",36F);
			movesLabel.setScale(scale*0.8f);
			movesLabel.setAnchorPoint(1, 1);
			movesLabel.setColor(ccColor3B.ccc3(50, 205, 50));
			// The moves label's top is placed 5 points below the bottom of the scaled timer label.
			movesLabel.setPosition(CGPoint.ccp(screenSize.width-25,(timerLabel.getPosition().y-(timerLabel.getContentSize().height*timerLabel.getScale())-5)));
			addChild(movesLabel, -2, MOVES_LABEL_TAG);		
			
			// status is 0 here, so the first menu holds only the new game item.
			settaMenu();
			

			// time and moves are static and may still hold a previous layer's values, so they are
			// reset here.
			time = 0;
			moves = 0;

			
			
			// Settings are stored as strings; an empty value leaves bestScore at 0, and a
			// non-numeric one makes parseInt throw.
			String bss = ListHelper.getImpostazione("BEST_SCORE",c);
			if (Strings.isNotEmpty(bss)) {bestScore = Integer.parseInt(bss);}
			setBestScoreLabel();
			
			// The same rule applies to the stored image index.
			String lis = ListHelper.getImpostazione("LAST_GAME_IMAGE",c);
			if (Strings.isNotEmpty(lis)) {lastGameImage = Integer.parseInt(lis);}
		

			// to update the timer label in each seconds
			schedule(new UpdateCallback() {
				// The scheduler calls this once per second; updateTimeLabel counts only while
				// status is 1.
				@Override
				public void update(float d) {
					updateTimeLabel();
				}
			}, 1.0f);

			
			// The click is preloaded so that the first tile move does not wait for the sound to
			// load.
			SoundEngine.sharedEngine().preloadEffect(
					CCDirector.sharedDirector().getActivity(), R.raw.tileclick);

			// Without this the layer receives none of the ccTouches callbacks below.
			setIsTouchEnabled(true);

		}

		/**
		 * This maps index 0 to 5 to its own image; any other value, including the 6 that handleWin
		 * can store, gives puzzle0.jpg.
		 */
		String fileImage() {
			return lastGameImage==0?"puzzle0.jpg":(lastGameImage==1?"puzzle1.jpg":(lastGameImage==2?"puzzle2.jpg":(lastGameImage==3?"puzzle3.jpg":(lastGameImage==4?"puzzle4.jpg":(lastGameImage==5?"puzzle5.jpg":"puzzle0.jpg")))));
		}
		
		/**
		 * Menu items call their callbacks by method name, so renaming this or any other callback
		 * breaks its menu item; this one switches to the level choice.
		 */
		public void newPressed(Object sender) {
			status = 3;
			CCLabel scorelabel = (CCLabel) getChildByTag(SCORE_LABEL_TAG);
			scorelabel.setString(context.getResources().getString(R.string.seleziona_livello));
			settaMenu();
		}

		/**
		 * This returns to the start screen. The tiles stay drawn, but the timer stops and touches
		 * are ignored because status is no longer 1.
		 */
		public void abbandona(Object sender) {
			status = 0;
			CCLabel scorelabel = (CCLabel) getChildByTag(SCORE_LABEL_TAG);
			scorelabel.setString(context.getResources().getString(R.string.inizia_puzzle));
			settaMenu();
		}
		
		/**
		 * The old menu is removed and cleaned up, and a new one is built for the current status,
		 * so this must be called after every status change.
		 */
		protected void settaMenu(){
			if (menu!= null) menu.removeFromParentAndCleanup(true);
			menu = CCMenu.menu();
			// The new game item appears on both the start screen and the win screen.
			if (status == 0 || status == 2) {
				CCLabel easyFontAtlas = CCLabel.makeLabel(context.getString(R.string.new_game),"sans-serif", 36f);
				easyFontAtlas.setColor(ccColor3B.ccc3(255, 242, 75));
				CCMenuItemLabel easyItem = CCMenuItemLabel.item( easyFontAtlas, this, "newPressed");
				easyItem.setScale( 0.9f);
				menu.addChild(easyItem);
				// Only after a win is the share item added.
				if (status == 2){
					CCLabel shareA = CCLabel.makeLabel(context.getString(R.string.puzzle_share_titolo),"sans-serif", 36f);				
					shareA.setColor(ccColor3B.ccc3(255, 242, 75));
					CCMenuItemLabel sharei = CCMenuItemLabel.item( shareA, this, "showAlert");
					sharei.setScale( 0.9f);
					menu.addChild(sharei);
								
				}
			} else if (status == 3){
				CCLabel easyFontAtlas = CCLabel.makeLabel(context.getString(R.string.easy),"sans-serif", 36f);
				easyFontAtlas.setColor(ccColor3B.ccc3(255, 242, 75));
				CCMenuItemLabel easyItem = CCMenuItemLabel.item( easyFontAtlas, this, "resetTilesEasyCallback");
				easyItem.setScale( 0.9f);
				CCLabel hardFontAtlas = CCLabel.makeLabel(context.getResources().getString(R.string.hard),"sans-serif", 36f);
				hardFontAtlas.setColor(ccColor3B.ccc3(255, 242, 75));
				CCMenuItemLabel hardItem = CCMenuItemLabel.item( hardFontAtlas, this, "resetTilesHardCallback");
				hardItem.setScale( 0.9f);
				
				CCLabel vhFontAtlas = CCLabel.makeLabel(context.getResources().getString(R.string.very_hard),"sans-serif", 36f);
				vhFontAtlas.setColor(ccColor3B.ccc3(255, 242, 75));
				CCMenuItemLabel vhardItem = CCMenuItemLabel.item( vhFontAtlas, this, "resetTilesVHCallback");
				vhardItem.setScale( 0.9f);

				menu.addChild(easyItem);
				menu.addChild(hardItem);
				menu.addChild(vhardItem);

			} else if (status == 1){
				// The help label is created once and reused, so the text toggled by
				// resetTilesHelpCallback survives menu rebuilds; only the menu item wrapping it is
				// made anew.
				if (helpfont==null){
					helpfont = CCLabel.makeLabel(context.getResources().getString(R.string.aiuto_on),"sans-serif", 36f);
					helpfont.setColor(ccColor3B.ccc3(255, 242, 75));
				}

				CCMenuItemLabel helpItem = CCMenuItemLabel.item( helpfont, this, "resetTilesHelpCallback");
				helpItem.setScale( 0.9f);

				menu.addChild(helpItem);

				CCLabel shareA = CCLabel.makeLabel(context.getString(R.string.abbandona),"sans-serif", 36f);	
				shareA.setColor(ccColor3B.ccc3(255, 242, 75));
				CCMenuItemLabel sharei = CCMenuItemLabel.item( shareA, this, "abbandona");
				sharei.setScale( 0.9f);
				menu.addChild(sharei);
				
			}

			// The widest item's unscaled width becomes the menu's content width, which the
			// position below uses.
			float contentWidth = 0;
			for (CCNode it : menu.getChildren()){
				if (it.getContentSize().width>contentWidth) contentWidth = it.getContentSize().width;
			}
			menu.alignItemsVertically(20);
			// The height is fixed at 160, and the content size is set before scaling because
			// getContentSize returns unscaled values.
			menu.setContentSize(contentWidth, 160);
			menu.setScale(scale);
	        menu.setAnchorPoint(0, 0);
			
            CCLabel lab = (CCLabel) this.getChildByTag(MOVES_LABEL_TAG);
            // x is the screen width minus half the widest item minus 50, keeping the items toward
            // the right edge; y is 200 scaled points up.
            menu.setPosition(CGPoint.ccp(screenSize.width-menu.getContentSize().width/2-50, 200*scale));			
			
			addChild(menu);		
		}

		
		/**
		 * The grid size must be set before generateTiles, which divides by it.
		 */
		public void resetTilesEasyCallback(Object sender) {
			level = 1;
			NUM_ROWS = 3;
			NUM_COLUMNS = 3;
			generateTiles();	
		}
		
		/**
		 * Hard uses a 4x4 grid in swap mode.
		 */
		public void resetTilesHardCallback(Object sender) {
			level = 2;
			NUM_ROWS = 4;
			NUM_COLUMNS = 4;
			generateTiles();
		}
		
		/**
		 * Very hard uses the same 4x4 grid as hard, but level 3 switches touches to slide mode and
		 * keeps slot 0 as a gap.
		 */
		public void resetTilesVHCallback(Object sender) {
			level = 3;
			NUM_ROWS = 4;
			NUM_COLUMNS = 4;
			generateTiles();
		}
		
		/**
		 * tot = moves × ratio × time. Above 5000 the score is 555 − tot/90, from 501 to 5000 it is
		 * 5500 − tot, and at 500 or less it is 10000 − 10·tot. Example: level 2, 30 moves, 60 s
		 * gives tot 1800 and a score of 3700.
		 */
		public int calculateScore(){
			float ratio;
			if (level==1) ratio = 6;
			else if (level==2) ratio = 1;
			else if (level==3) ratio = (float) .015;
			else ratio = 1;
			// Further examples: level 1, 20 moves, 40 s gives tot 4800 and a score of 700; level
			// 3, 100 moves, 200 s gives tot 300 and a score of 7000. A zero move or time count
			// scores 10000.
			float tot = moves *ratio*time;
			//10000è il punteggio massimo (basta avere numero di mosse 0 o tempo 0) 
			return tot>5000?(int) (55.5f*10-(tot/90)):(tot>500?(int) (55*100-(tot)):(int) (100*100-(tot*10)));
		}	
		
		 
		
		/**
		 * This rewrites the label from bestScore, so the field must be updated first.
		 */
		void setBestScoreLabel(){
			bestScoreLabel.setString((context.getResources().getString(R.string.best)+": "+bestScore));
		}
		
		/**
		 * Reached only from the status 1 menu, after generateTiles has filled nodes.
		 */
		public void resetTilesHelpCallback(Object sender) {
				simple = !simple;
				helpfont.setString(context.getResources().getString(simple?R.string.aiuto_off:R.string.aiuto_on));
				// Tag 911 is the number label that generateTiles adds to each tile.
				for (CCNodeExt ext: nodes){
					ext.getChildByTag(911).setVisible(simple);	
				}
		}


		/**
		 * This resets the counters and replaces the old tile container. It lays out a NUM_ROWS ×
		 * NUM_COLUMNS grid in slot order and cuts a matching square slice of the image for each
		 * tile.
		 */
		public void generateTiles() {
			time = 0;
			moves = 0;
			// With cleanup, the old tiles' running actions are stopped as well.
			if (tilesNode != null) {
				tilesNode.removeFromParentAndCleanup(true);
			}
			int tileindex = 0;
			// status is set to 1 before settaMenu so the menu shows the help and abandon items.
			status = 1;
			settaMenu();

		     // Utility supplies the shuffled order as bytes, which are converted to ints with one
		     // entry per slot.
		     tileNumbers = Utility.byteArrayToIntArray(Utility.getRandomArray(NUM_ROWS*NUM_COLUMNS,false));
		   	 nodes = new ArrayList<CCNodeExt>();   		
			// All tile coordinates are relative to this node, whose origin is 10 points in from
			// the bottom-left corner of the layer.
			tilesNode = CCNode.node();
			tilesNode.setTag(TILE_NODE_TAG);
			tilesNode.setPosition(10,10);
			addChild(tilesNode);

			// The play area starts 10 points below the best score label.

			int toppoint = (int) (bestScoreLabel.getPosition().y-(bestScoreLabel.getContentSize().height*bestScoreLabel.getScale())-10);

			// The playable height is the space below that, less 10 points
			// of padding at the bottom.

			int useableheight = toppoint - 10;

			// The image is fixed for the whole game here; handleWin only changes the index used by
			// the next game.
			file = fileImage();
			CCSprite spriteSfondo = CCSprite.sprite(file);

			// The image width divided by the column count gives the side of one square source
			// slice, used for both width and height.
			float spriteDimension = spriteSfondo.getContentSize().width/NUM_COLUMNS;
			
			// Dividing that vertically leaves us with the size of a grid
			// square.

			tile_square_size = useableheight / NUM_ROWS;
			
			
			
			// This maps one source slice onto one screen square. Example: a usable height of 540
			// with 3 rows gives a size of 180, and a 900-wide image gives slices of 300, so the
			// scale is 0.6.
			float scalefactor = tile_square_size*1.0f / spriteDimension;

			spriteSfondo.setScale(scalefactor);
			// A faint copy of the whole image sits behind the tiles as a guide; tag 123 lets
			// handleWin find it and show it at full opacity.
			spriteSfondo.setOpacity(100);
			spriteSfondo.setPosition(0,0);
			spriteSfondo.setAnchorPoint(0,0);

			
			tilesNode.addChild(spriteSfondo,0,123);			
			
			// Slots fill row by row from the top, matching the order of tileNumbers.
			for (int j = 0; j < NUM_ROWS; j++) {
				for (int i = 0; i < NUM_COLUMNS; i++) {

					//
					// Looking up the number from the tile array
					//

					int nextval = tileNumbers[tileindex];
				
					// We know that each square maps onto the same size square
					// in the spritesheet so we can sample a slice exactly the
					// width and height of one square.
					//
					// Looking up the position of the new tile we need to use.
					//

					float hpos = (i * tile_square_size);
					// y grows upward, so row j = 0 is placed highest; in a 3x3 grid of size 180, j
					// = 0 gives vpos 360.
					float vpos = (NUM_ROWS - 1 - j) * tile_square_size;

					CCNodeExt eachNode = new CCNodeExt();	
					eachNode.setContentSize(tile_square_size, tile_square_size);
					eachNode.setPosition(hpos,vpos);
					eachNode.setNodeText(""+nextval);

					// In levels 1 and 2 the value 0 becomes the last tile number, 9 or 16, so
					// every slot holds a tile. In level 3 it stays 0 and becomes the gap. The node
					// text set above keeps the original value.
					if (nextval==0 &&  level <= 2) nextval = NUM_COLUMNS * NUM_ROWS;
					
			        // The label is tagged 911 so the help toggle can find it, and it starts
			        // visible only if help is on.
			        CCLabel tileNumber = CCLabel.makeLabel("00", "sans-serif",40f);
			        tileNumber.setString(""+nextval);
			        tileNumber.setColor(ccColor3B.ccc3(255, 242, 75));
			        tileNumber.setTag(911);
			        tileNumber.setPosition(tile_square_size / 2,tile_square_size / 2);
			        tileNumber.setScale(scale);
			        tileNumber.setVisible(simple);
			        eachNode.addChild(tileNumber, 2);
									
					// Only real tiles go into nodes and under tilesNode.
					if (nextval != 0) {
						// Tile n takes the slice in row (n−1)/NUM_COLUMNS and column
						// (n−1)%NUM_ROWS, which is the column because every grid here is square;
						// in a 3x3 grid tile 5 takes the middle slice.
						int rigaElemento = (nextval-1) / NUM_COLUMNS;
						int colonnaElemento = (nextval-1) % NUM_ROWS;
						CCNode sprite = CCSprite.sprite(file,CGRect.make(CGPoint.ccp(colonnaElemento * spriteDimension, rigaElemento * spriteDimension),CGSize.make(spriteDimension, spriteDimension)));
						sprite.setScale(scalefactor);
						sprite.setAnchorPoint(0,0);
						sprite.setPosition(0,0);
						eachNode.addChild(sprite, -1, 12);
						nodes.add(eachNode);				
						// Tagged with its tile number, so checkCorrect can fetch tile n directly.
						tilesNode.addChild(eachNode, 1, nextval);
					} else {
						// The gap gets no node; only its position is recorded.
						emptyPosition = CGPoint.ccp(hpos,vpos);
					}

					tileindex++;
				}
			}

		}

		/**
		 * Adds one second per call while playing; for example, 125 seconds shows as "02:05".
		 */
		public void updateTimeLabel() {

			if (status == 1) {
				time++;

				String string = CCFormatter.format("%02d:%02d", time / 60,time % 60);

				CCLabel timerLabel = (CCLabel) getChildByTag(TIMER_LABEL_TAG);
				timerLabel.setString(string);
			}
		}

		/**
		 * Formats the count to three digits, so 7 shows as "007" after the moves prefix.
		 */
		public void countMove() {

			CCLabel moveslabel = (CCLabel) getChildByTag(MOVES_LABEL_TAG);
			moves++;

			String movesstr = CCFormatter.format("%03d", moves);
			moveslabel.setString(context.getResources().getString(R.string.mosse)+movesstr);

		}
		
		/**
		 * Selects the tile only if it sits exactly one tile step left of, right of, above or below
		 * the gap; otherwise selNode is cleared. Exact float equality works because positions are
		 * whole multiples of tile_square_size.
		 */
		public void selectSlideNode(CCNodeExt thenode) {

			CGPoint nodePosition = thenode.getPosition();

			if ((nodePosition.x - tile_square_size) == emptyPosition.x&& nodePosition.y == emptyPosition.y) {
				selNode = thenode;
			} else if ((nodePosition.x + tile_square_size) == emptyPosition.x
					&& nodePosition.y == emptyPosition.y) {
				selNode = thenode;
			} else if (nodePosition.x == emptyPosition.x
					&& (nodePosition.y == emptyPosition.y + tile_square_size)) {
				selNode = thenode;
			} else if (nodePosition.x == emptyPosition.x
					&& (nodePosition.y == emptyPosition.y - tile_square_size)) {
				selNode = thenode;
			} else {
				selNode =  null;
			}

		}


		/**
		 * Every move, swap or snap back ends here through CCCallFuncN. moving is cleared first, so
		 * the next touch is accepted even when the grid is not solved.
		 */
		public void handleWin(Object sender) {

			moving = false;

			boolean iswinning = checkCorrect();

			if (iswinning) {
				
				// Advances to the next image and wraps from 6 back to 0.
				lastGameImage ++;
				if (lastGameImage>6) lastGameImage = 0;	
							
				// Unlock flags go into a SharedPreferences file of their own, separate from the
				// ListHelper settings.
				SharedPreferences settings = CCDirector.sharedDirector().getActivity().getSharedPreferences("MyPrefsFile", 0);
				SharedPreferences.Editor editor = settings.edit();
				showToast(R.string.sbloccato3d);
				// Reaching index n sets flag n−1; wrapping to 0 sets none. For example, winning
				// with index 2 stores 3 and unlocks puz_unlock2.
				if (lastGameImage==1){
					editor.putBoolean("puz_unlock0", true);	
				}
				if (lastGameImage==2){
					editor.putBoolean("puz_unlock1", true);	
				}
				if (lastGameImage==3){
					editor.putBoolean("puz_unlock2", true);	
				}
				if (lastGameImage==4){
					editor.putBoolean("puz_unlock3", true);	
				}
				if (lastGameImage==5){
					editor.putBoolean("puz_unlock4", true);	
				}
				if (lastGameImage==6){
					editor.putBoolean("puz_unlock5", true);	
				}
				editor.commit();
    	        ListHelper.setImpostazione("LAST_GAME_IMAGE", ""+lastGameImage, context);

				// status 2 stops the timer, blocks touches and makes settaMenu add the share item.
				status = 2;
				
				// The guide image is the full picture at tag 123, made opaque for the reveal.
				CCSprite sfondo = (CCSprite)tilesNode.getChildByTag(123);
			    sfondo.setOpacity(255);
				
				CCLabel scorelabel = (CCLabel) getChildByTag(SCORE_LABEL_TAG);
				
				// Scored from the final time and moves; a new best is saved and announced,
				// otherwise the score is shown after the congratulations text.
				punteggio = calculateScore();				
				if (punteggio>bestScore){ 
					bestScore = punteggio;
	    	        ListHelper.setImpostazione("BEST_SCORE", ""+bestScore, context);
	    	        String congrAp = context.getResources().getString(R.string.best_score);
					scorelabel.setString(congrAp);
				} else {
					String congrAp = context.getResources().getString(R.string.congratulations);
					scorelabel.setString(congrAp+" "+punteggio);
				}
    	        setBestScoreLabel();
				SoundEngine.sharedEngine().playSound(CCDirector.sharedDirector().getActivity(), R.raw.cheer, false);
			    
				// With the tiles removed, only the revealed image remains, and it blinks 3 times
				// over 0.6 s.
				for (CCNodeExt node : nodes){
					node.removeFromParentAndCleanup(true);
				}
				
		        CCActionInterval act = CCBlink.action(.6f, 3);
		        sfondo.runAction(act);
		        settaMenu();
			}
		}

		private Context getApplicationContext() {
			return null;
		}

		/**
		 * Hit-tests the touch in tilesNode space against each tile in creation order and returns
		 * the first match, or null for the gap or any point outside the grid.
		 */
		public CCNodeExt selectSpretiForTouch(MotionEvent event) {

			CCNodeExt newNode = null;

			CGPoint touchLocation = tilesNode.convertTouchToNodeSpace(event);

			for (CCNodeExt node : nodes) {

				if (node.getBoundingBox().contains(touchLocation.x,touchLocation.y)) {
					newNode = node;
					break;
				}
			}
			return newNode;
		}

		/**
		 * Selecting the current tile again does nothing. Otherwise the old tile's tint is cleared,
		 * and a non-null tile is raised to the front and tinted grey.
		 */
		public void changeSelNode(CCNodeExt s) {

			if (s == selNode)
				return;

			if (selNode != null) {
				// set old back to normal
				CCSprite sprite = (CCSprite) selNode.getChildByTag(12);
				sprite.setColor(ccColor3B.ccWHITE);
			}

			selNode = s;

			if (s != null) {
				// The start position is recorded before the node is re-added, for snap back and
				// swap.
				currentPosition = selNode.getPosition();
				// Move the selected sprite to the front
				selNode.removeFromParentAndCleanup(false);
				// It was removed without cleanup, so its children and actions survive; adding it
				// again draws it above the other tiles.
				tilesNode.addChild(selNode);
				// set new to be coloured
				CCSprite sprite = (CCSprite) selNode.getChildByTag(12);
				sprite.setColor(ccColor3B.ccc3(100, 100, 100));

			}

		}

		/**
		 * Walks tile numbers from 1 and fails at the first tile that is not in its home position.
		 */
		public boolean checkCorrect() {

			int nodeindex = 1;
			boolean result=false;

			for (int j = 0; j < NUM_ROWS; j++) {
				for (int i = 0; i < NUM_COLUMNS; i++) {

					// map the correct number to it's position in the
					// tilenode array.
					int rigaElemento = (NUM_ROWS - ((nodeindex - 1) / NUM_COLUMNS) -1);
					// Tile n belongs in row NUM_ROWS−1−(n−1)/NUM_COLUMNS from the bottom and
					// column (n−1)%NUM_ROWS. In a 3x3 grid of size 180, tile 4 belongs at (0,
					// 180).
					int colonnaElemento = ((nodeindex - 1) % NUM_ROWS);
					float hpos = (colonnaElemento * tile_square_size);
					float vpos = (rigaElemento * tile_square_size);

					// getChildByTag works because generateTiles tags each tile node with its
					// number.
					if (((tilesNode.getChildByTag(nodeindex).getPosition().x) != (hpos))
							|| ((tilesNode.getChildByTag(nodeindex).getPosition().y) != (vpos))) {
						return false;
					} 
					result = true;

					nodeindex++;

					// Checking stops before tile NUM_ROWS×NUM_COLUMNS, so a 3x3 grid checks tiles
					// 1 to 8; with those in place, the last slot is forced.
					if (nodeindex == (NUM_ROWS * NUM_COLUMNS)) {
						return result;
					}

				}

			}
			return result;

		}

		/**
		 * In swap levels the tile follows the finger freely. In level 3 it moves along one axis
		 * only, clamped between its start and the gap.
		 */
		public void panForTranslation(CGPoint translation) {
			if (selNode != null) {
				
				if (level>2){
					CGPoint newPos = CGPoint.zero();
				
					// Same column means a vertical slide; otherwise the tile and the gap share a
					// row, and the slide is horizontal.
					if (currentPosition.x == emptyPosition.x){
						newPos.x = currentPosition.x;
	
						float miny = Math.min(currentPosition.y, emptyPosition.y);
						float maxy = Math.max(currentPosition.y, emptyPosition.y);
						float newy = selNode.getPosition().y+translation.y;
	
						if (newy < miny) {
							newPos.y =miny;
						} else if (newy > maxy) {
							newPos.y = maxy;
						} else {
							newPos.y = newy;
						}
					} else {
	
						newPos.y = currentPosition.y;
						
						float minx = Math.min(currentPosition.x, emptyPosition.x);
						float maxx = Math.max(currentPosition.x, emptyPosition.x);
						float newx = selNode.getPosition().x+translation.x;
	
						// Example: a tile at x 180 with the gap at x 360, dragged by +250, gives
						// newx 430, which is clamped to 360.
						if (newx < minx) {
							newPos.x = minx;
						} else if (newx > maxx) {
							newPos.x = maxx;
						} else {
							newPos.x = newx;
						}
					}	
					selNode.setPosition(newPos);
					
				} else {
					
					CGPoint newPos = CGPoint.ccpAdd(selNode.getPosition(),translation);
					selNode.setPosition(newPos);
					
				}
			
			}
		}

		/**
		 * A touch is taken only while playing and no move animation is running; it returns true
		 * only when a tile is hit.
		 */
		@Override
		public boolean ccTouchesBegan(MotionEvent event) {
			if (status == 1 && !moving) {

				// The start point is stored before selection so the first move event has a base
				// for its delta.
				previoustouchLocation = tilesNode.convertTouchToNodeSpace(event);
				CCNodeExt ts = selectSpretiForTouch(event);

				if (ts != null) {
					// In level 3 only a tile next to the gap is selected, and it gets no tint; any
					// other tile leaves selNode null and moving false.
					if (level>2){
						selectSlideNode(ts);
					
						if (selNode!=null){
							moving = true;							
							currentPosition = selNode.getPosition();
						}
					} else {
						moving = true;
						changeSelNode(ts);
					}
					return true;			
				} 
			}
			return false;
		}


		@Override
		public boolean ccTouchesMoved(MotionEvent event) {
			
			// With nothing selected, move events are left to other handlers.
			if (selNode==null) return false;

			// Find out how far we have moved this as a diff in vector points
			
			CGPoint touchLocation = tilesNode.convertTouchToNodeSpace(event);
			// This is the distance since the previous event, not since the touch began, which is
			// why the previous location is updated below.
			CGPoint translation = CGPoint.ccpSub(touchLocation,previoustouchLocation);
			
			// Pan the selected tile by the accumulated amount
			panForTranslation(translation);
			
			
			// Set up a new previous location
			previoustouchLocation = touchLocation;

			return true;

		}

		@Override
		public boolean ccTouchesEnded(MotionEvent event) {

			// Acts only on a drag that began on a selectable tile.
			if (selNode != null&&moving) {
				
			
				boolean touchHandled = false;
				// In level 3, release always finishes the slide into the gap and counts a move,
				// even if the tile was barely dragged.
				if (level>2){
					touchHandled = true;
					countMove();
					CCMoveTo movetile = CCMoveTo.action(0.05f, emptyPosition
							);
					CCSequence movetileSeq = CCSequence.actions(movetile,
							CCCallFuncN.action(this, "handleWin"));
					SoundEngine.sharedEngine().playEffect( CCDirector.sharedDirector()
									.getActivity(), R.raw.tileclick);
					// The tile's start position becomes the new gap before the animation runs.
					emptyPosition = currentPosition;
					selNode.runAction(movetileSeq);
					// Cleared directly rather than through changeSelNode, since level 3 tiles are
					// never tinted.
					selNode = null;
				} else {
				
					// In swap mode, the tile under the release point, other than the dragged one,
					// becomes the swap partner.
					CCNodeExt newNode = null;
					
					CGPoint touchLocation = tilesNode.convertTouchToNodeSpace(event);
					
					for (CCNodeExt node : nodes) {
		
						if (node != selNode
								&& node.getBoundingBox().contains(touchLocation.x,
										touchLocation.y)) {
							newNode = node;
							break;
						} 
					}
		
					// On a swap both tiles move: the dragged one goes to the partner's spot in
					// 0.15 s, and the partner goes to the dragged one's start in 0.3 s, followed
					// by handleWin.
					if (newNode != null) {
						touchHandled = true;
						countMove();
						selNode.runAction(CCMoveTo.action(.150f, newNode.getPosition()));
						CCMoveTo movetile = CCMoveTo.action(0.3f, currentPosition);
						CCSequence movetileSeq = CCSequence.actions(movetile,CCCallFuncN.action(this, "handleWin"));
						SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector()
								.getActivity(), R.raw.tileclick);
						newNode.runAction(movetileSeq);
					} else {
						// Released over the gap or off the grid, the tile snaps back without
						// counting a move, and handleWin still runs to clear moving.
						touchHandled = true;
						CCMoveTo snapback = CCMoveTo.action(0.1f, currentPosition);
						CCSequence snapbackSeq = CCSequence.actions(snapback,
								CCCallFuncN.action(this, "handleWin"));
						selNode.runAction(snapbackSeq);	
					}
					
					// This restores the dragged tile's normal tint.
					changeSelNode(null);	
				}
			
				return touchHandled;
				
			} else {
				return false;
			}

		}

		@Override
		public boolean ccTouchesCancelled(MotionEvent event) {

			// A cancelled drag puts the tile back as a snap back does; handleWin clears moving.
			if (selNode != null && moving) {
				selNode.runAction(CCSequence.actions(CCMoveTo.action(0.1f, currentPosition),
						CCCallFuncN.action(this, "handleWin")));
				changeSelNode(null);
				return true;
			}
			return false;
		}
		
		   /**
		    * Cocos2d callbacks do not run on the UI thread, and a Toast must be shown from a
		    * thread with a Looper, so this is posted to the UI thread.
		    */
		   public void showToast(final int text) {
		        CCDirector.sharedDirector().getActivity().runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		            }
		        });
		    }
		   
		   
			/**
			 * The share item's callback. On confirm it copies the current image and draws the
			 * title, time, moves and score on it at y 20, 45, 70 and 95, then hands the result to
			 * ImageUtils.SaveImage.
			 */
			public void showAlert(Object sender) {
				CCDirector.sharedDirector().getActivity().runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	
		            	AlertDialog.Builder alertShare = new AlertDialog.Builder(CCDirector.sharedDirector().getActivity());
				        alertShare.setTitle(R.string.puzzle_share_titolo).setIcon(

		                    R.drawable.icon).setMessage(R.string.puzzle_share_condividi).setPositiveButton(R.string.puzzle_share_conferma,
		                    new DialogInterface.OnClickListener() {

		                        @Override
		                        public void onClick(DialogInterface dialog, int id) {
		                        	
		                        	BitmapFactory.Options options = new BitmapFactory.Options();

		                        	options.inJustDecodeBounds = true;
		                        	Bitmap bitmap = ImageUtils.getBitmapFromAsset(CCDirector.sharedDirector().getActivity(), file);
		                        
		                        	// The decoded asset is drawn into a new ARGB_8888 bitmap
		                        	// because a Canvas needs a mutable bitmap to draw on.
		                        	Bitmap resultBitmap =Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		                        	Canvas c = new Canvas(resultBitmap);
		                        	c.drawBitmap(bitmap, 0, 0, null);
		                        	Paint paint = new Paint();
		                        	paint = new Paint();
		                        	paint.setColor(CCDirector.sharedDirector().getActivity().getResources().getColor(R.color.sfondoTitle));
		                        	paint.setTextSize(22);
		                        	paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		                        	Activity appcontext = CCDirector.sharedDirector().getActivity();
		                        	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		                        	c.drawText(appcontext.getString(R.string.puzzle_img_titolo), 10, 20, paint);
		                        	// time, moves and punteggio are static, and status 2 stops the
		                        	// timer, so they hold the finished game's values.
		                        	c.drawText(appcontext.getString(R.string.puzzle_img_tempo)+" "+time+" "+appcontext.getString(R.string.puzzle_img_secondi), 10, 45, paint);
		                        	c.drawText(appcontext.getString(R.string.puzzle_img_mosse)+moves+" "+appcontext.getString(R.string.mosse_complementare), 10, 70, paint);
		                        	c.drawText(appcontext.getString(R.string.puzzle_img_punti)+" "+punteggio, 10, 95, paint);
		                        	
		                        	ImageUtils.SaveImage(resultBitmap,appcontext);

		                        	}
		                    }).setNegativeButton(R.string.puzzle_share_annulla,
		                    new DialogInterface.OnClickListener() {

		                        @Override
		                        public void onClick(DialogInterface dialog, int id) {
		                            // User cancelled the dialog

		                        }
		                    });
		                AlertDialog alert = alertShare.create();
		                alert.show();       	
		            }
		        });
			}		   
	

	}// class PuzzleLayer

}// class Puzzle
