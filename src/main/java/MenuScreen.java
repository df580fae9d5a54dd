/*
 * Runs the game's front end as a page state machine keyed by pageId. setPage loads the images,
 * fonts, text and sound a page needs. updatePage reads GameCanvas.keyPressed and keyHeld once per
 * tick to change state or move to another page, and paintPage draws whatever page is current. The
 * pages share static state: fonts is created on page 1 and filled on page 2, scoreStore and sound
 * are created on page 1, and the selection flags link updatePage to drawMenu's train animation. A
 * first run goes 0 → 13 → 1 → 2, and page 10 hands control to GameScreen by setting
 * GameCanvas.screenMode to 1.
 */
import com.mobile2win.j2me.font.BitmapFont;
import com.mobile2win.j2me.rms.ScoreStore;
import com.mobile2win.j2me.sound.SoundPlayer;
import com.motionstudio.Animation;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {

	// font
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_BOLD, Font.SIZE_SMALL);
	/**
	 * Current page number. Only values 0 to 9 and 11 to 13 are stored, because setPage(10) ends by
	 * calling setPage(2), which leaves pageId at 2.
	 */
	protected static int pageId;
	/**
	 * Level loaded from scoreStore on page 1. It is given to a new GameScreen and updated from the
	 * running game before exit.
	 */
	protected static int savedLevel;
	/**
	 * Score passed to checkHighScore, kept until name entry submits it with addScore.
	 */
	protected static int playerScore;

	// ANIMATION/FRAME COUNTERS
	int frameCounter = 0;
	/**
	 * Table slot from scoreStore.findPosition; -1 means the score did not qualify.
	 */
	public static int playerPosition;
	/**
	 * Index into menuItems, kept in 0..7 by wrapping in updatePage.
	 */
	public static int menuSelection;
	/**
	 * On page 0 it counts ticks toward the 50-tick limit. On page 1 it cycles 0..10, and the
	 * prompt is hidden when it is a multiple of 5.
	 */
	public static int pageTimer;
	/**
	 * Frames spent on the "getting score" screen before ScoreLoader is started; reset when page 7
	 * is left.
	 */
	public static int waitCounter;
	/**
	 * Frames since a menu item was confirmed. Values 13 to 33 slide the train left, and 34 opens
	 * the chosen page.
	 */
	public static int transitionCounter = 0;
	/**
	 * Drives the puff sequence drawn behind the train after a selection, counting one per painted
	 * menu frame.
	 */
	public static int smokeCounter = 0;
	/**
	 * Frames left in which a repeat press of the same key cycles the last character instead of
	 * appending. Each key press resets it to 20, and page 11's paint counts it down.
	 */
	public static int nameCharTimer = 20;
	/**
	 * Index of the key table last used to append a character, compared with the next press to
	 * decide between appending and cycling.
	 */
	public static int lastKeyIndex;
	/**
	 * Position within the current key's character table. It is shared by all keys and set back to
	 * 0 on every append.
	 */
	public static int charIndex = 0;
	/**
	 * Page index read by drawList for both the line offset and the arrow choice.
	 */
	public static int listSelection;
	/**
	 * Running Y of the next line inside drawList.
	 */
	public static int listY;
	/**
	 * View height given to setScrollLimits; contentHeight is 15 px per wrapped line.
	 */
	public static int viewHeight;
	public static int contentHeight;
	/**
	 * Kept in -maxScroll..0 by scrollList, with the exception noted there.
	 */
	public static int scrollY; // current scroll position
	public static int maxScroll; // maximum scrollable amount

	// CURSOR AND LABEL POSITIONS
	public static int cursorX = 47;
	/**
	 * Base X of the puff images drawn after a selection; the later puffs are offset 54 and 104 px
	 * to its left.
	 */
	public static int smokeX = 170;
	/**
	 * Centre X of the selected menu label. It slides left with the train and resetMenuState
	 * restores it to 120.
	 */
	public static int labelX = 120;

	// MENU TEXT
	private static String[] menuItems = { "START", "STORY", "CONTROLS",
			"SOUND", "TOP SCORES", "HALL OF FAME", "ABOUT", "EXIT" };
	/**
	 * Ten online hall-of-fame rows. parseScores refills them, and "empty" and "--" are the
	 * placeholders for rows the reply does not fill.
	 */
	private static String[] scoreNames = { "empty", "empty", "empty", "empty",
			"empty", "empty", "empty", "empty", "empty", "empty" };
	private static String[] scoreValues = { "--", "--", "--", "--", "--", "--",
			"--", "--", "--", "--" };

	// OTHER LOGIC
	Backdrop backdrop;
	/**
	 * Multi-tap tables: bit 1 of keyPressed uses key0Chars, bit 2 key1Chars, and so on up to bit
	 * 0x200 for key9Chars. A repeat press steps through a table and wraps back to its first entry.
	 */
	public static final char[] key0Chars = { '0' };
	public static final char[] key1Chars = { '1', '.', '-' };
	public static final char[] key2Chars = { 'a', 'b', 'c', '2' };
	public static final char[] key3Chars = { 'd', 'e', 'f', '3' };
	public static final char[] key4Chars = { 'g', 'h', 'i', '4' };
	public static final char[] key5Chars = { 'j', 'k', 'l', '5' };
	public static final char[] key6Chars = { 'm', 'n', 'o', '6' };
	public static final char[] key7Chars = { 'p', 'q', 'r', 's', '7' };
	public static final char[] key8Chars = { 't', 'u', 'v', '8' };
	public static final char[] key9Chars = { 'w', 'x', 'y', 'z', '9' };

	/**
	 * Names and scores handed to ScoreStore with the "Template" store name; entries pair by index.
	 */
	public String[] defaultNames = { "HOLLY", "JINGLE", "TINSEL", "FROSTY",
			"COMET" };
	public int[] defaultScores = { 2000, 1500, 1300, 1200, 1000 };
	/**
	 * Resource list and MIME types given to the SoundPlayer created on page 1; the two arrays line
	 * up by index.
	 */
	protected static String[] introMidi = { "/intro.mid" };
	protected static String[] midiTypes = { "audio/midi" };
	/**
	 * Name submitted on page 11, copied from nameBuffer just before addScore.
	 */
	protected static String playerName;
	/**
	 * Wrapped lines of the current text page. setPage replaces it on pages 3, 4, 7, 8, 9 and 12.
	 */
	private static Vector textLines = new Vector();
	/**
	 * Name being typed on page 11, emptied after a submit.
	 */
	private static StringBuffer nameBuffer = new StringBuffer();
	/**
	 * Loader started on page 7 with argument 0 and on page 12 with argument 1; page 7's back key
	 * cancels it.
	 */
	private static ScoreLoader scoreThread;
	/**
	 * Static so the static helpers and later pages reach the canvas passed to the constructor.
	 */
	private static GameCanvas canvas;
	/**
	 * Filled by setPage: page 0 loads the logo, background, chimney smoke and border tiles, page 1
	 * the intro images, and page 2 the arrows, containers, train and puff frames.
	 */
	static Image logoImage, smokeFrame1, smokeFrame2, smokeFrame3,
			smokeFrame4, smokeFrame5, level1Tile, level2Tile, level1TileFlipped,
			level2TileFlipped, digitalEntLogo, introImage, pressJoystickImage,
			scrollUpArrow, scrollDownArrow, containerImage, roadTrainImage,
			menuBackground;
	/**
	 * Four puff images loaded on page 2 from /smoke1.png to /smoke4.png and used only after a
	 * selection.
	 */
	static Image[] smokeFrames;
	/**
	 * High-score table and saved settings, created and loaded on page 1.
	 */
	protected static ScoreStore scoreStore;
	/**
	 * Four bitmap font slots. Slot 0 draws titles, soft keys and menu labels, and slot 3 draws
	 * body text. Slots stay null until page 2 fills them, so pages before the menu cannot draw
	 * with them.
	 */
	protected static BitmapFont[] fonts;
	/**
	 * Created on page 1. Pages reached before it, 0 and 13, must not call its methods in paint.
	 */
	protected static SoundPlayer sound;
	/**
	 * Logo animation built on page 0; updatePage advances it and paintPage draws it.
	 */
	public static LogoAnimation logoAnimation;

	// logo fade-in overlay
	int fadeColor = 0xFF000000;
	/**
	 * True while the overlay alpha still drops each frame; it is set false once the fade ends.
	 */
	boolean fadingIn = true;
	/**
	 * Corners of a full-screen 240x320 quad for DirectGraphics.fillPolygon; fadeY lists the
	 * matching Y values.
	 */
	int[] fadeX = { 0, 240, 240, 0 };
	int[] fadeY = { 0, 0, 320, 320 };

	/**
	 * Drives the six-frame chimney-smoke cycle on the selected menu row.
	 */
	static int menuFrame;

	/**
	 * Starts on page 0 and clears every selection flag. Page 0 touches neither smokeFrames nor
	 * backdrop, so allocating them after setPage(0) is fine, but smokeFrames must exist before
	 * setPage(2) fills it.
	 */
	public MenuScreen(GameCanvas parentCanvas) {
		canvas = parentCanvas;
		setPage(0);
		exitSelected = false;
		aboutSelected = false;
		hallOfFameSelected = false;
		topScoresSelected = false;
		soundSelected = false;
		controlsSelected = false;
		storySelected = false;
		startSelected = false;
		smokeFrames = new Image[4];
		backdrop = new Backdrop();

	}

	/**
	 * Sets the current page and loads what it needs. Pages 0, 1 and 2 load images, page 1 also
	 * creates the sound player, fonts array and score store, and the text pages wrap their text.
	 */
	public final void setPage(int pageNo) {
		// Every page runs in the menu's screen mode; page 10 then hands over to the game.
		GameCanvas.screenMode = 0;

		switch (pageNo) {

		// Load failures are only printed, so a missing image leaves its field null and the next
		// paint of that image fails there.
		case 0: // logo
			pageId = 0;
			try {
				logoImage = Image.createImage("/logo.png");
				menuBackground = Image.createImage("/menu-&-level.png");
				smokeFrame1 = Image.createImage("/smoke/smoke_01.png");
				smokeFrame2 = Image.createImage("/smoke/smoke_1.png");
				smokeFrame3 = Image.createImage("/smoke/smoke_2.png");
				smokeFrame4 = Image.createImage("/smoke/smoke_3.png");
				smokeFrame5 = Image.createImage("/smoke/smoke_4.png");
				level1Tile = Image.createImage("/level_1.png");
				level2Tile = Image.createImage("/level_2.png");
				level1TileFlipped = Image.createImage("/level_1_f.png");
				level2TileFlipped = Image.createImage("/level_2_f.png");
				Image.createImage("/smoke.png");
				logoAnimation = new LogoAnimation(new Animation("/logo.anu", logoImage, false));
				digitalEntLogo = Image.createImage("/digital-ent.png");
				Image.createImage("/bg.png");
				Image.createImage("/border.png");
				Image.createImage("/tyrelines.png");
			} catch (Exception e) {
				System.out.println("Exception during creating loading img "
						+ e);
			}

			break;
		// logoImage is released here because only page 0 draws it.
		case 1: // intro

			pageId = 1;
			pageTimer = 0;
			logoImage = null;
			try {
				introImage = Image.createImage("/intro.png");
				pressJoystickImage = Image.createImage("/pressjoystick_60.png");
			} catch (Exception e) {
				System.out
						.println("Exception during creating imgs for INTRO_PAGE"
								+ e);
			}
			sound = new SoundPlayer(introMidi, midiTypes);
			fonts = new BitmapFont[4];
			// The store is loaded before its level is read below.
			scoreStore = new ScoreStore("Template",
					defaultNames, defaultScores);
			scoreStore.load();
			// A stored level of 0 is read as "nothing saved yet": play starts at level 1 and that
			// value is written back into the store's field.
			if (scoreStore.level == 0) {
				scoreStore.level = savedLevel = 1;
				System.out.println("get level from rms 00 "
						+ scoreStore.level);
			} else {
				savedLevel = scoreStore.level;
				System.out.println("get level from rms 11 "
						+ savedLevel);
			}

			// Log only; the sound setting read here is not applied to the player on this page.
			System.out.println("get sound from rms  00"
					+ scoreStore.soundSetting);
			break;

		// Menu assets are loaded once, guarded by roadTrainImage being null, so returning from a
		// sub-page reloads nothing. loadFont also skips slots that are already filled.
		case 2: // menu

			introImage = null;
			pageId = 2;

			if (roadTrainImage == null) {
				try {
					scrollUpArrow = Image.createImage("/au.png");
					scrollDownArrow = Image.createImage("/ad.png");
					containerImage = Image.createImage("/continer.png");
					roadTrainImage = Image.createImage("/road-train.png");
					for (int i = 0; i < smokeFrames.length; i++) {
						smokeFrames[i] = Image.createImage("/smoke"
								+ (i + 1) + ".png");
					}

					// Each table holds one row per glyph; columns 0 to 3 become the glyph's X and
					// Y in the font image, its width and its height, as the loops below copy them.
					short[][] glyphTable1 = readShortTable("/11fontext.cpl");
					short[][] glyphTable2 = readShortTable("/12fontetext.cpl");
					short[][] glyphTable3 = readShortTable("/menu-font5copy.cpl");
					int glyphCount1 = glyphTable1.length;
					int glyphCount2 = glyphTable2.length;
					int glyphCount3 = glyphTable3.length;
					// Character codes handed to BitmapFont with the per-glyph arrays of the same
					// index.
					byte[] charCodes1 = { 65, 66, 67, 68, 69, 70, 71, 72, 73, 74,
							75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87,
							88, 89, 90, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57 };
					byte[] charCodes2 = { 65, 66, 67, 68, 69, 70, 71, 72, 73, 74,
							75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87,
							88, 89, 90, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57 };
					byte[] charCodes3 = { 65, 66, 67, 68, 69, 70, 71, 72, 73, 74,
							75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87,
							88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104,
							105, 106, 107, 108, 109, 110, 111, 112, 113, 114,
							115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50,
							51, 52, 53, 54, 55, 56, 57, 44, 46, 47, 63, 58, 59,
							39, 45, 61, 95, 43, 40, 41, 92, 64, 37, 36, -87,
							33, 38, 35, 42 };
					// Widths and heights are narrowed to byte, so a table value above 127 would
					// wrap negative; X and Y stay int.
					byte[] width1 = new byte[glyphCount1];
					byte[] height1 = new byte[glyphCount1];
					int[] charXPos1 = new int[glyphCount1];
					int[] charYPos1 = new int[glyphCount1];
					for (int i = 0; i < glyphCount1; i++) {
						charXPos1[i] = glyphTable1[i][0];
						charYPos1[i] = glyphTable1[i][1];
						width1[i] = (byte) glyphTable1[i][2];
						height1[i] = (byte) glyphTable1[i][3];
					}
					byte[] width2 = new byte[glyphCount2];
					byte[] height2 = new byte[glyphCount2];
					int[] charXPos2 = new int[glyphCount2];
					int[] charYPos2 = new int[glyphCount2];
					for (int i = 0; i < glyphCount2; i++) {
						charXPos2[i] = glyphTable2[i][0];
						charYPos2[i] = glyphTable2[i][1];
						width2[i] = (byte) glyphTable2[i][2];
						height2[i] = (byte) glyphTable2[i][3];
					}
					byte[] width3 = new byte[glyphCount3];
					byte[] height3 = new byte[glyphCount3];
					int[] charXPos3 = new int[glyphCount3];
					int[] charYPos3 = new int[glyphCount3];
					for (int i = 0; i < glyphCount3; i++) {
						charXPos3[i] = glyphTable3[i][0];
						charYPos3[i] = glyphTable3[i][1];
						width3[i] = (byte) glyphTable3[i][2];
						height3[i] = (byte) glyphTable3[i][3];
					}
					// Slots 1, 2 and 0 take their glyph boxes from the tables; slot 3 below uses
					// inline arrays instead.
					loadFont(1, "/11_fontsize.png", (byte) 12, (byte) 5,
							charCodes1, width1, height1, charXPos1, charYPos1,
							(byte) 62, (byte) 1, 240, 320);
					loadFont(2, "/12_fontsize.png", (byte) 12, (byte) 5,
							charCodes2, width2, height2, charXPos2, charYPos2,
							(byte) 62, (byte) 1, 240, 320);
					loadFont(0, "/menu-font5copywhite.png", (byte) 8, (byte) 5,
							charCodes3, width3, height3, charXPos3, charYPos3,
							(byte) 62, (byte) 1, 240, 320);
					// Slot 3's glyph layout is written out here: codes, widths, heights and X/Y
					// positions are five parallel arrays and must keep the same length and order.
					byte[] charCodes4 = { 65, 66, 67, 68, 69, 70, 71, 72, 73, 74,
							75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87,
							88, 89, 90, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57,
							63, 38, 33, 47, 40, 41, 42, 45, 35, 37, 36, 58, 59,
							44, 95, 34, 46, -87, 64, 39, 124, 96 };
					byte[] width4 = { 7, 7, 7, 8, 6, 6, 8, 9, 3, 4, 8, 6, 10, 9,
							9, 6, 9, 7, 5, 7, 8, 8, 13, 7, 9, 6, 8, 4, 7, 6, 7,
							6, 7, 6, 6, 7, 6, 11, 3, 4, 5, 5, 6, 6, 10, 9, 6, 3,
							4, 4, 7, 6, 4, 9, 9, 4, 2, 3 };
					byte[] height4 = { 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
							12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
							12, 12, 12, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 13, 10,
							13, 9, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13,
							13, 12, 10, 10, 10, 10, 9 };
					int[] charXPos4 = { 0, 8, 15, 22, 30, 36, 42, 50, 59, 62,
							66, 74, 80, 90, 99, 108, 0, 9, 16, 21, 28, 36, 44,
							57, 64, 73, 0, 8, 12, 19, 25, 32, 38, 45, 51, 57, 0,
							5, 16, 52, 24, 29, 34, 40, 46, 56, 65, 71, 74, 78,
							82, 89, 94, 0, 9, 18, 22, 26 };
					int[] charYPos4 = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
							0, 0, 0, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
							24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 33, 33, 33,
							12, 33, 33, 33, 33, 33, 33, 33, 35, 33, 33, 33, 33,
							33, 46, 46, 46, 46, 33 };
					loadFont(3, "/text.png", (byte) 12, (byte) 5, charCodes4,
							width4, height4, charXPos4, charYPos4, (byte) 36,
							(byte) 0, 240, 320);
					// Prints the five array lengths so a mismatch in slot 3's parallel arrays
					// shows in the log.
					System.out.println(" 111 " + charCodes4.length + "  "
							+ width4.length + "  " + height4.length + " "
							+ charXPos4.length + "  " + charYPos4.length);

				} catch (Exception e) {
					System.out
							.println("Exception during creating imgs for MENU_PAGE "
									+ e + " PAGE ID ");
				}
			}

			break;

		// Story lines wrap at 210 px, and the scroll range is set for a 180 px view.
		case 3: // story

			pageId = 3;
			// Empties the previous Vector before the variable is pointed at the new one from
			// wrapText.
			textLines.removeAllElements();
			textLines = wrapText("SANTA'S GOOD 'OL SLEIGH IS NO LONGER UP TO THE TASK OF HOLDING ALL THOSE CHRISTMAS GIFTS. SO SANTA HAS BOUGHT A MASSIVE TRAIN- THE CHRISTMAS EXPRESS, TO HELP HIM CARRY THE GIFTS. BUT HE NEEDS SOMEONE TO DRIVE IT! RUDOLPH THE REINDEER HAS DECIDED TO TRY OUT FOR THE JOB... BUT HANDLING THE EXPRESS NEEDS A SKILLED DRIVER! WILL SANTA GO HO-HO-HO OR NO-NO-NO?",
					210);
			setScrollLimits(textLines, 180);

			break;
		case 4: // controls

			pageId = 4;
			textLines.removeAllElements();
			textLines = wrapText("2- MOVE UP.  ^8-MOVE DOWN.  ^4-TURN LEFT.  ^6-TURN RIGHT. ^COLLECT THE GIFT TRAILERS TO MAKE THE CHRISTMAS EXPRESS LONGER. DON'T CRASH INTO THE BARRIERS.",
					210);
			setScrollLimits(textLines, 180);

			break;
		case 5: // sound
			pageId = 5;
			break;

		case 6: // top scores
			pageId = 6;
			break;

		// No setScrollLimits here: page 7 does not scroll, and the scroll values stay from the
		// previous text page.
		case 7: // hall of fame
			pageId = 7;
			textLines.removeAllElements();
			textLines = wrapText("LIST OF TOP 10 PLAYERS AND THEIR SCORE. DOWNLOADING DATA MAY ^TAKE SOME TIME. THIS FUNCTIONALITY IS AVAILABLE ONLY WITH COMPATIBLE HANDSETS AND OPERATOR NETWORKS.",
					210);
			break;

		case 8: // about
			pageId = 8;
			textLines.removeAllElements();
			// Each '^' starts a new line, and "^^" leaves an empty line between.
			textLines = wrapText("CHRISTMAS EXPRESS  ^^! 2007 SAMPLEGAMES- ^STUDIO # HANDHELD GAMES ^^ALL RIGHTS RESERVED ^WWW.SAMPLEGAMES.EXAMPLE.",
					210);
			setScrollLimits(textLines, 150);
			break;

		case 9: // exit confirmation
			pageId = 9;
			textLines.removeAllElements();
			textLines = wrapText("DO YOU REALLY WANT TO GET OFF THE CHRISTMAS EXPRESS ?", 210);
			break;

		// setPage(2) runs first and sets pageId to 2 and screenMode to 0, so screenMode = 1 below
		// must come after it. A new GameScreen is created only when no game is in progress; a
		// running game past level 14 goes back to level 1.
		case 10: // start the game
			setPage(2);
			if (GameCanvas.gameInProgress == false) {
				try {
					GameCanvas.gameScreen = new GameScreen(canvas);
					GameCanvas.gameScreen.level = savedLevel;
				} catch (Exception e) {
					System.out
							.println("error in creation game object menu class=    "
									+ e);
				}
			} else {
				if (GameCanvas.gameScreen.level > 14)
					GameCanvas.gameScreen.level = 1;
			}
			GameCanvas.screenMode = 1;
			// Goes through playEffect, so the sound is skipped when it is already the last file
			// played.
			playEffect("/Crash.amr", "audio/amr");
			break;

		// Gives the first key press a fresh 20-frame multi-tap window.
		case 11: // name entry
			pageId = 11;
			nameCharTimer = 20;
			break;

		// Narrower wrap than the other pages, 180 px, to fit this page's layout.
		case 12: // submit score prompt
			pageId = 12;
			textLines.removeAllElements();
			textLines = wrapText("WANNA COMPETE WITH OTHER GAMERS? ^SUBMIT YOUR SCORE NOW ... ^^(NOTE: THIS FUNCTION IS AVAILABLE  ONLY WITH COMPATIBLE HANDSETS & OPERATOR NETWORKS.)",
					180);
			setScrollLimits(textLines, 150);
			break;

		case 13: // sound question
			pageId = 13;
			break;
		}
	}

	// RENDERING OF ALL PAGES
	public final void paintPage(Graphics g) {
		// Counted in paint, not update, so the border flicker and the multi-tap timer follow
		// painted frames.
		frameCounter++;
		switch (pageId) {
		// Black screen with the publisher image and the logo clipped to a 172x44 window. A
		// full-screen ARGB quad goes on top, and its alpha falls by 5 each frame from 0xFF.
		case 0:
			g.setColor(0x000000);
			g.fillRect(0, 0, 240, 320);
			g.drawImage(digitalEntLogo, 30, 192, Graphics.TOP | Graphics.LEFT);
			g.setClip(26, 138, 172, 44);
			g.drawImage(logoImage, 14, 138, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, 240, 320);
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);
			if (fadingIn) {
				// fadeColor is a signed int, so it stays negative while alpha is 0x80 or more. The
				// first value at or above zero is alpha 0x7D after 26 frames (255 − 130); if
				// pageTimer is past 0 by then, the overlay drops to fully transparent in one step.
				fadeColor -= 0x05000000;
				if (fadeColor >= 0 && pageTimer > 0) {
					fadeColor = 0x00000000;
					fadingIn = false;
				}
			}
			// fillPolygon takes an ARGB colour, which is what lets the black quad be partly
			// transparent.
			dg.fillPolygon(fadeX, 0, fadeY, 0, 4, fadeColor);
			// Painted after the overlay, so the animation is never darkened by the fade.
			logoAnimation.paint(g);
			break;
			
		case 1:
			sound.play(0);
			g.drawImage(introImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			// pageTimer cycles 0..10, so the prompt is hidden on 0, 5 and 10 and shown otherwise,
			// which makes it blink.
			if (pageTimer % 5 != 0)
				g.drawImage(pressJoystickImage, 120, 302,
						Graphics.TOP | Graphics.HCENTER);
			break;

		case 2:
			// sound.play(0) is called every frame on most pages; what repeat calls do is up to
			// SoundPlayer.
			sound.play(0);
			g.setColor(0xffffff);
			// Cleared on every menu frame, so a game left for the menu does not count as running.
			GameScreen.running = false;

			drawMenu(g, menuItems);
			g.drawImage(pressJoystickImage, 120, 302, Graphics.TOP
					| Graphics.HCENTER);
			break;

		// Border: left and right columns of 12 tiles 28 px apart (336 px, covering 320), and top
		// and bottom rows of 9 tiles (252 px, covering 240). The tile set alternates every two
		// frames.
		case 3:
			sound.play(0);
			g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

			if (frameCounter % 4< 2) {
				for (int o = 0; o < 12; o++)
					g.drawImage(level1Tile, 0, o * 28, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 12; o++)
					g.drawImage(level1Tile, 240, o * 28, Graphics.TOP
							| Graphics.RIGHT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level1TileFlipped, o * 28, 0, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level1TileFlipped, o * 28, 320,
							Graphics.BOTTOM | Graphics.LEFT);
			} else {
				for (int o = 0; o < 12; o++)
					g.drawImage(level2Tile, 0, o * 28, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 12; o++)
					g.drawImage(level2Tile, 240, o * 28, Graphics.TOP
							| Graphics.RIGHT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level2TileFlipped, o * 28, 0, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level2TileFlipped, o * 28, 320,
							Graphics.BOTTOM | Graphics.LEFT);
			}

			backdrop.setSize(240, 320);

			backdrop.paint(g);

			drawTitle(g, "Story");
			// Up to 20 lines per page, 15 px apart, from Y 60; listSelection chooses the page.
			drawList(g, textLines, 20, 15, 35, 60, listSelection);
			drawRightSoftKey(g, "BACK");
			break;
		case 5:
			g.setColor(0xffffff);
			g.fillRect(0, 0, 240, 320);
			g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			backdrop.setSize(240, 320);
			backdrop.paint(g);
			if (frameCounter % 4 < 2) {
				for (int o = 0; o < 12; o++)
					g.drawImage(level1Tile, 0, o * 28, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 12; o++)
					g.drawImage(level1Tile, 240, o * 28, Graphics.TOP
							| Graphics.RIGHT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level1TileFlipped, o * 28, 0, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level1TileFlipped, o * 28, 320,
							Graphics.BOTTOM | Graphics.LEFT);
			} else {
				for (int o = 0; o < 12; o++)
					g.drawImage(level2Tile, 0, o * 28, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 12; o++)
					g.drawImage(level2Tile, 240, o * 28, Graphics.TOP
							| Graphics.RIGHT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level2TileFlipped, o * 28, 0, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level2TileFlipped, o * 28, 320,
							Graphics.BOTTOM | Graphics.LEFT);
			}
			drawTitle(g, "Sound");

			// Ten bars; bar i is filled when i ≤ volume / 10. For example, volume 70 fills bars 1
			// to 7. Bar i sits at X 40 + 12i, 10 px wide, and rises 5i px from baseline 200.
			for (int i = 1; i <= 10; i++) {
				if (i <= (sound.volume / 10)) {
					g.setColor(0xff0000);
					g.fillRect(40 + i * 12, 200 - i * 5, 10, i * 5);
				}
				g.setColor(0x000000);
				g.drawRect(40 + i * 12, 200 - i * 5, 10, i * 5);
			}
			g.setColor(0xffffff);
			g.setFont(boldFont);
			g.drawString("Volume (" + sound.volume + "%)", 120, 110,
					Graphics.TOP | Graphics.HCENTER);
			// Outlines the highlighted option: soundOption 0 boxes the volume bars, 1 boxes the
			// mute line.
			if (GameCanvas.soundOption == 0)
				g.drawRect(30, 140, 180, 90);
			else if (GameCanvas.soundOption == 1)
				g.drawRect(30, 240, 180, 30);

			// Music is asked to play only while sound is enabled, so muting silences this page.
			if (sound.enabled) {
				g.drawString("Mute OFF", 120, 245, Graphics.TOP
						| Graphics.HCENTER);
				sound.play(0);
			} else {
				g.drawString("Mute ON", 120, 245, Graphics.TOP
						| Graphics.HCENTER);

			}

			drawRightSoftKey(g, "BACK");
			break;

		case 6:
			sound.play(0);
			g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			backdrop.setSize(240, 320);
			backdrop.paint(g);
			if (frameCounter% 4 < 2) {
				for (int o = 0; o < 12; o++)
					g.drawImage(level1Tile, 0, o * 28, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 12; o++)
					g.drawImage(level1Tile, 240, o * 28, Graphics.TOP
							| Graphics.RIGHT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level1TileFlipped, o * 28, 0, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level1TileFlipped, o * 28, 320,
							Graphics.BOTTOM | Graphics.LEFT);
			} else {
				for (int o = 0; o < 12; o++)
					g.drawImage(level2Tile, 0, o * 28, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 12; o++)
					g.drawImage(level2Tile, 240, o * 28, Graphics.TOP
							| Graphics.RIGHT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level2TileFlipped, o * 28, 0, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level2TileFlipped, o * 28, 320,
							Graphics.BOTTOM | Graphics.LEFT);
			}
			drawTitle(g, "Top Scores");
			drawRightSoftKey(g, "BACK");
			drawScoreTable(g);

			break;

		// Lines are drawn at fixed Y 70 + 15i with slot 3; scrollY is not read here.
		case 4:
			sound.play(0);
			g.setColor(0xffffff);
			g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			backdrop.setSize(240, 320);
			backdrop.paint(g);
			if (frameCounter % 4< 2) {
				for (int o = 0; o < 12; o++)
					g.drawImage(level1Tile, 0, o * 28, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 12; o++)
					g.drawImage(level1Tile, 240, o * 28, Graphics.TOP
							| Graphics.RIGHT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level1TileFlipped, o * 28, 0, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level1TileFlipped, o * 28, 320,
							Graphics.BOTTOM | Graphics.LEFT);
			} else {
				for (int o = 0; o < 12; o++)
					g.drawImage(level2Tile, 0, o * 28, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 12; o++)
					g.drawImage(level2Tile, 240, o * 28, Graphics.TOP
							| Graphics.RIGHT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level2TileFlipped, o * 28, 0, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level2TileFlipped, o * 28, 320,
							Graphics.BOTTOM | Graphics.LEFT);
			}

			drawTitle(g, "Controls");

			for (int i = 0; i < textLines.size(); i++) {
				fonts[3]
						.drawString(g, (String) textLines.elementAt(i), 120, 70 + i * 15,
								Graphics.TOP | Graphics.HCENTER, true);
			}
			drawRightSoftKey(g, "BACK");

			break;

		case 8:
			sound.play(0);
			g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			backdrop.setSize(240, 320);
			backdrop.paint(g);
			if (frameCounter% 4 < 2) {
				for (int o = 0; o < 12; o++)
					g.drawImage(level1Tile, 0, o * 28, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 12; o++)
					g.drawImage(level1Tile, 240, o * 28, Graphics.TOP
							| Graphics.RIGHT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level1TileFlipped, o * 28, 0, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level1TileFlipped, o * 28, 320,
							Graphics.BOTTOM | Graphics.LEFT);
			} else {
				for (int o = 0; o < 12; o++)
					g.drawImage(level2Tile, 0, o * 28, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 12; o++)
					g.drawImage(level2Tile, 240, o * 28, Graphics.TOP
							| Graphics.RIGHT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level2TileFlipped, o * 28, 0, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level2TileFlipped, o * 28, 320,
							Graphics.BOTTOM | Graphics.LEFT);
			}

			drawTitle(g, "About");
			drawRightSoftKey(g, "BACK");

			// About text uses font slot 0, starting at Y 80.
			for (int i = 0; i < textLines.size(); i++) {
				fonts[0].drawString(g, (String) textLines.elementAt(i), 120,
						80 + i * 15, Graphics.TOP | Graphics.HCENTER, true);

			}
			break;

		case 9:
			sound.play(0);
			g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			backdrop.setSize(240, 320);

			backdrop.paint(g);
			if (frameCounter % 4< 2) {
				for (int o = 0; o < 12; o++)
					g.drawImage(level1Tile, 0, o * 28, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 12; o++)
					g.drawImage(level1Tile, 240, o * 28, Graphics.TOP
							| Graphics.RIGHT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level1TileFlipped, o * 28, 0, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level1TileFlipped, o * 28, 320,
							Graphics.BOTTOM | Graphics.LEFT);
			} else {
				for (int o = 0; o < 12; o++)
					g.drawImage(level2Tile, 0, o * 28, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 12; o++)
					g.drawImage(level2Tile, 240, o * 28, Graphics.TOP
							| Graphics.RIGHT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level2TileFlipped, o * 28, 0, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level2TileFlipped, o * 28, 320,
							Graphics.BOTTOM | Graphics.LEFT);
			}

			// BOTTOM anchor, so line i ends at Y 90 + 15i instead of starting there.
			for (int i = 0; i < textLines.size(); i++) {
				fonts[3].drawString(g, (String) textLines.elementAt(i), 120,
						90 + i * 15, Graphics.BOTTOM | Graphics.HCENTER, true);

			}
			drawLeftSoftKey(g, "YES");
			// Drawn directly at Y 312, not through drawRightSoftKey, which draws at 308.
			fonts[0].drawString(g, "NO", 220, 312, Graphics.BOTTOM | Graphics.RIGHT, true);

			break;

		case 11:
			sound.play(0);
			g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			backdrop.setSize(240, 320);

			backdrop.paint(g);
			if (frameCounter % 4< 2) {
				for (int o = 0; o < 12; o++)
					g.drawImage(level1Tile, 0, o * 28, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 12; o++)
					g.drawImage(level1Tile, 240, o * 28, Graphics.TOP
							| Graphics.RIGHT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level1TileFlipped, o * 28, 0, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level1TileFlipped, o * 28, 320,
							Graphics.BOTTOM | Graphics.LEFT);
			} else {
				for (int o = 0; o < 12; o++)
					g.drawImage(level2Tile, 0, o * 28, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 12; o++)
					g.drawImage(level2Tile, 240, o * 28, Graphics.TOP
							| Graphics.RIGHT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level2TileFlipped, o * 28, 0, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level2TileFlipped, o * 28, 320,
							Graphics.BOTTOM | Graphics.LEFT);
			}

			// The multi-tap window runs down only while the name is shorter than 8 characters and
			// the timer is above 0, so it stops at 0.
			if (nameBuffer.length() < 8 && nameCharTimer > 0) {
				nameCharTimer--;
			}

			g.setColor(0xffffff);
			fonts[0].drawString(g,
					"You have a new high score ...", 120, 45 + 55,
					Graphics.TOP | Graphics.HCENTER, true);
			fonts[0].drawString(g, "Enter your name", 120, 60 + 60,
					Graphics.TOP | Graphics.HCENTER, true);
			// Typed name at X 95, inside the 60x20 box drawn below at 89,144.
			fonts[0].drawString(g, nameBuffer.toString(), 95, 60 + 90, Graphics.TOP
					| Graphics.LEFT, true);
			fonts[0].drawString(g, "Press * to clear", 120, 150 + 70,
					Graphics.TOP | Graphics.HCENTER, true);
			// Resets any clip left by earlier drawing before the box and soft keys are drawn.
			g.setClip(0, 0, 240, 320);
			g.setColor(0xffffff);
			g.drawRect(89, 60 + 84, 60, 20);
			drawTitle(g, "HighScore");
			drawLeftSoftKey(g, "OK");
			drawRightSoftKey(g, "CANCEL");

			break;

		case 7:
			sound.play(0);
			g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			backdrop.setSize(240, 320);

			backdrop.paint(g);
			if (frameCounter % 4< 2) {
				for (int o = 0; o < 12; o++)
					g.drawImage(level1Tile, 0, o * 28, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 12; o++)
					g.drawImage(level1Tile, 240, o * 28, Graphics.TOP
							| Graphics.RIGHT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level1TileFlipped, o * 28, 0, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level1TileFlipped, o * 28, 320,
							Graphics.BOTTOM | Graphics.LEFT);
			} else {
				for (int o = 0; o < 12; o++)
					g.drawImage(level2Tile, 0, o * 28, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 12; o++)
					g.drawImage(level2Tile, 240, o * 28, Graphics.TOP
							| Graphics.RIGHT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level2TileFlipped, o * 28, 0, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level2TileFlipped, o * 28, 320,
							Graphics.BOTTOM | Graphics.LEFT);
			}

			drawTitle(g, "hall Of Fame");

			// Three states: before a request the info text and OK are shown; once requested the
			// page waits for the download; once parseScores sets scoreLoaded the table is shown.
			if (scoreRequested == false && scoreLoaded == false) {
				for (int i = 0; i < textLines.size(); i++) {
					fonts[3]
							.drawString(g, (String) textLines.elementAt(i), 120,
									85 + i * 15, Graphics.TOP
											| Graphics.HCENTER, true);
				}
				drawLeftSoftKey(g, "OK");
	
			} else if (scoreRequested == true && scoreLoaded == false) {
				fonts[0].drawString(g, "getting score ...", 120, 160,
						Graphics.HCENTER | Graphics.VCENTER, true);
				
				// wait a few frames before starting the download
				if (waitCounter < 5) {
					waitCounter++;
				} else {
					if (!scoreThreadStarted) {
						scoreThreadStarted = true;
						try {
							scoreThread = new ScoreLoader(0);
							scoreThread.start();
						} catch (Exception e) {
							System.out.println("Exception in in");
						}
					}
				}
			} else if (scoreRequested == true && scoreLoaded == true) {
				drawHighScores(g);
			}
			drawRightSoftKey(g,"BACK");
			break;

		case 12:
			sound.play(0);
			g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			backdrop.setSize(240, 320);

			backdrop.paint(g);
			if (frameCounter % 4< 2) {
				for (int o = 0; o < 12; o++)
					g.drawImage(level1Tile, 0, o * 28, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 12; o++)
					g.drawImage(level1Tile, 240, o * 28, Graphics.TOP
							| Graphics.RIGHT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level1TileFlipped, o * 28, 0, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level1TileFlipped, o * 28, 320,
							Graphics.BOTTOM | Graphics.LEFT);
			} else {
				for (int o = 0; o < 12; o++)
					g.drawImage(level2Tile, 0, o * 28, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 12; o++)
					g.drawImage(level2Tile, 240, o * 28, Graphics.TOP
							| Graphics.RIGHT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level2TileFlipped, o * 28, 0, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level2TileFlipped, o * 28, 320,
							Graphics.BOTTOM | Graphics.LEFT);
			}

			drawTitle(g, "WANNACOMPET");
			drawLeftSoftKey(g, "OK");
			drawRightSoftKey(g, "CANCEL");
			// Ten lines per page from Y 80, fewer than the story page because of this page's
			// layout.
			drawList(g, textLines, 10, 15, 35, 80, listSelection);
			break;

		// Shown before page 1 creates fonts and sound, so it draws with the system font and never
		// touches sound.
		case 13:
			g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			if (frameCounter % 4< 2) {
				for (int o = 0; o < 12; o++)
					g.drawImage(level1Tile, 0, o * 28, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 12; o++)
					g.drawImage(level1Tile, 240, o * 28, Graphics.TOP
							| Graphics.RIGHT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level1TileFlipped, o * 28, 0, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level1TileFlipped, o * 28, 320,
							Graphics.BOTTOM | Graphics.LEFT);
			} else {
				for (int o = 0; o < 12; o++)
					g.drawImage(level2Tile, 0, o * 28, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 12; o++)
					g.drawImage(level2Tile, 240, o * 28, Graphics.TOP
							| Graphics.RIGHT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level2TileFlipped, o * 28, 0, Graphics.TOP
							| Graphics.LEFT);
				for (int o = 0; o < 9; o++)
					g.drawImage(level2TileFlipped, o * 28, 320,
							Graphics.BOTTOM | Graphics.LEFT);
			}
			backdrop.setSize(240, 320);

			backdrop.paint(g);

			g.setFont(smallFont);
			g.setColor(0xffffff);
			g.drawString("Play With Game Sounds?", 120, 70,
					Graphics.TOP | Graphics.HCENTER);
			g.drawString("YES", 12, 310, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("NO", 228, 310, Graphics.BOTTOM | Graphics.RIGHT);

			break;

		}

	}

	// TITLE
	static final void drawTitle(Graphics g, String title) {
		// Upper-cases every title, whatever case the caller passes.
		fonts[0].drawString(g, title.toUpperCase(), 120, 20, Graphics.TOP
				| Graphics.HCENTER, true);
	}

	/**
	 * Handles one tick of input for the current page. keyPressed bits are tested by mask; a page
	 * change goes through setPage, followed by resetMenuState whenever the menu is the target.
	 */
	public final void updatePage() {

		switch (pageId) {

		// After 51 ticks (pageTimer > 50) the logo gives way to the sound question, page 13.
		case 0:
			logoAnimation.update();
			pageTimer++;
			if(pageTimer>50){setPage(13);}
			break;
		case 1:
			// resetMenuState after setPage(2) clears the selection flags so the menu accepts
			// input.
			if ((GameCanvas.keyPressed & 0x4020) != 0) {
				startSelected = false;
				transitionCounter = 0;
				setPage(2);
				resetMenuState();
			}
			pageTimer++;
			if (pageTimer > 10)
				pageTimer = 0;

			break;

		case 13:
			// setPage(1) comes before sound is touched, because page 1 creates the SoundPlayer; on
			// a first run sound is null until then. If both bits arrive in the same tick, the
			// break leaves sound off.
			if ((GameCanvas.keyPressed & 0x10000) != 0) {
				setPage(1);
				sound.enabled = false;
				break;
			}
			if ((GameCanvas.keyPressed & 0x8000) != 0) {
				setPage(1);
				sound.enabled = true;
				sound.play(0);
			}
			break;
		case 3:
			if ((GameCanvas.keyPressed & 0x10000) != 0) {
				setPage(2);
				resetMenuState();
			}
			scrollList();
			break;
		case 4:
			if ((GameCanvas.keyPressed & 0x10000) != 0) {
				setPage(2);
				resetMenuState();

			}

			scrollList();
			break;
		case 2:
			// Moving is ignored while any selection flag is set, so the cursor stays put during
			// the train animation. The index wraps: 0 with bit 0x404 becomes 7, and 7 with bit
			// 0x900 becomes 0.
			if (((GameCanvas.keyPressed & 0x404) != 0)
					&& (startSelected != true) && (storySelected != true)
					&& (controlsSelected != true) && (soundSelected != true)
					&& (topScoresSelected != true)
					&& (hallOfFameSelected != true) && (aboutSelected != true)
					&& (exitSelected != true) && (selectionMade != true)) {
				menuSelection--;
				if (menuSelection < 0) {
					menuSelection = menuItems.length - 1;
				}
			} else if (((GameCanvas.keyPressed & 0x900) != 0)
					&& (startSelected != true) && (storySelected != true)
					&& (controlsSelected != true) && (soundSelected != true)
					&& (topScoresSelected != true)
					&& (hallOfFameSelected != true) && (aboutSelected != true)
					&& (exitSelected != true) && (selectionMade != true)) {
				menuSelection++;
				if (menuSelection > (menuItems.length - 1)) {
					menuSelection = 0;
				}
			}
			// Only sets a flag; drawMenu runs the 34-frame animation and then calls setPage for
			// the chosen page.
			if (((GameCanvas.keyPressed & 0x4020) != 0)
					&& (startSelected != true) && (storySelected != true)
					&& (controlsSelected != true) && (soundSelected != true)
					&& (topScoresSelected != true)
					&& (hallOfFameSelected != true) && (aboutSelected != true)
					&& (exitSelected != true) && (selectionMade != true)) {

				switch (menuSelection) {
				case 0:
					startSelected = true;
					break;
				case 1:
					storySelected = true;
					break;
				case 2:
					controlsSelected = true;
					break;
				case 3:
					soundSelected = true;
					break;
				case 4:
					topScoresSelected = true;
					break;
				case 5:
					hallOfFameSelected = true;
					break;
				case 6:
					aboutSelected = true;
					break;
				case 7:
					exitSelected = true;
					break;
				}
			}
			break;

		case 8:
			if ((GameCanvas.keyPressed & 0x10000) != 0) {
				setPage(2);
				resetMenuState();
			}
			scrollList();
			break;

		// Volume moves in steps of 10 within 0..100. Raising it also enables sound; reaching 0
		// stops playback and disables it.
		case 5:
			// Increase volume
			if (((GameCanvas.keyPressed & 0x2040) != 0)
					&& (GameCanvas.soundOption == 0)) {
				if (sound.volume < 100) {
					sound.volume += 10;
				}
				sound.applyVolume();
				sound.enabled = true;
				sound.play(0);
		
			}
			// Decrease volume
			if (((GameCanvas.keyPressed & 0x1010) != 0)
					&& (GameCanvas.soundOption == 0)) {
				if (sound.volume > 0) {
					sound.volume -= 10;
				}
				if (sound.volume <= 0) {
					sound.stop();
					sound.enabled = false;
				}
				sound.applyVolume();
			}
			// Selector through option items
			if (((GameCanvas.keyPressed & 0x404) != 0)
					&& (GameCanvas.soundOption == 1)) {
				GameCanvas.soundOption = 0;
			}
			if (((GameCanvas.keyPressed & 0x900) != 0)
					&& (GameCanvas.soundOption == 0)) {
				GameCanvas.soundOption = 1;
			}
			// Selecting option items
			if ((GameCanvas.keyPressed & 0x4020) != 0) {

				// Confirm toggles mute only on option 1. On option 0 it re-applies the current
				// enabled state: the volume is applied and play starts or stops.
				if (GameCanvas.soundOption == 1) {
					sound.enabled = !sound.enabled;
				}
				if (sound.enabled) {
					// Play Music
					sound.applyVolume();
					sound.play(0);
				} else {
					// Stop Music
					sound.stop();
					sound.applyVolume();
				}

			}
			if ((GameCanvas.keyPressed & 0x10000) != 0) {
				setPage(2);
				resetMenuState();
			}
			break;

		case 6:
			if ((GameCanvas.keyPressed & 0x10000) != 0) {
				setPage(2);
				resetMenuState();
			}
			break;

		case 9:
			if ((GameCanvas.keyPressed & 0x10000) != 0) {
				setPage(2);
				resetMenuState();
			}
			// Before leaving, the highest level reached is stored: savedLevel 3 with the game at 5
			// becomes 5, while a game at 2 leaves it at 3.
			if ((GameCanvas.keyPressed & 0x8000) != 0) {
				if (GameCanvas.gameScreen != null) {
					if (GameCanvas.gameScreen.level >= savedLevel)
						savedLevel = GameCanvas.gameScreen.level;
					scoreStore.level = savedLevel;
				}
				canvas.exitApp();
			}
			break;

		case 11:
			// Submitting needs a non-empty name. The name goes into the store at playerPosition,
			// and the submit prompt, page 12, follows.
			if ((GameCanvas.keyPressed & 0x8000) != 0
					&& nameBuffer.length() > 0) {

				if (nameBuffer.length() > 0) {
					playerName = nameBuffer.toString();
					nameBuffer.setLength(0);
				}

				scoreStore.addScore(playerPosition, playerScore, playerName);
				setPage(12);
				System.out.println(playerName
						+ " playerPosition " + playerPosition);
			}

			if ((GameCanvas.keyPressed & 0x10000) != 0) {
				setPage(2);
				resetMenuState();
			}

			// Bit 0x80000 removes the last character, and does nothing on an empty name.
			if ((GameCanvas.keyPressed & 0x80000) != 0
					&& nameBuffer.length() > 0) {
				nameBuffer.setLength(nameBuffer.length() - 1);
			}

			// multi-tap entry: a new key or an expired timer appends, a repeated key cycles the last char
			if ((GameCanvas.keyPressed & 1) != 0) {
				// A press appends the key's first character only while the name is shorter than
				// five characters, and only when it is a different key from the last, the
				// 20-frame timer has run out or the name is empty, so there is no last character
				// to cycle. At five characters, presses change nothing.
				if (nameBuffer.length() < 5
						&& (lastKeyIndex != 0 || (lastKeyIndex == 0 && nameCharTimer == 0) || nameBuffer.length() == 0)) {
					lastKeyIndex = 0;
					charIndex = 0;
					nameBuffer.append(key0Chars[charIndex]);
				} else if (nameBuffer.length() < 5
						|| (nameBuffer.length() == 8 && nameCharTimer > 0)) {
					// A repeat press steps the last character through the key's table and wraps.
					// For key2Chars the presses give a, b, c, 2, then a again. key0Chars has one
					// entry, so its character never changes.
					if (charIndex < key0Chars.length - 1)
						charIndex++;
					else
						charIndex = 0;

					nameBuffer.setCharAt(nameBuffer.length() - 1,
							key0Chars[charIndex]);
				}
				// Every press of this key restarts the 20-frame window, whether or not the name
				// changed.
				nameCharTimer = 20;
			}

			if ((GameCanvas.keyPressed & 2) != 0) {

				if (nameBuffer.length() < 5
						&& (lastKeyIndex != 1 || (lastKeyIndex == 1 && nameCharTimer == 0) || nameBuffer.length() == 0)) {
					lastKeyIndex = 1;
					charIndex = 0;
					nameBuffer.append(key1Chars[charIndex]);
				} else if (nameBuffer.length() < 5
						|| (nameBuffer.length() == 8 && nameCharTimer > 0)) {
					if (charIndex < key1Chars.length - 1)
						charIndex++;
					else
						charIndex = 0;

					nameBuffer.setCharAt(nameBuffer.length() - 1,
							key1Chars[charIndex]);
				}
				nameCharTimer = 20;
			}

			// Same append-or-cycle rule as bit 1, using key2Chars and lastKeyIndex 2; the blocks
			// below repeat it for each key up to 9.
			if ((GameCanvas.keyPressed & 4) != 0) {
				if (nameBuffer.length() < 5
						&& (lastKeyIndex != 2 || (lastKeyIndex == 2 && nameCharTimer == 0) || nameBuffer.length() == 0)) {
					lastKeyIndex = 2;
					charIndex = 0;
					nameBuffer.append(key2Chars[charIndex]);
				} else if (nameBuffer.length() < 5
						|| (nameBuffer.length() == 8 && nameCharTimer > 0)) {
					if (charIndex < key2Chars.length - 1)
						charIndex++;
					else
						charIndex = 0;

					nameBuffer.setCharAt(nameBuffer.length() - 1,
							key2Chars[charIndex]);
				}
				nameCharTimer = 20;

			}

			if ((GameCanvas.keyPressed & 8) != 0) {
				if (nameBuffer.length() < 5
						&& (lastKeyIndex != 3 || (lastKeyIndex == 3 && nameCharTimer == 0) || nameBuffer.length() == 0)) {
					lastKeyIndex = 3;
					charIndex = 0;
					nameBuffer.append(key3Chars[charIndex]);
				} else if (nameBuffer.length() < 5
						|| (nameBuffer.length() == 8 && nameCharTimer > 0)) {
					if (charIndex < key3Chars.length - 1)
						charIndex++;
					else
						charIndex = 0;

					nameBuffer.setCharAt(nameBuffer.length() - 1,
							key3Chars[charIndex]);
				}
				nameCharTimer = 20;

			}

			if ((GameCanvas.keyPressed & 0x10) != 0) {
				if (nameBuffer.length() < 5
						&& (lastKeyIndex != 4 || (lastKeyIndex == 4 && nameCharTimer == 0) || nameBuffer.length() == 0)) {
					lastKeyIndex = 4;
					charIndex = 0;
					nameBuffer.append(key4Chars[charIndex]);
				} else if (nameBuffer.length() < 5
						|| (nameBuffer.length() == 8 && nameCharTimer > 0)) {
					if (charIndex < key4Chars.length - 1)
						charIndex++;
					else
						charIndex = 0;

					nameBuffer.setCharAt(nameBuffer.length() - 1,
							key4Chars[charIndex]);
				}
				nameCharTimer = 20;
			}

			if ((GameCanvas.keyPressed & 0x20) != 0) {
				if (nameBuffer.length() < 5
						&& (lastKeyIndex != 5 || (lastKeyIndex == 5 && nameCharTimer == 0) || nameBuffer.length() == 0)) {
					lastKeyIndex = 5;
					charIndex = 0;
					nameBuffer.append(key5Chars[charIndex]);
				} else if (nameBuffer.length() < 5
						|| (nameBuffer.length() == 8 && nameCharTimer > 0)) {
					if (charIndex < key5Chars.length - 1)
						charIndex++;
					else
						charIndex = 0;

					nameBuffer.setCharAt(nameBuffer.length() - 1,
							key5Chars[charIndex]);
				}
				nameCharTimer = 20;
			}

			if ((GameCanvas.keyPressed & 0x40) != 0) {
				if (nameBuffer.length() < 5
						&& (lastKeyIndex != 6 || (lastKeyIndex == 6 && nameCharTimer == 0) || nameBuffer.length() == 0)) {
					lastKeyIndex = 6;
					charIndex = 0;
					nameBuffer.append(key6Chars[charIndex]);
				} else if (nameBuffer.length() < 5
						|| (nameBuffer.length() == 8 && nameCharTimer > 0)) {
					if (charIndex < key6Chars.length - 1)
						charIndex++;
					else
						charIndex = 0;

					nameBuffer.setCharAt(nameBuffer.length() - 1,
							key6Chars[charIndex]);
				}
				nameCharTimer = 20;

			}

			if ((GameCanvas.keyPressed & 0x80) != 0) {
				if (nameBuffer.length() < 5
						&& (lastKeyIndex != 7 || (lastKeyIndex == 7 && nameCharTimer == 0) || nameBuffer.length() == 0)) {
					lastKeyIndex = 7;
					charIndex = 0;
					nameBuffer.append(key7Chars[charIndex]);
				} else if (nameBuffer.length() < 5
						|| (nameBuffer.length() == 8 && nameCharTimer > 0)) {
					if (charIndex < key7Chars.length - 1)
						charIndex++;
					else
						charIndex = 0;

					nameBuffer.setCharAt(nameBuffer.length() - 1,
							key7Chars[charIndex]);
				}
				nameCharTimer = 20;

			}

			if ((GameCanvas.keyPressed & 0x100) != 0) {

				if (nameBuffer.length() < 5
						&& (lastKeyIndex != 8 || (lastKeyIndex == 8 && nameCharTimer == 0) || nameBuffer.length() == 0)) {
					lastKeyIndex = 8;
					charIndex = 0;
					nameBuffer.append(key8Chars[charIndex]);
				} else if (nameBuffer.length() < 5
						|| (nameBuffer.length() == 8 && nameCharTimer > 0)) {
					if (charIndex < key8Chars.length - 1)
						charIndex++;
					else
						charIndex = 0;

					nameBuffer.setCharAt(nameBuffer.length() - 1,
							key8Chars[charIndex]);
				}
				nameCharTimer = 20;
			}

			if ((GameCanvas.keyPressed & 0x200) != 0) {
				if (nameBuffer.length() < 5
						&& (lastKeyIndex != 9 || (lastKeyIndex == 9 && nameCharTimer == 0) || nameBuffer.length() == 0)) {
					lastKeyIndex = 9;
					charIndex = 0;
					nameBuffer.append(key9Chars[charIndex]);
				} else if (nameBuffer.length() < 5
						|| (nameBuffer.length() == 8 && nameCharTimer > 0)) {
					if (charIndex < key9Chars.length - 1)
						charIndex++;
					else
						charIndex = 0;

					nameBuffer.setCharAt(nameBuffer.length() - 1,
							key9Chars[charIndex]);
				}
				nameCharTimer = 20;
			}

			break;

		case 7:
			// Confirm starts a request only once; paintPage then counts the wait and starts the
			// loader.
			if ((GameCanvas.keyPressed & 0x8000) != 0 && !scoreRequested) {
				scoreRequested = true;
			}
			// Leaving cancels the loader and clears waitCounter and all three request flags, so
			// the next visit starts from the info text again.
			if ((GameCanvas.keyPressed & 0x10000) != 0) {
				ScoreLoader.cancel();
				scoreThread = null;
				waitCounter = 0;
				scoreLoaded = false;
				scoreThreadStarted = false;
				scoreRequested = false;
				setPage(2);
				resetMenuState();
			}
			break;

		case 12:
			// The finally block returns to the menu whether or not the loader starts, so a failed
			// start is only printed.
			if ((GameCanvas.keyPressed & 0x8000) != 0) {

				try {
					scoreThread = new ScoreLoader(1);
					scoreThread.start();
				} catch (Exception ex) {
					System.out
							.println("error in connection "
									+ ex);
				} finally {
					setPage(2);
					resetMenuState();
				}
			}

			if ((GameCanvas.keyPressed & 0x10000) != 0) {
				setPage(2);
				resetMenuState();
			}
			scrollList();
			break;
		}

	}

	// VERTICAL FRAME-WISE LIST
	public static final void drawList(Graphics g, Vector list,
			int noOfElementsOnPage, int lineHeight, int startingX,
			int startingOffsetY, int listSel) {
		// Index of the last page. For example, 23 lines at 20 per page gives (23 − 1) / 20 = 1, so
		// pages 0 and 1.
		int pageCount = (list.size() - 1) / noOfElementsOnPage;
		int offset = listSel * noOfElementsOnPage;
		listY = startingOffsetY;
		g.setColor(0xffffff);
		g.setFont(smallFont);
		if (offset + noOfElementsOnPage < list.size()) {
			for (int i = offset; i < offset + noOfElementsOnPage; i++) {
				fonts[3].drawString(g, (String) list.elementAt(i),
						120, (listY), Graphics.TOP
								| Graphics.HCENTER, true);
				listY += lineHeight;

			}

		} else {
			for (int i = offset; i < list.size(); i++) {
				fonts[3].drawString(g, (String) list.elementAt(i),
						120, (listY), Graphics.TOP
								| Graphics.HCENTER, true);
				listY += lineHeight;

			}

		}
		// With more than one page, a down arrow shows on every page before the last and an up
		// arrow on the last. The choice is made from the listSelection field.
		if (pageCount != 0)
			if (listSelection >= 0 && listSelection < pageCount)
				g.drawImage(scrollDownArrow, 120, 291,
						Graphics.TOP | Graphics.HCENTER);
			else
				g.drawImage(scrollUpArrow, 120, 55,
						Graphics.TOP | Graphics.HCENTER);

	}

	/**
	 * Splits text into lines for drawing. Width is measured with smallFont, not with the bitmap
	 * font the pages draw with. A line is kept under maxPixelWidth - 10 px, so under 200 px for
	 * 210. A '^' ends the current line, and "^^" gives an empty line.
	 */
	public static final Vector wrapText(String text, int maxPixelWidth) {
		Vector lines = new Vector(0);
		int textLength = text.length();
		int textPointer = 0;
		StringBuffer currLine = new StringBuffer();
		StringBuffer currWord = new StringBuffer();
		// Characters build up in currWord until a space ends the word. The word, with its trailing
		// space, then joins the line if the combined width stays under the limit.
		while (textPointer < textLength) {
			char ch = text.charAt(textPointer++);
			// A '^' flushes only currLine. A word not yet ended by a space stays in currWord and
			// begins the next line, so the texts put a space before each '^' to keep the word on
			// the earlier line.
			if (ch == '^') {
				lines.addElement(currLine.toString());
				currLine.delete(0, currLine.length());
				continue;
			} else if (ch == ' ') {
				currWord.append(ch);
				if ((smallFont.stringWidth(currLine.toString()
						+ currWord.toString())) < (maxPixelWidth - 10)) {
					currLine.append(currWord);
					currWord.delete(0, currWord.length());
					continue;
				} else {
					// When the word does not fit, the line is emitted and the word starts the next
					// one. A first word wider than the limit therefore produces an empty line
					// before it.
					lines.addElement(currLine.toString());
					currLine.delete(0, currLine.length());
					currLine.append(currWord);
					currWord.delete(0, currWord.length());
					continue;
				}
			} else {
				currWord.append(ch);
				continue;
			}
		}

		// The last word has no space after it and is placed here. currWord must be non-empty at
		// this point, or charAt(0) throws; that would happen with a text ending in a space or '^'.
		if ((smallFont.stringWidth(currLine.toString() + currWord.toString())) < (maxPixelWidth - 10)) {
			if (currWord.charAt(0) == '^') {
				currWord.deleteCharAt(0);
			}
			currLine.append(currWord);
			lines.addElement(currLine.toString());
		} else {
			if (currWord.charAt(0) == '^') {
				currWord.deleteCharAt(0);
			}
			// The final word does not fit, so it goes on a line of its own after the current line.
			lines.addElement(currLine.toString());
			lines.addElement(currWord.toString());
		}
		return lines;
	}

	/**
	 * 15 px per line. For example, 23 lines give contentHeight 345, and a 180 px view leaves
	 * maxScroll 165. Text shorter than the view gives a negative maxScroll.
	 */
	protected static final void setScrollLimits(Vector list, int h) {
		viewHeight = h;
		contentHeight = list.size() * 15;
		maxScroll = contentHeight - viewHeight;
		scrollY = 0;
	}

	protected static final void scrollList() {
		// Both tests for the same mask fire together, so a held key moves 6 px per tick: bit 0x900
		// scrolls toward −maxScroll and bit 0x404 toward 0.
		if ((GameCanvas.keyHeld & 0x900) != 0)
			scrollY -= 2;
		if ((GameCanvas.keyHeld & 0x900) != 0)
			scrollY -= 4;
		if ((GameCanvas.keyHeld & 0x404) != 0)
			scrollY += 2;
		if ((GameCanvas.keyHeld & 0x404) != 0)
			scrollY += 4;
		// Clamp within bounds
		if (scrollY > 0)
			scrollY = 0;
		// When maxScroll is negative, this clamp runs after the first and scrollY ends at
		// −maxScroll, a positive value.
		if (scrollY < -maxScroll)
			scrollY = -maxScroll;

	}

	// MENU DRAWING
	public final void drawMenu(Graphics g, String menu[]) {
		menuFrame++;
		// The menu array passed in is menuItems itself, so the new first label stays in place
		// after this call.
		if (GameCanvas.gameInProgress) {
			if (GameScreen.gameOver)
				menu[0] = "PLAY AGAIN";
			else
				menu[0] = "RESUME";
		}
		g.setColor(0xffffff);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
		backdrop.setSize(240, 320);
		backdrop.paint(g);
		// Shifts every row up 12 px; the translate at the end undoes it before the border is
		// drawn.
		g.translate(0, -12);
		for (int a = 0; a < menu.length; a++) {
			// Only the selected row draws the train, the smoke and the sliding label; every other
			// row draws a container and a fixed label.
			if (a == menuSelection) {
				// the train drives off to the left before the chosen page opens
				if (startSelected) {
					selectionMade = true;
					if ((transitionCounter > 12) && (transitionCounter < 34)) {
						cursorX -= 15;
						labelX -= 15;
					} else if (transitionCounter >= 34) {
						// Start does not reset transitionCounter; resetMenuState does that when
						// the menu is entered again.
						GameCanvas.gameStartTimer = 190;
						// menu[0] holds the literal assigned at the top of this method, so this
						// reference comparison matches "RESUME".
						if(menu[0]=="RESUME")sound.stop();
						setPage(10);
						smokeCounter = 0;
					}
					transitionCounter++;
				}

				// Same timing as start, but the counter is cleared before the sound page opens;
				// the branches below follow the same pattern for their pages.
				if (soundSelected) {
					selectionMade = true;
					if ((transitionCounter > 12) && (transitionCounter < 34)) {
						cursorX -= 15;
						labelX -= 15;
					} else if (transitionCounter >= 34) {
						transitionCounter = 0;
						smokeCounter = 0;
						setPage(5);
						smokeCounter = 0;
					}
					transitionCounter++;
				}

				if (controlsSelected) {
					selectionMade = true;
					if ((transitionCounter > 12) && (transitionCounter < 34)) {
						cursorX -= 15;
						labelX -= 15;
					} else if (transitionCounter >= 34) {
						transitionCounter = 0;
						setPage(4);
						smokeCounter = 0;
					}
					transitionCounter++;
				}

				if (topScoresSelected) {
					selectionMade = true;
					if ((transitionCounter > 12) && (transitionCounter < 34)) {
						cursorX -= 15;
						labelX -= 15;
					} else if (transitionCounter >= 34) {
						transitionCounter = 0;
						setPage(6);
						smokeCounter = 0;
					}
					transitionCounter++;
				}
				

				if (storySelected) {
					selectionMade = true;
					if ((transitionCounter > 12) && (transitionCounter < 34)) {
						cursorX -= 15;
						labelX -= 15;
					} else if (transitionCounter >= 34) {
						transitionCounter = 0;
						setPage(3);
						smokeCounter = 0;
					}
					transitionCounter++;
				}
				if (hallOfFameSelected) {
					selectionMade = true;
					if ((transitionCounter > 12) && (transitionCounter < 34)) {
						cursorX -= 15;
						labelX -= 15;
					} else if (transitionCounter >= 34) {
						transitionCounter = 0;
						setPage(7);
						smokeCounter = 0;
					}
					transitionCounter++;
				}

				if (aboutSelected) {
					selectionMade = true;
					if ((transitionCounter > 12) && (transitionCounter < 34)) {
						cursorX -= 15;
						labelX -= 15;
					} else if (transitionCounter >= 34) {
						transitionCounter = 0;
						setPage(8);
						smokeCounter = 0;
					}
					transitionCounter++;
				}
				if (exitSelected) {
					selectionMade = true;
					if ((transitionCounter > 12) && (transitionCounter < 34)) {
						cursorX -= 15;
						labelX -= 15;
					} else if (transitionCounter >= 34) {
						transitionCounter = 0;
						setPage(9);
						smokeCounter = 0;
					}
					transitionCounter++;
				}

				// Six-frame cycle: frames 0 to 4 draw smokeFrame1 to smokeFrame5, each 2 px
				// further right and a little higher, and frame 5 draws no smoke.
				if (menuFrame % 6< 1) {
					g.drawImage(smokeFrame1, cursorX + 18 - 10, 35 + (a * 32),
							Graphics.TOP | Graphics.LEFT);
				} else if (menuFrame % 6< 2) {
					g.drawImage(smokeFrame2, cursorX + 18 + 2 - 10, 33 + (a * 32),
							Graphics.TOP | Graphics.LEFT);
				} else if (menuFrame% 6 < 3) {
					g.drawImage(smokeFrame3, cursorX + 18 + 4 - 10, 30 + (a * 32),
							Graphics.TOP | Graphics.LEFT);
				} else if (menuFrame % 6 < 4) {
					g.drawImage(smokeFrame4, cursorX + 18 + 6 - 10, 28 + (a * 32),
							Graphics.TOP | Graphics.LEFT);
				} else if (menuFrame % 6 < 5) {
					g.drawImage(smokeFrame5, cursorX + 18 + 8 - 10, 25 + (a * 32),
							Graphics.TOP | Graphics.LEFT);
				}

				// Drawn after the chimney smoke so the train sits on top of it; it moves with
				// cursorX.
				g.drawImage(roadTrainImage, cursorX + 6 - 10, 39 + (a * 32),
						Graphics.TOP | Graphics.LEFT);

				// After a selection: two bursts of three puffs at smokeX over counts 2 to 13,
				// nothing over 14 to 16, then puffs 54 px and then 104 px to the left over counts
				// 17 to 28.
				if (selectionMade) {
					smokeCounter++;
					if ((smokeCounter >= 2) && (smokeCounter <= 3)) {
						g.drawImage(smokeFrames[0], smokeX, 62 + (a * 32),
								Graphics.TOP | Graphics.LEFT);
					}
					if ((smokeCounter >= 4) && (smokeCounter <= 5)) {
						g.drawImage(smokeFrames[1], smokeX + 2, 60 + (a * 32),
								Graphics.TOP | Graphics.LEFT);
					}
					if ((smokeCounter >= 6) && (smokeCounter <= 7)) {
						g.drawImage(smokeFrames[2], smokeX, 58 + (a * 32),
								Graphics.TOP | Graphics.LEFT);
					}
					if ((smokeCounter >= 8) && (smokeCounter <= 9)) {
						g.drawImage(smokeFrames[0], smokeX, 62 + (a * 32),
								Graphics.TOP | Graphics.LEFT);
					}
					if ((smokeCounter >= 10) && (smokeCounter <= 11)) {
						g.drawImage(smokeFrames[1], smokeX + 2, 60 + (a * 32),
								Graphics.TOP | Graphics.LEFT);
					}
					if ((smokeCounter >= 12) && (smokeCounter <= 13)) {
						g.drawImage(smokeFrames[2], smokeX, 58 + (a * 32),
								Graphics.TOP | Graphics.LEFT);
					}
					if ((smokeCounter >= 17) && (smokeCounter <= 18)) {
						g.drawImage(smokeFrames[0], smokeX - 54, 62 + (a * 32),
								Graphics.TOP | Graphics.LEFT);
					}
					if ((smokeCounter >= 19) && (smokeCounter <= 20)) {
						g.drawImage(smokeFrames[1], smokeX - 54, 60 + (a * 32),
								Graphics.TOP | Graphics.LEFT);
					}
					if ((smokeCounter >= 21) && (smokeCounter <= 22)) {
						g.drawImage(smokeFrames[3], smokeX - 54, 58 + (a * 32),
								Graphics.TOP | Graphics.LEFT);
					}
					if ((smokeCounter >= 23) && (smokeCounter <= 24)) {
						g.drawImage(smokeFrames[0], smokeX - 104, 62 + (a * 32),
								Graphics.TOP | Graphics.LEFT);
					}
					if ((smokeCounter >= 25) && (smokeCounter <= 26)) {
						g.drawImage(smokeFrames[1], smokeX - 104, 60 + (a * 32),
								Graphics.TOP | Graphics.LEFT);
					}
					if ((smokeCounter >= 27) && (smokeCounter <= 28)) {
						g.drawImage(smokeFrames[3], smokeX - 104, 58 + (a * 32),
								Graphics.TOP | Graphics.LEFT);
					}
				}
				if (cursorX < -400) {
					cursorX = 47;
				}

				g.setFont(boldFont);
				// Uses labelX, so the selected label slides left with the train.
				fonts[0].drawString(g, menu[a], labelX, 50 + (a * 32),
						Graphics.TOP | Graphics.HCENTER, true);
				if (labelX < -400) {
					System.out.println("  i m in 400 state");
					labelX = 120;
				}

			} else {
				g.setFont(smallFont);
				// Unselected rows sit 9 px lower than the selected label, on a container image at
				// X 70.
				g.drawImage(containerImage, 70, 40 + (a * 32),
						Graphics.TOP | Graphics.LEFT);
				fonts[0].drawString(g, menu[a], 120, 49 + (a * 32),
						Graphics.TOP | Graphics.HCENTER, true);

			}
		}
		// The border is drawn last, without the −12 shift, so it covers menu items that reach the
		// screen edges.
		g.translate(0, 12);
		g.setClip(0, 0, 240, 320);
		if (frameCounter % 4< 2) {
			for (int o = 0; o < 12; o++)
				g.drawImage(level1Tile, 0, o * 28, Graphics.TOP
						| Graphics.LEFT);
			for (int o = 0; o < 12; o++)
				g.drawImage(level1Tile, 240, o * 28, Graphics.TOP
						| Graphics.RIGHT);
			for (int o = 0; o < 9; o++)
				g.drawImage(level1TileFlipped, o * 28, 0, Graphics.TOP
						| Graphics.LEFT);
			for (int o = 0; o < 9; o++)
				g.drawImage(level1TileFlipped, o * 28, 320,
						Graphics.BOTTOM | Graphics.LEFT);
		} else {
			for (int o = 0; o < 12; o++)
				g.drawImage(level2Tile, 0, o * 28, Graphics.TOP
						| Graphics.LEFT);
			for (int o = 0; o < 12; o++)
				g.drawImage(level2Tile, 240, o * 28, Graphics.TOP
						| Graphics.RIGHT);
			for (int o = 0; o < 9; o++)
				g.drawImage(level2TileFlipped, o * 28, 0, Graphics.TOP
						| Graphics.LEFT);
			for (int o = 0; o < 9; o++)
				g.drawImage(level2TileFlipped, o * 28, 320,
						Graphics.BOTTOM | Graphics.LEFT);
		}

	}

	/**
	 * Left soft key label, left-anchored at 20 with its bottom at Y 308; drawRightSoftKey mirrors
	 * it right-anchored at 220.
	 */
	public static final void drawLeftSoftKey(Graphics g, String text) {
		g.setColor(0xffffff);
		fonts[0].drawString(g, text, 20, 308, Graphics.BOTTOM | Graphics.LEFT,
				true);
	}

	public static final void drawRightSoftKey(Graphics g, String text) {
		g.setColor(0xffffff);
		fonts[0].drawString(g, text, 220, 308, Graphics.BOTTOM | Graphics.RIGHT,
				true);
	}

	/**
	 * Draws the local table from scoreStore: names at X 90 and scores at X 150, one row every 20
	 * px from Y 100, for as many rows as scoreStore.names holds.
	 */
	static final void drawScoreTable(Graphics g) {
		fonts[0].drawString(g, "NAME", 90, 80, Graphics.TOP
				| Graphics.HCENTER, true);
		fonts[0].drawString(g, "SCORE", 150, 80, Graphics.TOP
				| Graphics.HCENTER, true);

		for (int a = 0; a < scoreStore.names.length; a++) {
			fonts[0].drawString(g, scoreStore.names[a], 90,
					100 + (a * 20), Graphics.TOP | Graphics.HCENTER, true);
			fonts[0].drawString(g, "" + scoreStore.scores[a], 150,
					100 + (a * 20), Graphics.TOP | Graphics.HCENTER, true);
		}
	}

	/**
	 * findPosition gives -1 when score does not make the table. The player then goes straight back
	 * to the menu; otherwise name entry opens.
	 */
	protected final void checkHighScore(int score) {
		playerScore = score;
		// Cleared so an earlier player's name is not reused if name entry is cancelled.
		playerName = "";
		playerPosition = scoreStore.findPosition(score);
		if (playerPosition != -1) {
			setPage(11);
		} else {
			// A score that does not qualify puts the cursor back on the first menu item.
			menuSelection = 0;
			setPage(2);
			resetMenuState();
		}
	}

	/**
	 * Draws the online table from parseScores: up to ten rows, 15 px apart from Y 90, each
	 * numbered from 1.
	 */
	public static final void drawHighScores(Graphics g) {
		fonts[0].drawString(g, "No.", 15, 70, Graphics.TOP | Graphics.LEFT,
				true);
		fonts[0].drawString(g, "Name", 50, 70, Graphics.TOP | Graphics.LEFT, true);
		fonts[0].drawString(g, "Score", 120, 70, Graphics.TOP | Graphics.LEFT, true);

		for (int i = 0; i < scoreNames.length; i++) {
			if (scoreNames[i] != null && scoreValues[i] != null) {
				fonts[0].drawString(g, "" + (i + 1) + ".", 15, 90 + i * 15,
						Graphics.TOP | Graphics.LEFT, true);
				fonts[0].drawString(g, scoreNames[i], 50, 90 + i * 15,
						Graphics.TOP | Graphics.LEFT, true);
				fonts[0]
						.drawString(g, scoreValues[i], 120, 90 + i * 15, Graphics.TOP
								| Graphics.LEFT, true);
			}
		}
	}

	// entries come as "name~~score~~name~~score..."
	static final void parseScores(String scores) {
		// Every row is reset to its placeholder, so rows the reply does not fill show "empty" and
		// "--".
		for (int i = 0; i < scoreNames.length; i++) {
			scoreNames[i] = "empty";
			scoreValues[i] = "--";
		}

		String data = scores.trim();
		int count = 0;

		// The exact reply "null~~null" means no entries, and the placeholders stay.
		if (!data.equals("null~~null")) {
			// Each pass takes the text before the first '~' as a name, skips it and the two
			// separators, then does the same for the score. For "AL~~90~~BO~~80~~", pass 1 reads
			// AL and 90 and leaves "BO~~80~~", pass 2 reads BO and 80 and leaves "". Every score
			// needs its trailing "~~", and at most ten pairs fit the arrays.
			while (data.length() > 2) {
				String tmp = data.substring(0, data.indexOf('~'));

				scoreNames[count] = tmp;

				data = data.substring(tmp.length() + 2, data.length());
				tmp = data.substring(0, data.indexOf('~'));

				scoreValues[count] = tmp;

				data = data.substring(tmp.length() + 2, data.length());

				count++;
			}
		}
		// Set even when no rows were filled, which switches page 7 from its waiting text to the
		// table.
		scoreLoaded = true;
	}

	// FONT LOADING
	protected static final void loadFont(int slot, String imageName,
			byte fontImgCharWidth, byte fontImgCharHeight, byte charCodes[], byte widths[], byte heights[], int xPositions[],
			int yPositions[], byte lineSpacing, byte charSpacing, int screenWidth, int screenHeight) {
		// A slot is built only once; later calls for a filled slot are ignored, even with
		// different arguments.
		if (fonts[slot] == null) {
			fonts[slot] = new BitmapFont(
					imageName, fontImgCharWidth, fontImgCharHeight, charCodes, widths, heights, xPositions, yPositions,
					lineSpacing, charSpacing, screenWidth, screenHeight);
		}
	}

	/**
	 * Expects two big-endian shorts giving rows and columns, followed by rows × columns shorts in
	 * row order. A read error is thrown to setPage's catch.
	 */
	private static final short[][] readShortTable(String resourceName)
			throws Exception {
		// The path starts with '/', so it resolves from the resource root whichever class is used
		// to look it up.
		DataInputStream stream = new DataInputStream((new String()).getClass()
				.getResourceAsStream(resourceName));
		short rowCount = stream.readShort();
		short colCount = stream.readShort();
		short[][] table = new short[rowCount][colCount];
		for (int j = 0; j < rowCount; j++) {
			for (int k = 0; k < colCount; k++)
				table[j][k] = stream.readShort();
		}
		stream.close();

		return table;
	}

	/**
	 * Clears the selection flags, transition counter and train and label positions. updatePage
	 * ignores menu keys while any flag is set, so every return to page 2 must call this.
	 */
	protected static final void resetMenuState() {
		exitSelected = false;
		aboutSelected = false;
		hallOfFameSelected = false;
		topScoresSelected = false;
		soundSelected = false;
		controlsSelected = false;
		storySelected = false;
		startSelected = false;
		transitionCounter = 0;
		labelX = 120;
		cursorX = 47;
		selectionMade = false;

	}

	/**
	 * One flag per menu item, set by updatePage on confirm and acted on by drawMenu; selectionMade
	 * is set by drawMenu once a transition begins.
	 */
	protected static boolean startSelected;
	protected static boolean storySelected;
	protected static boolean controlsSelected;
	protected static boolean soundSelected;
	protected static boolean topScoresSelected;
	protected static boolean hallOfFameSelected;
	protected static boolean aboutSelected;
	protected static boolean exitSelected;
	protected static boolean selectionMade;

	/**
	 * Hall-of-fame request state: requested on confirm, thread started after the wait, loaded when
	 * parseScores finishes.
	 */
	protected static boolean scoreRequested;
	protected static boolean scoreThreadStarted;
	protected static boolean scoreLoaded;

	// MUSIC PLAYING LOGIC
	static String currentMusic = "";

	protected static final void playMusic(String url, String mime) {
		// If the given music is not already playing
		if (!currentMusic.equals(url)) {
			// Plays on player 0 only when the file differs from the last one played, so asking for
			// the same music again does not restart it.
			sound.playFile(0, url, mime);
		
			// Remember played music URL
			currentMusic = url;
	
		}
	}

	// EFFECT PLAYING LOGIC
	protected static final void playEffect(String url, String mime) {
		// If the given music is not already playing
		if (!currentMusic.equals(url)) {
			// Shares currentMusic with playMusic. After playEffect("/Crash.amr"), a later start of
			// the game does not replay it until some other file has been played.
			sound.playFile(0, url, mime);
			
			// Remember played music URL
			currentMusic = url;
	
		}
	}

	// SOUND LEVEL LOGIC
	protected static final void setVolume(int player, int volume) {
		// Always targets player 0, whatever player value the caller passes.
		sound.setVolume(0, volume);
	}

	protected static final void stopMusic(int player) {
		sound.play(0);
	}
}
