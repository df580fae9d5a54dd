/*
 * Runs the train game as a set of numbered screens. updateState advances the current screen once
 * per call from the GameCanvas key mask, and paint draws the same screen. setState switches
 * screens and prepares each screen's text. During play (state 3) the train is the cars Vector with
 * the head at index 0: on each tick the wagons copy the car ahead, the head advances, and the head
 * is tested against the goal trailer, the wagons and the trackGrid tile map. loadLevel must place
 * the train, goal, speed and bonus thresholds, and loadMap must fill trackGrid, before play,
 * drawTrack or findFreeSpawn use them.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main gameplay controller handling screens, state transitions and rendering.
 */
final class GameScreen {
    /**
     * Level being chosen or played, from 1 to 15. Level selection wraps it within
     * 1..MenuScreen.savedLevel. Finishing a level raises it before the scoreboard opens, which is
     * why the scoreboard shows level - 1.
     */
    protected int level = 1;

    // Current screen
    protected int state;

    // Counter of things being loaded...
    protected int loadingCounter;

    // Menu selection
    protected int menuIndex;

    // Current score
    protected int score;

    static {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    // Pre-calculated font
    public static final Font gameFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    /**
     * Set when a new game is chosen from the pause menu or confirmed on the game-over screen.
     * State 0 then reopens level selection once loading has counted far enough, and clears the
     * flag. While it is set, the pause menu ignores further choices and cursor moves.
     */
    protected static boolean restartPending;

    // Available menu items
    private static String[] menuLabels = { "RESUME", "NEW GAME", "MAIN MENU" };
    GameCanvas owner;
    Image lockImage;
    /**
     * The train, with the head at index 0 and the wagons behind it in order. loadLevel rebuilds it
     * as three cars. Each pickup appends one wagon behind the tail unless the level has just been
     * completed. Movement, collision and drawing all treat element 0 as the head.
     */
    Vector cars = new Vector();
    /**
     * Sprite images shared as statics and loaded in groups by state 0 of updateState. Each stays
     * null until its loading step has run without an exception.
     */
    static Image headUp;
    static Image headDown;
    static Image headRight;
    static Image headLeft;
    static Image boggi;
    static Image boggiRight;
    static Image boggiGreen;
    static Image boggiGreen1;
    static Image headRgt;
    static Image headDwnLft;
    static Image headLft;
    static Image headDwnRgt;
    static Image boggiRightTurn;
    static Image boggiLeft;
    static Image boggiDwnRight;
    static Image boggiDwnLeft;
    static Image boggi1;
    static Image boggi2;
    static Image boggiRight1;
    static Image boggiLeft1;
    static Image boggiDwnRight1;
    static Image boggiDwnLeft1;
    /**
     * Per-level background. loadLevel loads it only while it is null, so level selection and the
     * intro confirm set it to null to force the picture for the new level.
     */
    Image background;
    Image panel;
    Image scoreText;
    Image shadow;
    /**
     * Wagon-follow steps since the last turn. Every accepted turn sets it to 0 and each wagon
     * shift adds one. All turn keys need at least 1, so the train cannot turn twice before its
     * wagons have followed once.
     */
    long moveCounter;
    /**
     * Car.direction as it was just before the last turn. placeExplosion uses it to place the blast
     * on a corner sprite, and loadLevel clears it to 0.
     */
    static byte lastDirection;
    /**
     * Countdown in ticks, set to 12 on every level start, resume and crash restart. While it is
     * above 0, the train neither turns, moves, scores nor collides.
     */
    byte inputDelay = 12;
    /**
     * Tile sheet from which drawTrack cuts 16 by 16 cells. It is read as gridCols cells per row.
     */
    Image trackTile;
    /**
     * Wrapped lines of the current screen's message. setState replaces them for states 0, 2, 7 and
     * 8, and paint draws them in 15 px rows.
     */
    Vector textLines;
    /**
     * Two 16-entry dot masks for the streak drawn behind a long straight run. drawStreaks draws a
     * shadow dot for each 0 entry: pattern B on the lane 4 px in and pattern A on the lane 10 px
     * in. Both arrays are indexed with smokePatternB's bounds, so their lengths must stay equal.
     */
    byte[] smokePatternA = { 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 1, 0, 1, 0, 1 };
    byte[] smokePatternB = { 0, 1, 0, 0, 0, 1, 1, 0, 0, 1, 0, 0, 0, 1, 0, 1 };
    /**
     * First pattern entry still drawn. Once smokeTimer reaches 4, drawStreaks raises it by 4 per
     * frame, and reaching the pattern length of 16 ends the streak.
     */
    byte smokeIndex;
    /**
     * Anchor pixel of the streak, taken from the second-to-last car when the streak starts. It is
     * shifted 16 px in x for pathType 1 and 16 px in y for pathType 2.
     */
    int smokeStartX;
    int smokeStartY;
    /**
     * Frames the streak has been painted, counted by paint up to 4. The streak starts shrinking
     * only after that.
     */
    byte smokeTimer;
    /**
     * Ticks since the last streak ended. A new streak may start once this reaches 20. An attempt
     * that finds the rear cars unaligned sets it to 15, so the next attempt comes 5 ticks later.
     */
    byte straightRun;
    boolean smokeActive;
    /**
     * Either +1 or -1: the sign of the 2 px step between streak dots along the streak's axis.
     */
    byte smokeDir;
    /**
     * The shared straight pathType of the two rear cars when the streak began. Values 0 and 2 lay
     * the dots along y; values 1 and 3 lay them along x.
     */
    byte smokeOrient;
    /**
     * Top-left pixel of the trailer to collect. It is always a multiple of 16: loadLevel sets a
     * fixed start and findFreeSpawn picks every later one. The head scores only when its position
     * equals it exactly.
     */
    int goalX;
    int goalY;
    /**
     * Plain pickups counted toward the red trailer. When the count equals redBogieGoal, the red
     * trailer activates and the count restarts; a golden pickup also resets it.
     */
    byte redProgress;
    /**
     * Ticks the red trailer has been offered so far, compared with redBogieWindow every play tick.
     */
    byte redTimer;
    /**
     * These initial values are replaced by loadLevel. The usual settings are 6 pickups and a
     * 25-tick window; levels 13 and 14 need 5 pickups, and level 14 widens the window to 35 ticks.
     */
    byte redBogieGoal = 6;
    byte redBogieWindow = 25;
    Image boggiRed;
    Image boggiGolden;
    Image boggiRed1;
    Image boggiGolden1;
    /**
     * Pickups counted toward the golden trailer. On levels 3 to 15, both plain and red pickups add
     * one, and reaching goldenBogieGoal activates the golden trailer.
     */
    byte goldenProgress;
    byte goldenTimer;
    boolean goldenBogieActive;
    /**
     * Like the red values, these are overwritten by loadLevel. The usual settings are 13 pickups
     * and 30 ticks; levels 13 and 14 need 11 pickups, and level 14 allows 45 ticks.
     */
    byte goldenBogieGoal = 17;
    byte goldenBogieWindow = 20;
    /**
     * Size of trackGrid, set by loadMap to 18 rows by 15 columns of 16 px tiles. That covers the
     * screen below the 32 px panel: 15 × 16 = 240 wide and 32 + 18 × 16 = 320 tall.
     */
    byte gridRows;
    byte gridCols;
    /**
     * Map tiles indexed [row][column]. A value of 0 or more is both a drawn tile and an obstacle;
     * a negative value is open ground. A screen y maps to grid row (y - 32) >> 4, and a screen x
     * maps to column x >> 4.
     */
    int[][] trackGrid;
    Image blastImage;
    /**
     * Top-left of the blast drawing, set by placeExplosion from the head position and its sprite.
     */
    int explosionX;
    int explosionY;
    /**
     * Crash animation step, advanced once per play tick while exploding. Frames 0 and 1 draw the
     * blast strip, frames 2 to 5 draw the crash image, and the level restarts on the tick after
     * frame 5.
     */
    byte explosionFrame;
    /**
     * Set on any crash. While it is set, turns, movement, scoring, bonus timers and further
     * collision tests are held.
     */
    static boolean exploding;
    Image levelScreen;
    Image crashImage;
    /**
     * Lives for the current level: 3, or 1 on level 15. Each crash takes one, and finishing a
     * level banks 100 points per remaining life.
     */
    byte lives = 3;
    /**
     * Set when the score target is reached. It stops new wagons and the collision tests until the
     * intro screen clears it.
     */
    boolean levelComplete;
    /**
     * Sum over finished levels of score plus 100 per remaining life. The end screens add it to
     * score before the high-score check.
     */
    int totalScore;
    /**
     * Score needed to finish the level: 100 at level 1 and 200 at level 2, then 50 more per level
     * up to 800 at level 14. Level 15 has no target that is drawn or checked.
     */
    int targetScore;
    /**
     * Its parity picks which of the two red or golden images is drawn. It counts up once per
     * painted frame, so the two images alternate.
     */
    byte flickerCounter;
    boolean redBogieActive;
    /**
     * Strip of 23 by 67 px bonus-label frames, drawn by drawBonusMeter.
     */
    Image collectPoints;
    /**
     * Spot where the bonus was earned. It is copied from the goal before findFreeSpawn moves the
     * goal away.
     */
    int bonusX;
    int bonusY;
    /**
     * Cycles 0 to 3 on each painted frame of level selection, nudging the second arrow to the
     * right.
     */
    byte arrowFrame;
    /**
     * Ticks counted after the level finished. Once it exceeds 7, the next map loads and the
     * scoreboard opens.
     */
    byte completeTimer;
    /**
     * Set together with levelComplete when the target is reached, and cleared when the scoreboard
     * opens. While it is set, the train stands still and no goal trailer is drawn.
     */
    boolean levelFinished;
    /**
     * When set, paint draws the RESUME overlay over play; confirming in state 21 clears it.
     */
    static boolean paused;
    /**
     * running is cleared by the menu page. gameOver is set once a game has ended, until the next
     * one starts playing; the menu then offers PLAY AGAIN.
     */
    static boolean running;
    static boolean gameOver;
    /**
     * Loaded lazily by setState(6) together with gameOverCopy.
     */
    static Image gameOverImage;
    static Image gameOverCopy;
    /**
     * Pause menu choices that are in progress. paint for state 4 runs their slide-out animation
     * and clears each flag when its action fires.
     */
    public static boolean mainMenuSelected;
    public static boolean resumeSelected;
    public static boolean newGameSelected;
    /**
     * Set while any pause menu choice is animating. It enables the smoke puffs stepped by
     * menuSmokeStep.
     */
    public static boolean transitionActive;
    /**
     * Base x of those puffs. menuSmokeStep counts the painted frames of a transition and selects
     * which puff shows.
     */
    public static int menuSmokeX = 170;
    public static int menuSmokeStep = 0;
    Image arrow1;
    Image arrow2;
    /**
     * Frame of the bonus label, 0 to 4, advanced by each drawBonusMeter call while showBonus is
     * set.
     */
    byte bonusStep;
    /**
     * A red pickup sets it and a golden pickup clears it. It selects the final label frame: 4 for
     * red, 5 for golden.
     */
    boolean bonusFlag;
    boolean showBonus;

    /**
     * Initializes gameplay screen resources and starter state.
     */
    public GameScreen(GameCanvas g) {
        // Sets level-one defaults before anything is loaded: speed 190, the first goal at (32,
        // 224) and a target of 100. textLines must exist before setState(0), because that call
        // reads its size.
        GameCanvas.gameSpeed = 190;
        owner = g;
        goalX = 32;
        goalY = 224;
        textLines = new Vector();
        setState(0);
        targetScore = 100;
    }

    /**
     * Clears temporary state values and puts the game back to a safe baseline.
     */
    public final void resetState() {
        // Clears only the loading counter, the pause menu cursor and the level score. Level, lives
        // and totalScore are kept, so callers reset those themselves.
        System.out.println(" initialize all variables");
        loadingCounter = 0;
        menuIndex = 0;
        score = 0;
    }

    /**
     * Loads per-level graphics, layout, targets and obstacle setup.
     */
    public final void loadLevel(int currentLevel) {
        // The bonus thresholds are reset first, so only levels 13 and 14 need to override them in
        // their cases. Otherwise a value set for level 14 would carry into any later level loaded.
        redBogieGoal = 6;
        goldenBogieGoal = 13;
        redBogieWindow = 25;
        goldenBogieWindow = 30;

        // Each case sets the tick speed (190 for levels 1 to 5, 170 for 6 to 10, 150 for 11 to
        // 15). It loads the background only if none is held, places the first goal, and rebuilds
        // the train as a head plus two wagons. A level outside 1..15 changes nothing in this
        // switch but still gets the resets below.
        switch (currentLevel) {

        // 1st level
        case 1:
            GameCanvas.gameSpeed = 190;
            try {
                if (background == null) {
                    background = Image.createImage("/bg1.png");
                }
            } catch (Exception exception1) {
                System.out.println(" error in BG 1" + exception1);
            }
            goalX = 32;
            goalY = 224;
            cars.removeAllElements();
            // The head is built with the byte-argument constructor and the wagons with the boolean
            // one. The wagons sit one 16 px tile below each other under the head, so the train
            // starts as a vertical line of three tiles.
            cars.addElement(new Car(96, 192, (byte) 0, (byte) 0, (byte) 0));
            cars.addElement(new Car(96, 208, (byte) 0, (byte) 1, false));
            cars.addElement(new Car(96, 224, (byte) 0, (byte) 1, false));
            targetScore = 100;
            break;

        // 2nd level
        case 2:
            GameCanvas.gameSpeed = 190;
            try {
                if (background == null) {
                    background = Image.createImage("/bg2.png");
                }
            } catch (Exception exception2) {
                System.out.println(" error in BG 2" + exception2);
            }
            System.out.println("reading map 2 ");
            goalX = 160;
            goalY = 160;
            cars.removeAllElements();
            cars.addElement(new Car(96, 208, (byte) 0, (byte) 0, (byte) 0));
            cars.addElement(new Car(96, 224, (byte) 0, (byte) 1, false));
            cars.addElement(new Car(96, 240, (byte) 0, (byte) 1, false));
            targetScore = 200;
            break;

        // 3rd level
        case 3:
            GameCanvas.gameSpeed = 190;
            try {
                if (background == null) {
                    background = Image.createImage("/bg3.png");
                }
            } catch (Exception exception3) {
                System.out.println(" error in BG 2" + exception3);
            }
            System.out.println("reading map 3 ");
            goalX = 192;
            goalY = 160;
            cars.removeAllElements();
            cars.addElement(new Car(32, 208, (byte) 0, (byte) 0, (byte) 0));
            cars.addElement(new Car(32, 224, (byte) 0, (byte) 1, false));
            cars.addElement(new Car(32, 240, (byte) 0, (byte) 1, false));
            targetScore = 250;
            break;

        // 4th level
        case 4:
            System.out.println("reading map 4 ");
            GameCanvas.gameSpeed = 190;
            try {
                if (background == null) {
                    background = Image.createImage("/bg4.png");
                }
            } catch (Exception exception4) {
                System.out.println(" error 4" + exception4);
            }
            goalX = 176;
            goalY = 144;
            cars.removeAllElements();
            cars.addElement(new Car(16, 208, (byte) 0, (byte) 0, (byte) 0));
            cars.addElement(new Car(16, 224, (byte) 0, (byte) 1, false));
            cars.addElement(new Car(16, 240, (byte) 0, (byte) 1, false));
            targetScore = 300;
            break;
            //5th level
        case 5:
            System.out.println("reading map 5 ");
            GameCanvas.gameSpeed = 190;
            try {
                if (background == null) {
                    background = Image.createImage("/bg5.png");
                }
            } catch (Exception exception5) {
                System.out.println(" error 5 " + exception5);
            }
            goalX = 176;
            goalY = 160;
            cars.removeAllElements();
            cars.addElement(new Car(32, 208, (byte) 0, (byte) 0, (byte) 0));
            cars.addElement(new Car(32, 224, (byte) 0, (byte) 1, false));
            cars.addElement(new Car(32, 240, (byte) 0, (byte) 1, false));
            targetScore = 350;
            break;
            //6th level
        case 6:
            System.out.println("reading map 6 ");
            GameCanvas.gameSpeed = 170;
            try {
                if (background == null) {
                    background = Image.createImage("/bg3.png");
                }
            } catch (Exception exception6) {
                System.out.println(" error 6" + exception6);
            }
            goalX = 176;
            goalY = 160;
            cars.removeAllElements();
            cars.addElement(new Car(32, 208, (byte) 0, (byte) 0, (byte) 0));
            cars.addElement(new Car(32, 224, (byte) 0, (byte) 1, false));
            cars.addElement(new Car(32, 240, (byte) 0, (byte) 1, false));
            targetScore = 400;
            break;
            // 7th level
        case 7:
            System.out.println("reading map 7 ");
            GameCanvas.gameSpeed = 170;
            try {
                if (background == null) {
                    background = Image.createImage("/bg4.png");
                }
            } catch (Exception exception7) {
                System.out.println(" error 7 " + exception7);
            }
            goalX = 176;
            goalY = 160;
            cars.removeAllElements();
            cars.addElement(new Car(96, 208, (byte) 0, (byte) 0, (byte) 0));
            cars.addElement(new Car(96, 224, (byte) 0, (byte) 1, false));
            cars.addElement(new Car(96, 240, (byte) 0, (byte) 1, false));
            targetScore = 450;
            break;
            // 8th level
        case 8:
            System.out.println("reading map8 ");
            GameCanvas.gameSpeed = 170;
            try {
                if (background == null) {
                    background = Image.createImage("/bg5.png");
                }
            } catch (Exception exception8) {
                System.out.println(" error 8 " + exception8);
            }
            goalX = 176;
            goalY = 160;
            cars.removeAllElements();
            cars.addElement(new Car(64, 240, (byte) 0, (byte) 0, (byte) 0));
            cars.addElement(new Car(64, 256, (byte) 0, (byte) 1, false));
            cars.addElement(new Car(64, 272, (byte) 0, (byte) 1, false));
            targetScore = 500;
            break;
            // 9th level
        case 9:
            System.out.println("reading map 9 ");
            GameCanvas.gameSpeed = 170;
            try {
                if (background == null) {
                    background = Image.createImage("/bg3.png");
                }
            } catch (Exception exception9) {
                System.out.println(" error 9 " + exception9);
            }
            goalX = 176;
            goalY = 144;
            cars.removeAllElements();
            cars.addElement(new Car(16, 208, (byte) 0, (byte) 0, (byte) 0));
            cars.addElement(new Car(16, 224, (byte) 0, (byte) 1, false));
            cars.addElement(new Car(16, 240, (byte) 0, (byte) 1, false));
            targetScore = 550;
            break;
            // 10th level
        case 10:
            System.out.println("reading map 10 ");
            GameCanvas.gameSpeed = 170;
            try {
                if (background == null) {
                    background = Image.createImage("/bg4.png");
                }
            } catch (Exception exception10) {
                System.out.println(" error 10 " + exception10);
            }
            goalX = 176;
            goalY = 128;
            cars.removeAllElements();
            cars.addElement(new Car(16, 208, (byte) 0, (byte) 0, (byte) 0));
            cars.addElement(new Car(16, 224, (byte) 0, (byte) 1, false));
            cars.addElement(new Car(16, 240, (byte) 0, (byte) 1, false));
            targetScore = 600;
            break;
            // 11th level
        case 11:
            GameCanvas.gameSpeed = 150;
            try {
                if (background == null) {
                    background = Image.createImage("/bg5.png");
                }
            } catch (Exception exception11) {
                System.out.println(" error 11 " + exception11);
            }
            goalX = 32;
            goalY = 224;
            cars.removeAllElements();
            cars.addElement(new Car(48, 208, (byte) 0, (byte) 0, (byte) 0));
            cars.addElement(new Car(48, 224, (byte) 0, (byte) 1, false));
            cars.addElement(new Car(48, 240, (byte) 0, (byte) 1, false));
            targetScore = 650;
            System.out.println(" 0000 ");
            break;
            // 12th level
        case 12:
            System.out.println("reading map 12 ");
            GameCanvas.gameSpeed = 150;
            try {
                if (background == null) {
                    background = Image.createImage("/bg1.png");
                }
            } catch (Exception exception12) {
                System.out.println(" error 12 " + exception12);
            }
            goalX = 176;
            goalY = 128;
            cars.removeAllElements();
            cars.addElement(new Car(80, 208, (byte) 0, (byte) 0, (byte) 0));
            cars.addElement(new Car(80, 224, (byte) 0, (byte) 1, false));
            cars.addElement(new Car(80, 240, (byte) 0, (byte) 1, false));
            targetScore = 700;
            break;

        // 13th level
        case 13:
            GameCanvas.gameSpeed = 150;
            try {
                if (background == null) {
                    background = Image.createImage("/bg2.png");
                }
            } catch (Exception exception13) {
                System.out.println(" error 13 " + exception13);
            }
            goalX = 176;
            goalY = 112;
            cars.removeAllElements();
            cars.addElement(new Car(16, 208, (byte) 0, (byte) 0, (byte) 0));
            cars.addElement(new Car(16, 224, (byte) 0, (byte) 1, false));
            cars.addElement(new Car(16, 240, (byte) 0, (byte) 1, false));
            targetScore = 750;
            redBogieGoal = 5;
            goldenBogieGoal = 11;
            break;

        // 14th level
        case 14:
            System.out.println("reading map 14 ");
            GameCanvas.gameSpeed = 150;
            try {
                if (background == null) {
                    background = Image.createImage("/bg3.png");
                }
            } catch (Exception exception14) {
                System.out.println(" error 14 " + exception14);
            }
            goalX = 176;
            goalY = 128;
            cars.removeAllElements();
            cars.addElement(new Car(16, 208, (byte) 0, (byte) 0, (byte) 0));
            cars.addElement(new Car(16, 224, (byte) 0, (byte) 1, false));
            cars.addElement(new Car(16, 240, (byte) 0, (byte) 1, false));
            targetScore = 800;
            redBogieGoal = 5;
            goldenBogieGoal = 11;
            redBogieWindow = 35;
            goldenBogieWindow = 45;
            break;

        // 15th level
        case 15:
            // No targetScore is set here. Level 15 has no completion case in updateState, and
            // paint hides the target for levels above 14.
            GameCanvas.gameSpeed = 150;
            try {
                if (background == null) {
                    background = Image.createImage("/bg4.png");
                }
            } catch (Exception exception15) {
                System.out.println(" error 15 " + exception15);
            }
            goalX = 176;
            goalY = 128;
            cars.removeAllElements();
            cars.addElement(new Car(16, 208, (byte) 0, (byte) 0, (byte) 0));
            cars.addElement(new Car(16, 224, (byte) 0, (byte) 1, false));
            cars.addElement(new Car(16, 240, (byte) 0, (byte) 1, false));
            break;

        default:
            break;
        }

        // Reset smoke and event trackers.
        lastDirection = 0;
        // Clears streak, bonus, explosion and level-end state, so a restart after a crash begins
        // without leftovers. Score, lives and totalScore are not touched, so a crash keeps the
        // points earned so far on the level.
        smokeIndex = 0;
        smokeStartX = 0;
        smokeStartY = 0;
        smokeTimer = 0;
        straightRun = 0;
        smokeActive = false;
        smokeDir = 0;
        smokeOrient = 0;
        redProgress = 0;
        redTimer = 0;
        redBogieActive = false;
        goldenProgress = 0;
        goldenTimer = 0;
        goldenBogieActive = false;
        exploding = false;
        bonusStep = 0;
        bonusFlag = false;
        showBonus = false;
        completeTimer = 0;
        levelFinished = false;
        explosionX = 0;
        explosionY = 0;
    }

    /**
     * Main update logic — controls gameplay flow, input and animation steps.
     */
    public final void updateState() {
        int leadX;
        int leadY;
        // Dispatches on state. 0 is staged loading, 1 level selection, 2 level intro, 3 play and 4
        // the pause menu. 5 to 8 are the level-up, game-over and end screens, 20 the scoreboard
        // and 21 paused play. Most screens just wait for the 0x4020 mask, which advances every
        // screen in this method.
        switch (state) {
        case 0:
            // The first time through, state 0 loads one asset group per call, keyed by
            // loadingCounter, so the loading bar can grow between groups. Once
            // GameCanvas.assetsLoaded is set, later visits skip loading and only count.
            if (!GameCanvas.assetsLoaded) {
                try {
                    // Steps 0 to 14 load images. Steps 15 to 24 do nothing but let the bar grow,
                    // and step 25 finishes. A failing step is logged by the catch below and
                    // loading moves on, leaving that step's images null.
                    switch (loadingCounter) {
                    case 0:
                        /**
                         * Load all assets - pictures, animations, sounds
                         */
                        MenuScreen.playEffect("/Crash.amr", "audio/amr");
                        headUp = Image.createImage("/head_up.png");
                        headDown = Image.createImage("/head_Down.png");
                        headRight = Image.createImage("/head_Right.png");
                        headLeft = Image.createImage("/head_Left.png");
                        break;
                    case 1:
                        boggi = Image.createImage("/boggi.png");
                        boggiRight = Image.createImage("/boggi_right.png");
                        boggiGreen = Image.createImage("/boggi-green.png");
                        boggiGreen1 = Image.createImage("/boggi-green_1.png");
                        break;
                    case 2:
                        headRgt = Image.createImage("/head-rgt.png");
                        headDwnLft = Image.createImage("/head-dwn_lft.png");
                        headLft = Image.createImage("/head-lft.png");
                        headDwnRgt = Image.createImage("/head-dwn_rgt.png");
                        break;
                    case 3:
                        boggiRightTurn = Image.createImage("/boggi_right_turn.png");
                        boggiLeft = Image.createImage("/boggi_left.png");
                        boggiDwnRight = Image.createImage("/boggi_dwn-right.png");
                        boggiDwnLeft = Image.createImage("/boggi_dwn-left.png");
                        break;
                    case 4:
                        shadow = Image.createImage("/shadow.png");
                        trackTile = Image.createImage("/map_tile_1.png");
                        panel = Image.createImage("/pannel.png");
                        scoreText = Image.createImage("/score-text.png");
                        break;
                    case 5:
                        boggiRed = Image.createImage("/boggi-red.png");
                        boggiGolden = Image.createImage("/boggi-golden.png");
                        break;
                    case 6:
                        crashImage = Image.createImage("/crash.png");
                        blastImage = Image.createImage("/blast.png");
                        break;
                    case 7:
                        boggi1 = Image.createImage("/boggi_1.png");
                        boggi2 = Image.createImage("/boggi_2.png");
                        break;
                    case 8:
                        boggiRight1 = Image.createImage("/boggi_right_1.png");
                        boggiLeft1 = Image.createImage("/boggi_left_1.png");
                        break;
                    case 9:
                        boggiDwnRight1 = Image.createImage("/boggi_dwn-right_1.png");
                        boggiDwnLeft1 = Image.createImage("/boggi_dwn-left_1.png");
                        break;
                    case 10:
                        boggiRed1 = Image.createImage("/boggi-red_1.png");
                        boggiGolden1 = Image.createImage("/boggi-golden_1.png");
                        break;
                    case 11:
                        levelScreen = Image.createImage("/level-screen.png");
                        break;
                    case 12:
                        collectPoints = Image.createImage("/collect-points.png");
                        break;
                    case 13:
                        arrow1 = Image.createImage("/arrow1.png");
                        arrow2 = Image.createImage("/arrow2.png");
                        break;
                    case 14:
                        lockImage = Image.createImage("/gX.png");
                        break;
                    case 25:
                        // Loading done: go to level selection or straight to the first level
                        resetState();
                        // resetState has just set loadingCounter to 0, and the increment at the
                        // end of this case makes it 1. Later visits to state 0 therefore count up
                        // again from a small value.
                        restartPending = false;
                        GameCanvas.assetsLoaded = true;
                        // If level is already above 1, the level selection screen opens. Otherwise
                        // level 1 and map 01 are prepared and its intro is shown.
                        if (level > 1) {
                            setState(1);
                        } else {
                            loadLevel(1);
                            loadMap("01.tsp");
                            setState(2);
                        }
                        break;
                    default:
                        break;
                    }
                } catch (Exception exception) {
                    System.out.println("exception in  loadingCounter " + loadingCounter + " error is " + exception);
                }
            } else {
                // When loadingCounter reach max, move on automatically
                if (loadingCounter >= 26) {
                    // Waits until loadingCounter, which counts on every call in state 0, reaches
                    // 26. With restartPending, the current level is rebuilt and level selection
                    // opens; without it, the intro of the current level is shown.
                    if (restartPending) {
                        loadLevel(level);
                        resetState();
                        setState(1);
                        restartPending = false;
                    } else {
                        setState(2);
                    }
                }
            }
            // Counts every call in state 0, including idle steps. paint draws the loading bar from
            // this value.
            loadingCounter++;
            break;

        case 1:
            // Choose the level with arrow keys
            if ((GameCanvas.keyPressed & 0x404) != 0) {
                // Steps wrap inside 1..savedLevel, so locked levels cannot be chosen. Example with
                // savedLevel 4: stepping down from 1 gives 4, and stepping up from 4 gives 1.
                level--;
                if (level < 1) {
                    level = MenuScreen.savedLevel; // wraps to the highest unlocked level
                }
            } else if ((GameCanvas.keyPressed & 0x900) != 0) {
                level++;
                if (level > MenuScreen.savedLevel) {
                    level = 1; // wraps back to the first level
                }
            }

            // Confirming clears the background so the intro's loadLevel fetches the chosen level's
            // picture. It then loads that level's map and sets the target shown on the intro.
            // Level 15 keeps whatever target was set before.
            if ((GameCanvas.keyPressed & 0x4020) != 0) {
                background = null;
                switch (level) {
                // 1st Level
                case 1:
                    loadMap("01.tsp");
                    targetScore = 100;
                    break;
                // 2nd Level
                case 2:
                    loadMap("02.tsp");
                    targetScore = 200;
                    break;
                // 3rd Level
                case 3:
                    loadMap("03.tsp");
                    targetScore = 250;
                    break;
                // 4th Level
                case 4:
                    loadMap("04.tsp");
                    targetScore = 300;
                    break;
                // 5th Level
                case 5:
                    loadMap("05.tsp");
                    targetScore = 350;
                    break;
                // 6th Level
                case 6:
                    loadMap("06.tsp");
                    targetScore = 400;
                    break;
                // 7th Level
                case 7:
                    loadMap("07.tsp");
                    targetScore = 450;
                    break;
                // 8th Level
                case 8:
                    loadMap("08.tsp");
                    targetScore = 500;
                    break;
                // 9th Level
                case 9:
                    loadMap("09.tsp");
                    targetScore = 550;
                    break;
                // 10th Level
                case 10:
                    loadMap("10.tsp");
                    targetScore = 600;
                    break;
                    // 11th Level
                case 11:
                    loadMap("11.tsp");
                    targetScore = 650;
                    break;
                    // 12th Level
                case 12:
                    loadMap("12.tsp");
                    targetScore = 700;
                    break;
                    // 13th level
                case 13:
                    loadMap("13.tsp");
                    targetScore = 750;
                    break;
                    // 14th level
                case 14:
                    loadMap("14.tsp");
                    targetScore = 800;
                    break;
                    // 15th Level - Bonus level
                case 15:
                    loadMap("15.tsp");
                    break;

                default:
                    break;
                }
                setState(2);
                return;
            }
            break;

        case 2:
            // Starting a level: score restarts at 0 and the background is dropped so loadLevel
            // loads the level's own image. The bonus level 15 gets a single life. inputDelay of 12
            // holds the train for a few ticks before it reacts.
            if ((GameCanvas.keyPressed & 0x4020) != 0) {
                levelComplete = false;
                score = 0;
                background = null;
                loadLevel(level);
                switch (level) {
                case 15:
                    lives = 1;
                    break;
                default:
                    lives = 3;
                    break;
                }
                setState(3);
                gameOver = false;
                inputDelay = 12;
                MenuScreen.sound.reset();
                return;
            }
            break;

        case 3:
            // This mask opens the pause menu. It resets the menu transition and puts the train
            // cursor and label back at their start positions, 47 and 120. The rest of the play
            // tick still runs on this call.
            if ((GameCanvas.keyPressed & 0x10000) != 0) {
                GameCanvas.gameSpeed = 60;
                MenuScreen.resetMenuState();
                MenuScreen.startSelected = false;
                MenuScreen.transitionCounter = 0;
                MenuScreen.labelX = 120;
                MenuScreen.selectionMade = false;
                MenuScreen.cursorX = 47;
                resumeSelected = false;
                transitionActive = false;
                setState(4);
            }

            // All 15 levels share one play body; any other level value skips play logic.
            switch (level) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15: {
                try {
                    // countdown after a (re)start before the train reacts
                    if (inputDelay > 0) {
                        inputDelay--;
                    }
                    // The head position is read once, before any turn or move. The bounds,
                    // off-screen and obstacle tests below use these start-of-tick values, while
                    // the goal and wagon tests read the head again after it has moved.
                    leadX = ((Car) cars.elementAt(0)).getX();
                    leadY = ((Car) cars.elementAt(0)).getY();

                    // turn keys relative to the current direction
                    if ((GameCanvas.keyPressed & 8) != 0 && moveCounter >= 1) {
                        // An accepted turn needs moveCounter of at least 1, no crash, no start
                        // delay, an unfinished level and a head inside 0..224 by 0..304. It marks
                        // justMoved, resets moveCounter, saves the old direction in lastDirection
                        // for placeExplosion, picks corner sprite 4 to 7 from the old direction,
                        // and calls turn with the new direction code.
                        if (!exploding && inputDelay <= 0) {
                            if (!levelFinished && leadX >= 0 && leadX <= 224) {
                                if (leadY >= 0 && leadY <= 304) {
                                    ((Car) cars.elementAt(0)).justMoved = 1;
                                    moveCounter = 0;
                                    lastDirection = Car.direction;
                                    // With mask 8, old direction 0 or 2 turns to 1, and old
                                    // direction 1 or 3 turns to 0. The corner sprite depends on
                                    // which direction is being left.
                                    switch (Car.direction) {
                                    case 0:
                                        ((Car) cars.elementAt(0)).sprite = 4;
                                        ((Car) cars.elementAt(0)).turn((byte) 1);
                                        break;

                                    case 1:
                                        ((Car) cars.elementAt(0)).sprite = 4;
                                        ((Car) cars.elementAt(0)).turn((byte) 0);
                                        break;

                                    case 2:
                                        ((Car) cars.elementAt(0)).sprite = 7;
                                        ((Car) cars.elementAt(0)).turn((byte) 1);
                                        break;

                                    case 3:
                                        ((Car) cars.elementAt(0)).sprite = 5;
                                        ((Car) cars.elementAt(0)).turn((byte) 0);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // The first accepted turn sets moveCounter to 0, so every later key block in
                    // the same tick fails its moveCounter test. At most one turn happens per tick,
                    // taken in the order of these blocks.
                    if ((GameCanvas.keyPressed & 0x80) != 0 && moveCounter >= 1) {
                        if (!exploding && inputDelay <= 0) {
                            if (!levelFinished && leadX >= 0 && leadX <= 224) {
                                if (leadY >= 0 && leadY <= 304) {
                                    ((Car) cars.elementAt(0)).justMoved = 1;
                                    moveCounter = 0;
                                    lastDirection = Car.direction;
                                    // With mask 0x80, old direction 0 or 2 turns to 3, and old
                                    // direction 1 or 3 turns to 2.
                                    switch (Car.direction) {
                                    case 0:
                                        ((Car) cars.elementAt(0)).sprite = 5;
                                        ((Car) cars.elementAt(0)).turn((byte) 3);
                                        break;

                                    case 1:
                                        ((Car) cars.elementAt(0)).sprite = 7;
                                        ((Car) cars.elementAt(0)).turn((byte) 2);
                                        break;

                                    case 2:
                                        ((Car) cars.elementAt(0)).sprite = 6;
                                        ((Car) cars.elementAt(0)).turn((byte) 3);
                                        break;

                                    case 3:
                                        ((Car) cars.elementAt(0)).sprite = 6;
                                        ((Car) cars.elementAt(0)).turn((byte) 2);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    if ((GameCanvas.keyPressed & 2) != 0 && moveCounter >= 1) {
                        if (!exploding && inputDelay <= 0) {
                            if (!levelFinished && leadX >= 0 && leadX <= 224) {
                                if (leadY >= 0 && leadY <= 304) {
                                    ((Car) cars.elementAt(0)).justMoved = 1;
                                    moveCounter = 0;
                                    lastDirection = Car.direction;
                                    // With mask 2, old direction 0 or 2 turns to 3, and old
                                    // direction 1 or 3 turns to 0.
                                    switch (Car.direction) {
                                    case 0:
                                        ((Car) cars.elementAt(0)).sprite = 5;
                                        ((Car) cars.elementAt(0)).turn((byte) 3);
                                        break;

                                    case 1:
                                        ((Car) cars.elementAt(0)).sprite = 4;
                                        ((Car) cars.elementAt(0)).turn((byte) 0);
                                        break;

                                    case 2:
                                        ((Car) cars.elementAt(0)).sprite = 6;
                                        ((Car) cars.elementAt(0)).turn((byte) 3);
                                        break;

                                    case 3:
                                        ((Car) cars.elementAt(0)).sprite = 5;
                                        ((Car) cars.elementAt(0)).turn((byte) 0);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    if ((GameCanvas.keyPressed & 0x200) != 0 && moveCounter >= 1) {
                        if (!exploding && inputDelay <= 0) {
                            if (!levelFinished && leadX >= 0 && leadX <= 224) {
                                if (leadY >= 0 && leadY <= 304) {
                                    ((Car) cars.elementAt(0)).justMoved = 1;
                                    moveCounter = 0;
                                    lastDirection = Car.direction;
                                    // With mask 0x200, old direction 0 or 2 turns to 1, and old
                                    // direction 1 or 3 turns to 2.
                                    switch (Car.direction) {
                                    case 0:
                                        ((Car) cars.elementAt(0)).sprite = 4;
                                        ((Car) cars.elementAt(0)).turn((byte) 1);
                                        break;

                                    case 1:
                                        ((Car) cars.elementAt(0)).sprite = 4;
                                        ((Car) cars.elementAt(0)).turn((byte) 2);
                                        break;

                                    case 2:
                                        ((Car) cars.elementAt(0)).sprite = 7;
                                        ((Car) cars.elementAt(0)).turn((byte) 1);
                                        break;

                                    case 3:
                                        ((Car) cars.elementAt(0)).sprite = 5;
                                        ((Car) cars.elementAt(0)).turn((byte) 2);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // absolute direction keys
                    if ((GameCanvas.keyPressed & 0x2040) != 0 && moveCounter >= 1) {
                        // The absolute keys accept only a 90 degree turn. Mask 0x2040 turns to
                        // direction 1 unless heading() already reports 1 or 3, so the head can
                        // neither repeat its heading nor reverse into its wagons. Old direction 0
                        // or 2 picks sprite 4 or 7.
                        if (!exploding && inputDelay <= 0 && !levelFinished) {
                            if (((Car) cars.elementAt(0)).heading() != 1 && ((Car) cars.elementAt(0))
                                    .heading() != 3) {
                                if (leadX >= 0 && leadX <= 224) {
                                    if (leadY >= 0 && leadY <= 304) {
                                        if (Car.direction == 0) {
                                            ((Car) cars.elementAt(0)).sprite = 4;
                                        }
                                        if (Car.direction == 2) {
                                            ((Car) cars.elementAt(0)).sprite = 7;
                                        }
                                        ((Car) cars.elementAt(0)).justMoved = 1;
                                        moveCounter = 0;
                                        lastDirection = Car.direction;
                                        ((Car) cars.elementAt(0)).turn((byte) 1);
                                    }
                                }
                            }
                        }
                    }
                    if ((GameCanvas.keyPressed & 0x1010) != 0 && moveCounter >= 1) {
                        // Mask 0x1010 turns to direction 3 under the same rule: it is refused
                        // while heading() is 3 or 1. Old direction 0 picks sprite 5 and old
                        // direction 2 picks sprite 6.
                        if (!exploding && inputDelay <= 0 && !levelFinished) {
                            if (((Car) cars.elementAt(0)).heading() != 3 && ((Car) cars.elementAt(0))
                                    .heading() != 1) {
                                if (leadX >= 0 && leadX <= 224) {
                                    if (leadY >= 0 && leadY <= 304) {
                                        if (Car.direction == 0) {
                                            ((Car) cars.elementAt(0)).sprite = 5;
                                        }
                                        if (Car.direction == 2) {
                                            ((Car) cars.elementAt(0)).sprite = 6;
                                        }
                                        ((Car) cars.elementAt(0)).justMoved = 1;
                                        moveCounter = 0;
                                        lastDirection = Car.direction;
                                        ((Car) cars.elementAt(0)).turn((byte) 3);
                                    }
                                }
                            }
                        }
                    }
                    if ((GameCanvas.keyPressed & 0x404) != 0 && moveCounter >= 1) {
                        // Mask 0x404 turns to direction 0 and is refused while heading() is 0 or
                        // 2. Old direction 3 or 1 picks sprite 5 or 4. The same mask steps the
                        // level down on the selection screen.
                        if (!exploding && inputDelay <= 0 && !levelFinished) {
                            if (((Car) cars.elementAt(0)).heading() != 0 && ((Car) cars.elementAt(0))
                                    .heading() != 2) {
                                if (leadX >= 0 && leadX <= 224) {
                                    if (leadY >= 0 && leadY <= 304) {
                                        if (Car.direction == 3) {
                                            ((Car) cars.elementAt(0)).sprite = 5;
                                        }
                                        if (Car.direction == 1) {
                                            ((Car) cars.elementAt(0)).sprite = 4;
                                        }
                                        ((Car) cars.elementAt(0)).justMoved = 1;
                                        moveCounter = 0;
                                        lastDirection = Car.direction;
                                        ((Car) cars.elementAt(0)).turn((byte) 0);
                                    }
                                }
                            }
                        }
                    }
                    if ((GameCanvas.keyPressed & 0x900) != 0 && moveCounter >= 1) {
                        // Mask 0x900 turns to direction 2 and is refused while heading() is 2 or
                        // 0. Old direction 3 or 1 picks sprite 6 or 7.
                        if (!exploding && inputDelay <= 0 && !levelFinished) {
                            if (((Car) cars.elementAt(0)).heading() != 2 && ((Car) cars.elementAt(0))
                                    .heading() != 0) {
                                if (leadX >= 0 && leadX <= 224) {
                                    if (leadY >= 0 && leadY <= 304) {
                                        if (Car.direction == 3) {
                                            ((Car) cars.elementAt(0)).sprite = 6;
                                        }
                                        if (Car.direction == 1) {
                                            ((Car) cars.elementAt(0)).sprite = 7;
                                        }
                                        ((Car) cars.elementAt(0)).justMoved = 1;
                                        moveCounter = 0;
                                        lastDirection = Car.direction;
                                        ((Car) cars.elementAt(0)).turn((byte) 2);
                                    }
                                }
                            }
                        }
                    }
                    // move the wagons along the train
                    if (((Car) cars.elementAt(0)).justMoved != 1 && !exploding && inputDelay <= 0) {
                        if (!levelFinished) {
                            // Shifts from the tail forward: each wagon takes the position and
                            // pathType of the car ahead before that car moves, so the wagons trace
                            // the head's path one tile behind. Going front to back would copy the
                            // head's tile into every wagon. Example: head (96, 192) with wagons
                            // (96, 208) and (96, 224) becomes (96, 192), (96, 192), (96, 208)
                            // before the head advances.
                            for (int index = cars.size() - 1; index > 0; index--) {
                                int cx = ((Car) cars.elementAt(index - 1)).getX();
                                int cy = ((Car) cars.elementAt(index - 1)).getY();
                                byte cp = ((Car) cars.elementAt(index - 1)).pathType;
                                ((Car) cars.elementAt(index)).setX(cx);
                                ((Car) cars.elementAt(index)).setY(cy);
                                ((Car) cars.elementAt(index)).pathType = cp;
                            }
                            // Counts a completed follow step, which makes the next turn key
                            // acceptable.
                            moveCounter++;
                        }
                    }
                    // The head advances only after the wagons have copied its old tile. Once at
                    // least one shift has happened since the last turn, the head's pathType is
                    // synced to the shared Car.direction.
                    if (!exploding && inputDelay <= 0) {
                        if (!levelFinished) {
                            ((Car) cars.elementAt(0)).advance();
                            if (moveCounter >= 1) {
                                ((Car) cars.elementAt(0)).pathType = Car.direction;
                            }
                        }
                    }

                    // While the head is above the screen top or right of x 240, moveCounter is
                    // held at 0, so no turn is accepted there.
                    if (leadY < 0 || leadX > 240) {
                        moveCounter = 0;
                    }
                    /**
                     * set streak when train driving a long way...
                     */
                    byte[] tailPathTypes = new byte[2];
                    // A streak starts once 20 ticks have passed since the last one and the two
                    // rear cars share a straight pathType from 0 to 3. The anchor is the
                    // second-to-last car, shifted 16 px in x for pathType 1 and 16 px in y for
                    // pathType 2. Those two use smokeDir -1, so their dots step back across the
                    // car.
                    if (straightRun >= 20 && cars.size() >= 2 && !smokeActive && moveCounter >= 1 && !exploding
                            && inputDelay <= 0 && !levelFinished) {
                        tailPathTypes[0] = ((Car) cars.elementAt(cars.size() - 2)).pathType;
                        tailPathTypes[1] = ((Car) cars.elementAt(cars.size() - 1)).pathType;
                        if (tailPathTypes[0] == 1 && tailPathTypes[1] == 1) {
                            smokeStartX = ((Car) cars.elementAt(cars.size() - 2)).getX() + 16;
                            smokeStartY = ((Car) cars.elementAt(cars.size() - 2)).getY();
                            smokeOrient = 1;
                            smokeDir = -1;
                            smokeActive = true;
                            smokeIndex = 0;
                            smokeTimer = 0;
                        } else if (tailPathTypes[0] == 0 && tailPathTypes[1] == 0) {
                            smokeStartX = ((Car) cars.elementAt(cars.size() - 2)).getX();
                            smokeStartY = ((Car) cars.elementAt(cars.size() - 2)).getY();
                            smokeOrient = 0;
                            smokeDir = 1;
                            smokeActive = true;
                            smokeIndex = 0;
                            smokeTimer = 0;
                        } else if (tailPathTypes[0] == 3 && tailPathTypes[1] == 3) {
                            smokeStartX = ((Car) cars.elementAt(cars.size() - 2)).getX();
                            smokeStartY = ((Car) cars.elementAt(cars.size() - 2)).getY();
                            smokeOrient = 3;
                            smokeDir = 1;
                            smokeActive = true;
                            smokeIndex = 0;
                            smokeTimer = 0;
                        } else if (tailPathTypes[0] == 2 && tailPathTypes[1] == 2) {
                            smokeStartX = ((Car) cars.elementAt(cars.size() - 2)).getX();
                            smokeStartY = ((Car) cars.elementAt(cars.size() - 2)).getY() + 16;
                            smokeOrient = 2;
                            smokeDir = -1;
                            smokeActive = true;
                            smokeIndex = 0;
                            smokeTimer = 0;
                        } else {
                            // The rear cars are on different pathTypes, for example halfway
                            // through a corner. Setting straightRun to 15 schedules the next
                            // attempt 5 ticks later instead of 20.
                            straightRun = 15;
                            smokeActive = false;
                            smokeTimer = 0;
                        }
                    } else {
                        // Counts ticks while a streak is running or not yet due. drawStreaks
                        // resets it to 0 when a streak ends.
                        straightRun++;
                    }

                    // Needs an exact pixel match of the head with goalX and goalY. Both are
                    // multiples of 16, so the head must stand on the same 16 px grid as the goal.
                    if (((Car) cars.elementAt(0)).getX() == goalX && ((Car) cars.elementAt(0)).getY() == goalY) {
                        if (!exploding && inputDelay <= 0) {
                            if (!levelFinished) {
                                // Scoring by level. Level 1 gives a flat 10 per pickup with no
                                // bonus trailers. Level 2 offers only the red trailer. Levels 3 to
                                // 15 offer both red and golden.
                                switch (level) {
                                //1st level
                                case 1:
                                    score += 10;
                                    break;
                                // 2nd level
                                case 2:
                                    // A red pickup gives 30 instead of 10 and starts the bonus
                                    // label with bonusFlag set. A plain pickup adds 10 and counts
                                    // toward the next red trailer. goldenProgress never rises on
                                    // level 2, so no golden trailer appears there.
                                    if (redBogieActive) {
                                        score += 30;
                                        redBogieActive = false;
                                        bonusFlag = true;
                                        showBonus = true;
                                        bonusX = goalX;
                                        bonusY = goalY;
                                        if (MenuScreen.sound.enabled) {
                                            MenuScreen.playMusic("/Red Bogie.mid", "audio/midi");
                                            MenuScreen.setVolume(0, 1);
                                        }
                                    } else {
                                        redProgress++;
                                        score += 10;
                                    }
                                    break;
                                //3-15 levels
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 15:
                                    // On levels 3 to 15, a red pickup also counts toward the
                                    // golden trailer. A golden pickup gives 100, restarts the red
                                    // count, and clears bonusFlag so the golden label frame is
                                    // shown. Example with the usual goals: six plain pickups (60
                                    // points) bring red, and collecting it adds 30 and makes
                                    // goldenProgress 7.
                                    if (redBogieActive) {
                                        score += 30;
                                        redBogieActive = false;
                                        goldenProgress++;
                                        bonusFlag = true;
                                        showBonus = true;
                                        bonusX = goalX;
                                        bonusY = goalY;
                                        if (MenuScreen.sound.enabled) {
                                            MenuScreen.playMusic("/Red Bogie.mid", "audio/midi");
                                            MenuScreen.setVolume(0, 1);
                                        }
                                    } else if (goldenBogieActive) {
                                        score += 100;
                                        redProgress = 0;
                                        goldenBogieActive = false;
                                        bonusFlag = false;
                                        showBonus = true;
                                        bonusX = goalX;
                                        bonusY = goalY;
                                        if (MenuScreen.sound.enabled) {
                                            MenuScreen.playMusic("/Golden Bogie.mid", "audio/midi");
                                            MenuScreen.setVolume(0, 1);
                                        }
                                    } else {
                                        redProgress++;
                                        goldenProgress++;
                                        score += 10;
                                    }
                                    break;

                                default:
                                    break;
                                }

                                /**
                                 * check for completed level
                                 */
                                switch (level) {
                                // 1st Level
                                case 1:
                                    // Each case compares score with that level's target. On
                                    // success it advances level at once, stops the train, and
                                    // banks score plus 100 per remaining life. Example: ten plain
                                    // pickups on level 1 give score 100, and with 3 lives
                                    // totalScore grows by 400. Level 15 has no case, so it runs
                                    // until the lives are gone.
                                    if (score >= 100) {
                                        level++;
                                        levelFinished = true;
                                        totalScore += score + (100 * lives);
                                        levelComplete = true;
                                    }
                                    break;
                                // 2nd Level
                                case 2:
                                    if (score >= 200) {
                                        level++;
                                        levelFinished = true;
                                        totalScore += score + (100 * lives);
                                        levelComplete = true;
                                    }
                                    break;
                                // 3rd Level
                                case 3:
                                    if (score >= 250) {
                                        level++;
                                        levelFinished = true;
                                        totalScore += score + (100 * lives);
                                        levelComplete = true;
                                    }
                                    break;
                                // 4th Level
                                case 4:
                                    if (score >= 300) {
                                        level++;
                                        levelFinished = true;
                                        totalScore += score + (100 * lives);
                                        levelComplete = true;
                                    }
                                    break;
                                // 5th Level
                                case 5:
                                    if (score >= 350) {
                                        level++;
                                        levelFinished = true;
                                        totalScore += score + (100 * lives);
                                        levelComplete = true;
                                    }
                                    break;
                                // 6th Level
                                case 6:
                                    if (score >= 400) {
                                        level++;
                                        levelFinished = true;
                                        totalScore += score + (100 * lives);
                                        levelComplete = true;
                                    }
                                    break;
                                // 7th Level
                                case 7:
                                    if (score >= 450) {
                                        level++;
                                        levelFinished = true;
                                        totalScore += score + (100 * lives);
                                        levelComplete = true;
                                    }
                                    break;
                                // 8th Level
                                case 8:
                                    if (score >= 500) {
                                        level++;
                                        levelFinished = true;
                                        totalScore += score + (100 * lives);
                                        levelComplete = true;
                                    }
                                    break;
                                // 9th Level
                                case 9:
                                    if (score >= 550) {
                                        level++;
                                        levelFinished = true;
                                        totalScore += score + (100 * lives);
                                        levelComplete = true;
                                    }
                                    break;
                                // 10th Level
                                case 10:
                                    if (score >= 600) {
                                        level++;
                                        levelFinished = true;
                                        totalScore += score + (100 * lives);
                                        levelComplete = true;
                                    }
                                    break;
                                // 11th Level
                                case 11:
                                    if (score >= 650) {
                                        level++;
                                        levelFinished = true;
                                        totalScore += score + (100 * lives);
                                        levelComplete = true;
                                    }
                                    break;
                                // 12th Level
                                case 12:
                                    if (score >= 700) {
                                        level++;
                                        levelFinished = true;
                                        totalScore += score + (100 * lives);
                                        levelComplete = true;
                                    }
                                    break;
                                // 13th Level
                                case 13:
                                    if (score >= 750) {
                                        level++;
                                        levelFinished = true;
                                        totalScore += score + (100 * lives);
                                        levelComplete = true;
                                    }
                                    break;
                                // 14th Level
                                case 14:
                                    if (score >= 800) {
                                        level++;
                                        levelFinished = true;
                                        totalScore += score + (100 * lives);
                                        levelComplete = true;
                                    }
                                    break;
                                default:
                                    break;
                                }

                                // An equality test that resets the count right away, so the count
                                // must land exactly on the goal. Activating red cancels an active
                                // golden trailer and restarts the red timer.
                                if (redProgress == redBogieGoal) {
                                    redBogieActive = true;
                                    goldenBogieActive = false;
                                    redTimer = 0;
                                    redProgress = 0;
                                }

                                // This test runs after the red one. Continuing the example above,
                                // six more plain pickups bring redProgress to 6 and goldenProgress
                                // to 13 on the same tick. Red activates first, then golden
                                // activates and cancels it.
                                if (goldenProgress == goldenBogieGoal) {
                                    goldenBogieActive = true;
                                    redBogieActive = false;
                                    goldenTimer = 0;
                                    goldenProgress = 0;
                                }

                                // A new goal is picked after every pickup, once bonusX and bonusY
                                // have saved the old one. A freshly activated red or golden
                                // trailer therefore appears at the new spot.
                                findFreeSpawn();

                                //Add the wagon - with good orientation
                                int tailX = ((Car) cars.lastElement()).getX();
                                int tailY = ((Car) cars.lastElement()).getY();
                                // The new wagon goes one tile behind the tail, on the side given
                                // by the tail's pathType group: 0, 4, 5 below; 1, 8, 9 left; 2, 6,
                                // 7 above; 3, 10, 11 right. Other values add nothing. Example: a
                                // tail at (96, 224) with pathType 0 gets a wagon at (96, 240).
                                switch (((Car) cars.lastElement()).pathType) {
                                case 0:
                                case 4:
                                case 5:
                                    if (!levelComplete) {
                                        cars.addElement(new Car(tailX, tailY + 16, (byte) 0,
                                                (byte) 1, true));
                                    }
                                    break;
                                case 1:
                                case 8:
                                case 9:
                                    if (!levelComplete) {
                                        cars.addElement(new Car(tailX - 16, tailY, (byte) 1,
                                                (byte) 1, true));
                                    }
                                    break;
                                case 2:
                                case 6:
                                case 7:
                                    if (!levelComplete) {
                                        cars.addElement(new Car(tailX, tailY - 16, (byte) 2,
                                                (byte) 1, true));
                                    }
                                    break;
                                case 3:
                                case 10:
                                case 11:
                                    if (!levelComplete) {
                                        cars.addElement(new Car(tailX + 16, tailY, (byte) 3,
                                                (byte) 1, true));
                                    }
                                    break;
                                default:
                                break;
                                }
                            }
                        }
                    }

                    // check collision with other wagons
                    if (!exploding && !levelComplete && inputDelay <= 0) {
                        if (!levelFinished) {
                            // Compares the head with every wagon from the tail to index 1. A match
                            // costs one life and places the blast from the head's sprite. The loop
                            // stops at the first hit, so at most one life is lost this way per
                            // tick.
                            for (int index = cars.size() - 1; index > 0; index--) {
                                int carX = ((Car) cars.elementAt(index)).getX();
                                int carY = ((Car) cars.elementAt(index)).getY();
                                int headX = ((Car) cars.elementAt(0)).getX();
                                int headY = ((Car) cars.elementAt(0)).getY();

                                if (headX == carX && headY == carY) {
                                    // COLLISION detected
                                    lives--;
                                    placeExplosion(((Car) cars.elementAt(0)).sprite, headX, headY);
                                    exploding = true;
                                    break;
                                }
                            }
                        }
                    }

                    //check collision with obstacles
                    try {
                        // Only a head inside x 0 to 240 and y 32 to 319 is tested. The tile
                        // checked is the one the head is about to enter in Car.direction: 0 the
                        // row above, 1 the column right, 2 the row below, 3 the column left. At
                        // the outer rows and columns, the head's own tile is used instead.
                        if (leadX >= 0 && leadX <= 240 && leadY >= 32 && leadY < 320) {
                            if (!exploding && !levelComplete && inputDelay <= 0) {
                                if (!levelFinished) {
                                    int indX = 0;
                                    int indY = 0;
                                    switch (Car.direction) {
                                    case 0:
                                        // Example for direction 0 at (96, 208): column 96 >> 4 =
                                        // 6, and row ((208 - 32) >> 4) - 1 = 10. That is the tile
                                        // whose top is at y 192, just above the head.
                                        if (leadX == 240) {
                                            indX = (leadX >> 4) - 1;
                                        } else {
                                            indX = leadX >> 4;
                                        }
                                        if (leadY == 32) {
                                            indY = (leadY - 32) >> 4;
                                        }
                                        if (leadY < 320 && leadY > 32) {
                                            indY = ((leadY - 32) >> 4) - 1;
                                        }

                                        break;
                                    case 1:
                                        if (leadX < 224) {
                                            indX = (leadX >> 4) + 1;
                                        } else if (leadX == 224) {
                                            indX = leadX >> 4;
                                        }
                                        if (leadY < 320 && leadY >= 32) {
                                            indY = (leadY - 32) >> 4;
                                        }
                                        break;

                                    case 2:
                                        if (leadX == 240) {
                                            indX = (leadX >> 4) - 1;
                                        } else {
                                            indX = leadX >> 4;
                                        }
                                        if (leadY < 304 && leadY >= 32) {
                                            indY = ((leadY - 32) >> 4) + 1;
                                        } else if (leadY == 304) {
                                            indY = (leadY - 32) >> 4;
                                        }

                                        break;
                                    case 3:
                                        if (leadX >= 16) {
                                            indX = (leadX >> 4) - 1;
                                        } else if (leadX == 16) {
                                            indX = leadX >> 4;
                                        }
                                        if (leadY < 320 && leadY >= 32) {
                                            indY = (leadY - 32) >> 4;
                                        }
                                        break;
                                    default:
                                    break;
                                    }
                                    // A tile value of 0 or more counts as an obstacle. An index
                                    // that lands outside the grid throws, is logged by the catch
                                    // below, and that tick has no obstacle hit.
                                    if (trackGrid[indY][indX] >= 0) {
                                        if (!levelComplete) {
                                            int carX = ((Car) cars.elementAt(0)).getX();
                                            int carY = ((Car) cars.elementAt(0)).getY();

                                            // COLLISION
                                            lives--;
                                            placeExplosion(((Car) cars.elementAt(0)).sprite, carX, carY);
                                            exploding = true;
                                            // This break leaves the level switch, so the bonus
                                            // timers, the explosion step and the level-end steps
                                            // below are skipped for this tick.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception exception) {
                        System.out.println(" error in checting collision  " + exception);
                    }

                    // red and golden bogie timers
                    if (redBogieActive && redTimer <= redBogieWindow && !exploding && !levelComplete && !levelFinished) {
                        // A red trailer stays offered while redTimer is within the window. With
                        // the usual 25, it counts up to 26 and expires on the next tick, after
                        // which findFreeSpawn places a plain goal. The timer stands still during a
                        // crash and after the level is complete.
                        redTimer++;
                    } else if (redBogieActive && !exploding && !levelComplete) {
                        redBogieActive = false;
                        findFreeSpawn();
                    }
                    // The golden trailer works the same way, using goldenBogieWindow: 30 ticks, or
                    // 45 on level 14.
                    if (goldenBogieActive && goldenTimer <= goldenBogieWindow && !exploding && !levelComplete && !levelFinished) {
                        goldenTimer++;
                    } else if (goldenBogieActive && !exploding && !levelComplete && !levelFinished) {
                        goldenBogieActive = false;
                        findFreeSpawn();
                    }

                    // The crash animation gains one frame per tick until explosionFrame reaches 5.
                    // On the next tick loadLevel rebuilds the level: a three-car train and cleared
                    // bonus and streak state, with score and remaining lives carried over. The map
                    // is not reloaded here.
                    if (!exploding || explosionFrame >= 5) {
                        if (exploding) {
                            exploding = false;
                            explosionFrame = 0;

                            loadLevel(level);
                            inputDelay = 12;

                            // If no more lives...
                            if (lives <= 0) {
                                // Out of lives, the intro music restarts. Levels below 15 end on
                                // the crash screen (state 7); the bonus level ends on the final
                                // screen (state 8).
                                MenuScreen.playMusic("/intro.mid", "audio/midi");
                                MenuScreen.setVolume(0, -1);
                                if (level < 15) {
                                    setState(7);
                                } else {
                                    setState(8);
                                }
                            }
                        }
                    } else {
                        explosionFrame++;
                    }

                    // After a short pause, load the next map and show the scoreboard
                    if (completeTimer > 7 && levelFinished) {
                        // level was already advanced at completion, so this loads the next level's
                        // map and target while the scoreboard (state 20) reports the level just
                        // finished.
                        switch (level) {
                        // 1st Level
                        case 1:
                            loadMap("01.tsp");
                            targetScore = 100;
                            break;
                        // 2nd Level
                        case 2:
                            loadMap("02.tsp");
                            targetScore = 200;
                            break;
                        // 3rd Level
                        case 3:
                            loadMap("03.tsp");
                            targetScore = 250;
                            break;
                        // 4th Level
                        case 4:
                            loadMap("04.tsp");
                            targetScore = 300;
                            break;
                        // 5th Level
                        case 5:
                            loadMap("05.tsp");
                            targetScore = 350;
                            break;
                        // 6th Level
                        case 6:
                            loadMap("06.tsp");
                            targetScore = 400;
                            break;
                        // 7th Level
                        case 7:
                            loadMap("07.tsp");
                            targetScore = 450;
                            break;
                        // 8th Level
                        case 8:
                            loadMap("08.tsp");
                            targetScore = 500;
                            break;
                        // 9th Level
                        case 9:
                            loadMap("09.tsp");
                            targetScore = 550;
                            break;
                        // 10th Level
                        case 10:
                            loadMap("10.tsp");
                            targetScore = 600;
                            break;
                        // 11th Level
                        case 11:
                            loadMap("11.tsp");
                            targetScore = 650;
                            break;
                        // 12th Level
                        case 12:
                            loadMap("12.tsp");
                            targetScore = 700;
                            break;
                        // 13th level
                        case 13:
                            loadMap("13.tsp");
                            targetScore = 750;
                            break;
                        // 14th level
                        case 14:
                            loadMap("14.tsp");
                            targetScore = 800;
                            break;
                        // 15th Level - bonus level
                        case 15:
                            loadMap("15.tsp");
                            break;

                        default:
                            break;
                        }
                        setState(20);
                        levelFinished = false;
                        completeTimer = 0;
                        // Leaves the level switch right after opening the scoreboard.
                        break;
                    }
                    // Counts up to 8 standstill ticks after the last pickup, which the block above
                    // waits for.
                    if (completeTimer <= 7 && levelFinished) {
                        completeTimer++;
                    }
                } catch (Exception exception) {
                    System.out.println(" erorr  " + exception);
                }
                break;
            }

            default:
             break;
            }
            break;

        case 4:
            if (((GameCanvas.keyPressed & 0x4020) != 0) && !mainMenuSelected) {
                if (!restartPending && !mainMenuSelected) {
                    // Confirm acts on the highlighted item only when no other choice is already
                    // running. The three items follow menuLabels: resume, new game, main menu.
                    switch (menuIndex) {
                    // resume
                    case 0:
                        resumeSelected = true;
                        inputDelay = 12;
                        break;
                    // new game
                    case 1:
                        // New game banks nothing: totalScore returns to 0 and lives to 3. paint
                        // then runs the exit animation and enters state 0, where restartPending
                        // leads to level selection.
                        restartPending = true;
                        totalScore = 0;
                        lives = 3;
                        // savedLevel is only ever raised, so the range of unlocked levels never
                        // shrinks.
                        if (level >= MenuScreen.savedLevel) {
                            MenuScreen.savedLevel = level;
                        }
                        newGameSelected = true;
                        break;
                    // main menu
                    case 2:
                        mainMenuSelected = true;
                        MenuScreen.playMusic("/intro.mid", "audio/midi");

                        inputDelay = 12;
                        break;

                    default:
                        break;
                    }
                }
            }
            // Cursor moves are blocked once a choice is running. The cursor wraps at both ends;
            // for example, up from RESUME reaches MAIN MENU.
            if (((GameCanvas.keyPressed & 0x404) != 0) && (!resumeSelected) && (!restartPending) && (!mainMenuSelected)) {
                menuIndex--;
                if (menuIndex < 0) {
                    menuIndex = menuLabels.length - 1;
                }
            }
            if (((GameCanvas.keyPressed & 0x900) != 0) && (!resumeSelected) && (!restartPending) && (!mainMenuSelected)) {
                menuIndex++;
                if (menuIndex > menuLabels.length - 1) {
                    menuIndex = 0;
                }
            }
            break;

        case 5:
            if ((GameCanvas.keyPressed & 0x4020) != 0) {
                setState(2);
                return;
            }
            break;

        case 6:
            if ((GameCanvas.keyPressed & 0x4020) != 0) {
                // Game-over confirm submits score for the high-score table, unlocks up to the
                // reached level, and reloads through state 0 with restartPending, which returns to
                // level selection. loadingCounter and GameCanvas.tickCounter are zeroed, so the
                // loading screen counts from the start at menu speed 60.
                restartPending = true;
                GameCanvas.gameSpeed = 60;
                lives = 3;
                GameCanvas.menuScreen.checkHighScore(score);
                gameOver = true;
                if (level >= MenuScreen.savedLevel) {
                    MenuScreen.savedLevel = level;
                }
                restartPending = true;
                GameCanvas.tickCounter = 0;
                loadingCounter = 0;
                GameCanvas.gameSpeed = 60;
                totalScore = 0;
                score = 0;
                setState(0);
                return;
            }
            break;

        case 7:
            if ((GameCanvas.keyPressed & 0x4020) != 0) {
                // The end screens fold the banked totalScore into score before the game-over
                // screen, so the high-score check receives the whole game's points. Example: 120
                // on the fatal level plus 1450 banked gives 1570.
                score += totalScore;
                setState(6);
                return;
            }
            break;

        case 8:
            if ((GameCanvas.keyPressed & 0x4020) != 0) {
                score += totalScore;
                setState(6);
            }
            break;

        case 20:
            if ((GameCanvas.keyPressed & 0x4020) != 0) {
                // The scoreboard moves on to the intro of the next level; level was already raised
                // at completion.
                setState(2);
                return;
            }
            break;

        case 21:
            if ((GameCanvas.keyPressed & 0x4020) != 0) {
                // Returns to play and clears the pause overlay.
                setState(3);
                paused = false;
                return;
            }
            break;

        default:
        break;
        }
    }

    /**
     * Draws gameplay, menus, transitions and visual effects to the screen.
     */
    public final void paint(Graphics g) {
        // Every frame starts with a full-screen clip and a white fill. Several helpers narrow the
        // clip, so later drawing must not assume the full screen.
        g.setClip(0, 0, 240, 320);
        g.setColor(0xFFFFFFFF);
        /**
         * Fill the background.
         */
        g.fillRect(0, 0, 240, 320);
        // frameCounter drives the two-frame border animation. Frames where frameCounter % 4 is
        // below 2 use the level-1 tiles and the rest use the level-2 tiles, so the border swaps
        // every two frames.
        GameCanvas.menuScreen.frameCounter++;
        switch (state) {

        /**
         * Loading screen.
         */
        case 0:
            g.drawImage(MenuScreen.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            GameCanvas.menuScreen.backdrop.setSize(240, 320);
            GameCanvas.menuScreen.backdrop.paint(g);

            if ((GameCanvas.menuScreen.frameCounter % 4) < 2) {
                // Twelve tiles 28 px apart cover the 320 px height on both sides, with the right
                // column right-aligned at x 240. Nine tiles cover the 240 px width at the top and
                // bottom.
                for (int x = 0; x < 12; x++) {
                    g.drawImage(MenuScreen.level1Tile, 0, x * 28, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(MenuScreen.level1Tile, 240, x * 28, Graphics.TOP | Graphics.RIGHT);
                }
                for (int x = 0; x < 9; x++) {
                    g.drawImage(MenuScreen.level1TileFlipped, x * 28, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(MenuScreen.level1TileFlipped, x * 28, 320, Graphics.BOTTOM | Graphics.LEFT);
                }
            } else {
                for (int x = 0; x < 12; x++) {
                    g.drawImage(MenuScreen.level2Tile, 0, x * 28, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(MenuScreen.level2Tile, 240, x * 28, Graphics.TOP | Graphics.RIGHT);
                }
                for (int x = 0; x < 9; x++) {
                    g.drawImage(MenuScreen.level2TileFlipped, x * 28, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(MenuScreen.level2TileFlipped, x * 28, 320, Graphics.BOTTOM | Graphics.LEFT);
                }
            }

            /**
             * List text.
             */
            for (int i = 0; i < textLines.size(); i++) {
                MenuScreen.fonts[0].drawString(g,
                        ((String) textLines.elementAt(i)).toUpperCase(),
                        120,
                        55 + (i * 15),
                        Graphics.TOP | Graphics.HCENTER, true);
            }
            MenuScreen.fonts[0].drawString(g, "LOADING", 120, 270, Graphics.TOP | Graphics.HCENTER, true);

            /**
             * Loading animation on the bottom.
             */
            g.setColor(0xffffff);
            // The bar grows from the centre at x 120, two pixels wider per counted tick. At
            // loadingCounter 25 it spans x 95 to 145.
            g.fillRect(120 - loadingCounter, 280, loadingCounter << 1, 2);
            break;

        // level selection
        case 1:
            g.drawImage(MenuScreen.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            GameCanvas.menuScreen.backdrop.setSize(240, 320);
            GameCanvas.menuScreen.backdrop.paint(g);
            if ((GameCanvas.menuScreen.frameCounter % 4) < 2) {
                for (int i = 0; i < 12; i++) {
                    g.drawImage(MenuScreen.level1Tile, 0, i * 28, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(MenuScreen.level1Tile, 240, i * 28, Graphics.TOP | Graphics.RIGHT);
                }
                for (int i = 0; i < 9; i++) {
                    g.drawImage(MenuScreen.level1TileFlipped, i * 28, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(MenuScreen.level1TileFlipped, i * 28, 320, Graphics.BOTTOM | Graphics.LEFT);
                }
            } else {
                for (int i = 0; i < 12; i++) {
                    g.drawImage(MenuScreen.level2Tile, 0, i * 28, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(MenuScreen.level2Tile, 240, i * 28, Graphics.TOP | Graphics.RIGHT);
                }
                for (int i = 0; i < 9; i++) {
                    g.drawImage(MenuScreen.level2TileFlipped, i * 28, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(MenuScreen.level2TileFlipped, i * 28, 320, Graphics.BOTTOM | Graphics.LEFT);
                }
            }
            // Lists levels 1 to 15 in 15 px rows starting at y 55. The chosen level gets two
            // arrows, with arrow2 nudged by arrowFrame, and levels above savedLevel also get the
            // lock image.
            for (int i = 1; i < 16; i++) {
                if (i == level) {
                    g.setClip(0, 0, 240, 320);
                    MenuScreen.fonts[0].drawString(g, "LEVEL " + i, 120, 40 + (i * 15), Graphics.TOP | Graphics.HCENTER, true);
                    g.drawImage(arrow1, 70, 40 + (i * 15), Graphics.TOP | Graphics.LEFT);
                    g.drawImage(arrow2, 74 + arrowFrame, 40 + (i * 15), Graphics.TOP | Graphics.LEFT);
                } else {
                    MenuScreen.fonts[0].drawString(g, "LEVEL " + i, 120, 40 + (i * 15), Graphics.TOP | Graphics.HCENTER, true);
                }
                if (i > MenuScreen.savedLevel) {
                    g.drawImage(lockImage, 72, 40 + (i * 15), Graphics.TOP | Graphics.LEFT);
                }
            }
            MenuScreen.fonts[0].drawString(g, "SELECT LEVEL ", 120, 25, Graphics.TOP | Graphics.HCENTER, true);
            g.drawImage(MenuScreen.pressJoystickImage, 120, 302, Graphics.TOP | Graphics.HCENTER);
            if (arrowFrame < 3) {
                arrowFrame++;
            } else {
                arrowFrame = 0;
            }
            break;

        // level intro text
        case 2:
            g.drawImage(levelScreen, 0, 0, Graphics.TOP | Graphics.LEFT);
            GameCanvas.menuScreen.backdrop.setSize(240, 320);
            GameCanvas.menuScreen.backdrop.paint(g);
            // The animated tile columns at x 35 and 198 are clipped to the top 211 px of the intro
            // image. The clip is reset before the text is drawn.
            g.setClip(0, 0, 240, 211);
            if ((GameCanvas.menuScreen.frameCounter % 4) < 2) {
                for (int i = 0; i < 8; i++) {
                    g.drawImage(MenuScreen.level1Tile, 35, i * 28, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(MenuScreen.level1Tile, 198, i * 28, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                for (int i = 0; i < 8; i++) {
                    g.drawImage(MenuScreen.level2Tile, 35, i * 28, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(MenuScreen.level2Tile, 198, i * 28, Graphics.TOP | Graphics.LEFT);
                }
            }
            g.setClip(0, 0, 240, 320);
            for (int i = 0; i < textLines.size(); i++) {
                MenuScreen.fonts[3].drawString(g, ((String) textLines.elementAt(i)).toUpperCase(), 120, 55 + (i * 15), Graphics.TOP | Graphics.HCENTER, true);
            }
            MenuScreen.fonts[3].drawString(g, "LEVEL : " + level, 120, 25, Graphics.TOP | Graphics.HCENTER, true);
            // Level 15 shows no target because it has none.
            if (level <= 14) {
                MenuScreen.fonts[3].drawString(g, "TARGET: " + targetScore, 120, 180, Graphics.TOP | Graphics.HCENTER, true);
            }
            g.drawImage(MenuScreen.pressJoystickImage, 120, 302, Graphics.TOP | Graphics.HCENTER);
            break;

        case 3:
        case 21: {
            /**
             * Draw graphic BG.
             */
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
            GameCanvas.menuScreen.backdrop.setSize(240, 320);
            GameCanvas.menuScreen.backdrop.paint(g);

            // Play layers are drawn back to front: background, smoke streak, cars, the couplings
            // between cars, panel and counters, track tiles, goal trailer, bonus label, explosion,
            // and finally the pause overlay.
            if (smokeActive) {
                //setup streak
                drawStreaks(g);
                // smokeTimer advances after drawing, so drawStreaks shows the full streak on the
                // first five frames and shortens it from then on.
                if (smokeTimer < 4) {
                    smokeTimer++;
                }
            }

            g.setClip(0, 0, 240, 320);

            // Draw boxcars and the engine...
            for (int i = 0; i < cars.size(); i++) {
                ((Car) cars.elementAt(i)).draw(g);
            }

            // Couplings are drawn after the cars, so their lines lie over the car images.
            drawTrails(g);

            /**
             * Draw panel.
             */
            g.drawImage(panel, 0, -1, Graphics.TOP | Graphics.LEFT);

            /**
             * Meters.
             */
            drawNumber(g, 86, 14, score); //score
            if (level <= 14) {
                drawNumber(g, 195, 15, targetScore); //target score
            }

            g.setClip(0, 0, 240, 320);
            g.setColor(0xffff00);
            g.setFont(gameFont);
            g.drawImage(boggiRight, 21, 10, Graphics.TOP | Graphics.LEFT);
            // Lives are drawn as a number in the system font next to a small wagon icon.
            g.drawString("" + lives, 40, 7, Graphics.TOP | Graphics.LEFT);

            // drawTrack leaves the clip set to the last tile it drew, which is why the clip is
            // reset just after.
            drawTrack(g);

            g.setClip(0, 0, 240, 320);
            // Goal trailer: while red or golden is active, it flickers between two images every
            // frame. The green one alternates with Car.frame. Nothing is drawn once the level has
            // finished.
            if (redBogieActive || goldenBogieActive || levelFinished) {
                if (redBogieActive && !levelFinished) {
                    if ((flickerCounter % 2) != 0) {
                        g.drawImage(boggiRed1, goalX, goalY, Graphics.TOP | Graphics.LEFT);
                        flickerCounter++;
                    } else {
                        g.drawImage(boggiRed, goalX, goalY, Graphics.TOP | Graphics.LEFT);
                        flickerCounter++;
                    }
                } else if (goldenBogieActive && !levelFinished) {
                    if ((flickerCounter % 2) != 0) {
                        g.drawImage(boggiGolden1, goalX, goalY, Graphics.TOP | Graphics.LEFT);
                        flickerCounter++;
                    } else {
                        g.drawImage(boggiGolden, goalX, goalY, Graphics.TOP | Graphics.LEFT);
                        flickerCounter++;
                    }
                }
            } else if ((Car.frame % 2) != 0) {
                g.drawImage(boggiGreen1, goalX, goalY, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(boggiGreen, goalX, goalY, Graphics.TOP | Graphics.LEFT);
            }

            // Bonus label.
            if (showBonus == true) {
                drawBonusMeter(g, bonusX, bonusY);
            }

            //Draw explosion - last
            if (exploding) {
                // The crash sound starts at frame 2, when drawExplosion switches from the blast
                // strip to the crash image, and the music stops there.
                if (explosionFrame == 2 && MenuScreen.sound.enabled) {
                    MenuScreen.playEffect("/Crash.amr", "audio/amr");
                    MenuScreen.stopMusic(0);
                }
                drawExplosion(g);
            }

            // Overlay used by paused play (state 21): a black band with a white border across the
            // middle of the screen.
            if (paused) {
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                g.fillRect(0, 145, 240, 30);
                g.setColor(0xffffff);
                g.drawRect(0, 145, 240, 30);
                MenuScreen.fonts[0].drawString(g, "RESUME", 120, 155, Graphics.TOP | Graphics.HCENTER, true);
                g.drawImage(MenuScreen.pressJoystickImage, 120, 302, Graphics.TOP | Graphics.HCENTER);
            }
            break;
        }

        // pause menu
        case 4:
            g.drawImage(MenuScreen.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            GameCanvas.menuScreen.backdrop.setSize(240, 320);
            GameCanvas.menuScreen.backdrop.paint(g);
            // Menu items sit 50 px apart. The highlighted item is drawn as a train with a smoke
            // puff and its label; the others are drawn as containers with their labels.
            for (int i = 0; i < menuLabels.length; i++) {
                if (i == menuIndex) {
                    if (resumeSelected) {
                        transitionActive = true;
                        // Transition shared by all three choices. While transitionCounter runs
                        // from 13 to 31, the cursor and label slide 15 px left per frame, 285 px
                        // in all. At 32 the action fires; resume restores the speed for the level
                        // band: 190, 170 or 150.
                        if (MenuScreen.transitionCounter > 12 && MenuScreen.transitionCounter < 32) {
                            MenuScreen.cursorX -= 15;
                            MenuScreen.labelX -= 15;
                        } else if (MenuScreen.transitionCounter >= 32) {
                            MenuScreen.transitionCounter = 0;
                            setState(3);
                            resumeSelected = false;
                            switch (level) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5: {
                                GameCanvas.gameSpeed = 190;
                                break;
                            }
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10: {
                                GameCanvas.gameSpeed = 170;
                                break;
                            }
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15: {
                                GameCanvas.gameSpeed = 150;
                                break;
                            }
                            default:
                            break;
                            }
                            menuSmokeStep = 0;
                        }
                        MenuScreen.transitionCounter++;
                    }
                    // New game returns to state 0 at menu speed 60, where restartPending leads to
                    // level selection.
                    if (newGameSelected) {
                        transitionActive = true;
                        if (MenuScreen.transitionCounter > 12 && MenuScreen.transitionCounter < 32) {
                            MenuScreen.cursorX -= 15;
                            MenuScreen.labelX -= 15;
                        } else if (MenuScreen.transitionCounter >= 32) {
                            MenuScreen.transitionCounter = 0;
                            GameCanvas.gameSpeed = 60;
                            setState(0);
                            menuSmokeStep = 0;
                            newGameSelected = false;
                        }
                        MenuScreen.transitionCounter++;
                    }
                    // Main menu calls setPage(2) on the menu screen, resets the menu state and
                    // tick counter, and sets this screen back to state 3.
                    if (mainMenuSelected) {
                        transitionActive = true;
                        if (MenuScreen.transitionCounter > 12 && MenuScreen.transitionCounter < 32) {
                            MenuScreen.cursorX -= 15;
                            MenuScreen.labelX -= 15;
                        } else if (MenuScreen.transitionCounter >= 32) {
                            GameCanvas.gameSpeed = 60;
                            setState(3);
                            GameCanvas.menuScreen.setPage(2);
                            MenuScreen.resetMenuState();
                            GameCanvas.tickCounter = 0;
                            mainMenuSelected = false;
                            menuSmokeStep = 0;
                        }
                        MenuScreen.transitionCounter++;
                    }
                    // menuFrame % 6 steps through five puff images, each drawn a little higher and
                    // further right, and shows no puff on one frame in six.
                    MenuScreen.menuFrame++;
                    g.setClip(0, 0, 240, 320);
                    if ((MenuScreen.menuFrame % 6) < 1) {
                        g.drawImage(MenuScreen.smokeFrame1, MenuScreen.cursorX + 13 - 4, 58 + (i * 50), Graphics.TOP | Graphics.LEFT);
                    } else if ((MenuScreen.menuFrame % 6) < 2) {
                        g.drawImage(MenuScreen.smokeFrame2, MenuScreen.cursorX + 13 + 2 - 4, 56 + (i * 50), Graphics.TOP | Graphics.LEFT);
                    } else if ((MenuScreen.menuFrame % 6) < 3) {
                        g.drawImage(MenuScreen.smokeFrame3, MenuScreen.cursorX + 13 + 4 - 4, 53 + (i * 50), Graphics.TOP | Graphics.LEFT);
                    } else if ((MenuScreen.menuFrame % 6) < 4) {
                        g.drawImage(MenuScreen.smokeFrame4, MenuScreen.cursorX + 13 + 6 - 4, 51 + (i * 50), Graphics.TOP | Graphics.LEFT);
                    } else if ((MenuScreen.menuFrame % 6) < 5) {
                        g.drawImage(MenuScreen.smokeFrame5, MenuScreen.cursorX + 13 + 8 - 4, 48 + (i * 50), Graphics.TOP | Graphics.LEFT);
                    }
                    g.drawImage(MenuScreen.roadTrainImage, MenuScreen.cursorX - 4, 62 + (i * 50), Graphics.TOP | Graphics.LEFT);
                    MenuScreen.fonts[0].drawString(g, menuLabels[i], MenuScreen.labelX, 72 + (i * 50), Graphics.TOP | Graphics.HCENTER, true);
                    // While a choice animates, menuSmokeStep counts frames and shows puffs in
                    // 2-frame windows. Three puffs appear at menuSmokeX, then others 54 and 104 px
                    // further left. Steps 14 to 16 and those above 28 show none.
                    if (transitionActive) {
                        menuSmokeStep++;
                        if (menuSmokeStep >= 2 && menuSmokeStep <= 3) {
                            g.drawImage(MenuScreen.smokeFrames[0], menuSmokeX, 85 + (i * 50), Graphics.TOP | Graphics.LEFT);
                        }
                        if (menuSmokeStep >= 4 && menuSmokeStep <= 5) {
                            g.drawImage(MenuScreen.smokeFrames[1], menuSmokeX + 2, 83 + (i * 50), Graphics.TOP | Graphics.LEFT);
                        }
                        if (menuSmokeStep >= 6 && menuSmokeStep <= 7) {
                            g.drawImage(MenuScreen.smokeFrames[2], menuSmokeX, 81 + (i * 50), Graphics.TOP | Graphics.LEFT);
                        }
                        if (menuSmokeStep >= 8 && menuSmokeStep <= 9) {
                            g.drawImage(MenuScreen.smokeFrames[0], menuSmokeX, 85 + (i * 50), Graphics.TOP | Graphics.LEFT);
                        }
                        if (menuSmokeStep >= 10 && menuSmokeStep <= 11) {
                            g.drawImage(MenuScreen.smokeFrames[1], menuSmokeX + 2, 83 + (i * 50), Graphics.TOP | Graphics.LEFT);
                        }
                        if (menuSmokeStep >= 12 && menuSmokeStep <= 13) {
                            g.drawImage(MenuScreen.smokeFrames[2], menuSmokeX, 81 + (i * 50), Graphics.TOP | Graphics.LEFT);
                        }
                        if (menuSmokeStep >= 17 && menuSmokeStep <= 18) {
                            g.drawImage(MenuScreen.smokeFrames[0], menuSmokeX - 54, 85 + (i * 50), Graphics.TOP | Graphics.LEFT);
                        }
                        if (menuSmokeStep >= 19 && menuSmokeStep <= 20) {
                            g.drawImage(MenuScreen.smokeFrames[1], menuSmokeX - 54, 83 + (i * 50), Graphics.TOP | Graphics.LEFT);
                        }
                        if (menuSmokeStep >= 21 && menuSmokeStep <= 22) {
                            g.drawImage(MenuScreen.smokeFrames[3], menuSmokeX - 54, 81 + (i * 50), Graphics.TOP | Graphics.LEFT);
                        }
                        if (menuSmokeStep >= 23 && menuSmokeStep <= 24) {
                            g.drawImage(MenuScreen.smokeFrames[0], menuSmokeX - 104, 85 + (i * 50), Graphics.TOP | Graphics.LEFT);
                        }
                        if (menuSmokeStep >= 25 && menuSmokeStep <= 26) {
                            g.drawImage(MenuScreen.smokeFrames[1], menuSmokeX - 104, 83 + (i * 50), Graphics.TOP | Graphics.LEFT);
                        }
                        if (menuSmokeStep >= 27 && menuSmokeStep <= 28) {
                            g.drawImage(MenuScreen.smokeFrames[3], menuSmokeX - 104, 81 + (i * 50), Graphics.TOP | Graphics.LEFT);
                        }
                    }
                } else {
                    g.setClip(0, 0, 240, 320);
                    g.drawImage(MenuScreen.containerImage, 70, 60 + (i * 50), Graphics.TOP | Graphics.LEFT);
                    MenuScreen.fonts[0].drawString(g, menuLabels[i], 120, 70 + (i * 50), Graphics.TOP | Graphics.HCENTER, true);
                }
            }
            // The animated border is drawn last, over the menu items.
            if ((GameCanvas.menuScreen.frameCounter % 4) < 2) {
                for (int i = 0; i < 12; i++) {
                    g.drawImage(MenuScreen.level1Tile, 0, i * 28, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(MenuScreen.level1Tile, 240, i * 28, Graphics.TOP | Graphics.RIGHT);
                }
                for (int i = 0; i < 9; i++) {
                    g.drawImage(MenuScreen.level1TileFlipped, i * 28, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(MenuScreen.level1TileFlipped, i * 28, 320, Graphics.BOTTOM | Graphics.LEFT);
                }
            } else {
                for (int i = 0; i < 12; i++) {
                    g.drawImage(MenuScreen.level2Tile, 0, i * 28, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(MenuScreen.level2Tile, 240, i * 28, Graphics.TOP | Graphics.RIGHT);
                }
                for (int i = 0; i < 9; i++) {
                    g.drawImage(MenuScreen.level2TileFlipped, i * 28, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(MenuScreen.level2TileFlipped, i * 28, 320, Graphics.BOTTOM | Graphics.LEFT);
                }
            }
            break;

        case 5:
            g.setColor(0xFFB000B0);
            g.drawString("LVELUP_PAGE", 120, 160, Graphics.TOP | Graphics.HCENTER);
            break;

        case 6:
            g.setColor(0xFFB000B0);
            g.drawString("GAMEOVER_PAGE", 120, 160, Graphics.TOP | Graphics.HCENTER);
            // The game-over image is drawn over the placeholder text.
            g.drawImage(gameOverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(MenuScreen.pressJoystickImage, 120, 302, Graphics.TOP | Graphics.HCENTER);
            break;

        case 7:
            g.drawImage(levelScreen, 0, 0, Graphics.TOP | Graphics.LEFT);
            GameCanvas.menuScreen.backdrop.setSize(240, 320);
            GameCanvas.menuScreen.backdrop.paint(g);
            g.drawImage(crashImage, 88, 1, Graphics.TOP | Graphics.LEFT);
            for (int i = 0; i < textLines.size(); i++) {
                MenuScreen.fonts[3].drawString(g, ((String) textLines.elementAt(i)).toUpperCase(), 120, 45 + (i * 15), Graphics.TOP | Graphics.HCENTER, true);
            }
            MenuScreen.fonts[0].drawString(g, "SCORE : " + (score + totalScore), 120, 185, Graphics.TOP | Graphics.HCENTER, true);
            g.drawImage(MenuScreen.pressJoystickImage, 120, 302, Graphics.TOP | Graphics.HCENTER);
            break;

        case 8:
            g.drawImage(levelScreen, 0, 0, Graphics.TOP | Graphics.LEFT);
            GameCanvas.menuScreen.backdrop.setSize(240, 320);
            GameCanvas.menuScreen.backdrop.paint(g);
            for (int i = 0; i < textLines.size(); i++) {
                MenuScreen.fonts[3].drawString(g, ((String) textLines.elementAt(i)).toUpperCase(), 120, 30 + (i * 15), Graphics.TOP | Graphics.HCENTER, true);
            }
            // Scores are listed only when more than 50 points were made, matching the message
            // chosen by setState(8).
            if (score > 50 || totalScore > 50) {
                MenuScreen.fonts[0].drawString(g, "YOU SCORED  : " + score, 120, 175, Graphics.TOP | Graphics.HCENTER, true);
                MenuScreen.fonts[0].drawString(g, "TOTAL SCORE : " + (score + totalScore), 120, 195, Graphics.TOP | Graphics.HCENTER, true);
            }
            g.drawImage(MenuScreen.pressJoystickImage, 120, 302, Graphics.TOP | Graphics.HCENTER);
            break;

        // top scores
        case 9:
            g.drawImage(MenuScreen.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            GameCanvas.menuScreen.backdrop.setSize(240, 320);
            GameCanvas.menuScreen.backdrop.paint(g);
            if ((GameCanvas.menuScreen.frameCounter % 4) < 2) {
                for (int i = 0; i < 12; i++) {
                    g.drawImage(MenuScreen.level1Tile, 0, i * 28, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(MenuScreen.level1Tile, 240, i * 28, Graphics.TOP | Graphics.RIGHT);
                }
                for (int i = 0; i < 9; i++) {
                    g.drawImage(MenuScreen.level1TileFlipped, i * 28, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(MenuScreen.level1TileFlipped, i * 28, 320, Graphics.BOTTOM | Graphics.LEFT);
                }
            } else {
                for (int i = 0; i < 12; i++) {
                    g.drawImage(MenuScreen.level2Tile, 0, i * 28, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(MenuScreen.level2Tile, 240, i * 28, Graphics.TOP | Graphics.RIGHT);
                }
                for (int i = 0; i < 9; i++) {
                    g.drawImage(MenuScreen.level2TileFlipped, i * 28, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(MenuScreen.level2TileFlipped, i * 28, 320, Graphics.BOTTOM | Graphics.LEFT);
                }
            }
            MenuScreen.drawScoreTable(g);
            MenuScreen.drawTitle(g, "Top Score");
            g.drawImage(MenuScreen.pressJoystickImage, 120, 302, Graphics.TOP | Graphics.HCENTER);
            break;

        // level scoreboard
        case 20:
            g.drawImage(levelScreen, 0, 0, Graphics.TOP | Graphics.LEFT);
            GameCanvas.menuScreen.backdrop.setSize(240, 320);
            GameCanvas.menuScreen.backdrop.paint(g);
            // Scoreboard for the level just finished. LEVEL SCORE is score plus 100 per remaining
            // life and is already included in totalScore. Example: score 250 with 2 lives shows
            // 450. level was raised at completion, hence level - 1.
            MenuScreen.fonts[0].drawString(g, "SCORE          -- " + score, 60, 70, Graphics.TOP | Graphics.LEFT, true);
            MenuScreen.fonts[0].drawString(g, "LIVES X 100   -- " + (100 * lives), 60, 105, Graphics.TOP | Graphics.LEFT, true);
            MenuScreen.fonts[0].drawString(g, "LEVEL SCORE  -- " + ((100 * lives) + score), 60, 140, Graphics.TOP | Graphics.LEFT, true);
            MenuScreen.fonts[0].drawString(g, "TOTAL SCORE -- " + totalScore, 60, 175, Graphics.TOP | Graphics.LEFT, true);
            MenuScreen.fonts[0].drawString(g, "CRAZY SCOREBOARD", 120, 20, Graphics.TOP | Graphics.HCENTER, true);
            MenuScreen.fonts[0].drawString(g, "LEVEL : " + (level - 1), 120, 40, Graphics.TOP | Graphics.HCENTER, true);
            g.drawImage(MenuScreen.pressJoystickImage, 120, 302, Graphics.TOP | Graphics.HCENTER);
            break;

        default:
        break;
        }
    }

    /**
     * Changes gameplay state and prepares the related screen/resources.
     */
    public final void setState(int nextState) {
        // Sets state to the given code and prepares its content; codes not listed leave state
        // unchanged. States 0, 2, 7 and 8 replace textLines with newly wrapped text, which paint
        // then draws.
        switch (nextState) {
            /**
             * Loading state.
             */
            case 0:
                state = 0;
                if (textLines.size() != 0) {
                    textLines.removeAllElements();
                }
                // Text is wrapped at width 150 here and on the end screens, and at 130 on the
                // intros from level 2 on.
                textLines = MenuScreen.wrapText("THE MORE LIVES YOU HAVE LEFT AT THE END OF THE LEVEL, THE MORE BONUS POINTS YOU SCORE.", 150);
                MenuScreen.setScrollLimits(textLines, 72);
                break;

            case 1:
                state = 1;
                break;
            /**
             * Intro-state.
             */
            case 2:
                // Intro text per level. Any other level value keeps the previous lines.
                switch (level) {
                    //level 1
                    case 1:
                        if (textLines.size() != 0) {
                            textLines.removeAllElements();
                        }
                        textLines = MenuScreen.wrapText("Collect the gift trailers to make the Christmas Express longer. Don't crash into the barriers or you won't get the job!", 150);
                        MenuScreen.setScrollLimits(textLines, 72);
                        break;
                    // level 2
                    case 2:
                        if (textLines.size() != 0) {
                            textLines.removeAllElements();
                        }
                        textLines = MenuScreen.wrapText("Move on to the next course! Collect the red trailer for more points.", 130);
                        MenuScreen.setScrollLimits(textLines, 72);
                        break;
                    // level 3
                    case 3:
                        if (textLines.size() != 0) {
                            textLines.removeAllElements();
                        }
                        textLines = MenuScreen.wrapText("You're doing well so far! Watch out for other trains! Collect the golden trailer for bonus points!", 130);
                        MenuScreen.setScrollLimits(textLines, 72);
                        break;
                    // level 4
                    case 4:
                        if (textLines.size() != 0) {
                            textLines.removeAllElements();
                        }
                        textLines = MenuScreen.wrapText("May be we should now call you Rudolph the Red Nosed Driver.", 130);
                        MenuScreen.setScrollLimits(textLines, 72);
                        break;
                    // level 5
                    case 5:
                        if (textLines.size() != 0) {
                            textLines.removeAllElements();
                        }
                        textLines = MenuScreen.wrapText("You're driving really well! Take the Christmas Express through the next course!", 130);
                        MenuScreen.setScrollLimits(textLines, 72);
                        break;
                    // level 6
                    case 6:
                        if (textLines.size() != 0) {
                            textLines.removeAllElements();
                        }
                        textLines = MenuScreen.wrapText("It's time to speed up the Christmas Express, so watch out!", 130);
                        MenuScreen.setScrollLimits(textLines, 72);
                        break;
                    // level 7
                    case 7:
                        if (textLines.size() != 0) {
                            textLines.removeAllElements();
                        }
                        textLines = MenuScreen.wrapText("Fantastic! Move on to the next course!", 130);
                        MenuScreen.setScrollLimits(textLines, 72);
                        break;
                    // level 8
                    case 8:
                        if (textLines.size() != 0) {
                            textLines.removeAllElements();
                        }
                        textLines = MenuScreen.wrapText("You really know how to handle the Christmas Express! But it's not over yet!", 130);
                        MenuScreen.setScrollLimits(textLines, 72);
                        break;
                    // level 9
                    case 9:
                        if (textLines.size() != 0) {
                            textLines.removeAllElements();
                        }
                        textLines = MenuScreen.wrapText("Considering that you drove a sleigh all along, you're doing well on the Christmas Express!", 130);
                        MenuScreen.setScrollLimits(textLines, 72);
                        break;
                    // level 10
                    case 10:
                        if (textLines.size() != 0) {
                            textLines.removeAllElements();
                        }
                        textLines = MenuScreen.wrapText("Going crazy? But hey! That's what handling the Christmas Express is all about!", 130);
                        MenuScreen.setScrollLimits(textLines, 72);
                        break;
                    // level 11
                    case 11:
                        if (textLines.size() != 0) {
                            textLines.removeAllElements();
                        }
                        textLines = MenuScreen.wrapText("Very few have made it this far! Let's speed up Christmas Express!", 130);
                        MenuScreen.setScrollLimits(textLines, 72);
                        break;
                    // level 12
                    case 12:
                        if (textLines.size() != 0) {
                            textLines.removeAllElements();
                        }
                        textLines = MenuScreen.wrapText("Only the best train drivers can get through this course!", 130);
                        MenuScreen.setScrollLimits(textLines, 72);
                        break;
                    // level 13
                    case 13:
                        if (textLines.size() != 0) {
                            textLines.removeAllElements();
                        }
                        textLines = MenuScreen.wrapText("You're one helluva train driver! Keep driving!", 130);
                        MenuScreen.setScrollLimits(textLines, 72);
                        break;
                    // level 14
                    case 14:
                        if (textLines.size() != 0) {
                            textLines.removeAllElements();
                        }
                        textLines = MenuScreen.wrapText("You're just two steps away from proving that you can truly handle the Christmas Express!", 130);
                        MenuScreen.setScrollLimits(textLines, 72);
                        break;
                    // level 15
                    case 15:
                        if (textLines.size() != 0) {
                            textLines.removeAllElements();
                        }
                        textLines = MenuScreen.wrapText("Bonus level! Drive till you crash!", 130);
                        MenuScreen.setScrollLimits(textLines, 72);
                        break;
                    default:
                        break;
                }
                state = 2;
                break;

            /**
             * Game state.
             */
            case 3:
                state = 3;
                break;

            case 4:
                state = 4;
                break;

            case 5:
                state = 5;
                break;

            /**
             * Game over picture.
             */
            case 6:
                try {
                    // The three images are loaded again only if any of them is missing. A failure
                    // is logged and the state still changes.
                    if (gameOverImage == null || gameOverCopy == null || MenuScreen.introImage == null) {
                        gameOverCopy = Image.createImage("/game-over.png");
                        gameOverImage = Image.createImage("/game-over.png");
                        MenuScreen.introImage = Image.createImage("/intro.png");
                    }
                } catch (Exception e) {
                    System.out.println(" error in creating image of you loose page " + e);
                }
                state = 6;
                break;

            case 7:
                if (textLines.size() != 0) {
                    textLines.removeAllElements();
                }
                textLines = MenuScreen.wrapText("Crash Boom Bang! You crashed too many times and scattered the gifts all over the place! Santa has decided to hire someone else to drive the Christmas Express!", 150);
                MenuScreen.setScrollLimits(textLines, 72);
                state = 7;
                break;

            case 8:
                if (textLines.size() != 0) {
                    textLines.removeAllElements();
                }
                // The final message depends on whether more than 50 points were made on this level
                // or banked. If not, it shows the combined score.
                if (score <= 50 && totalScore <= 50) {
                    textLines = MenuScreen.wrapText("CRASH BOOM BANG! YOU SCORED : " + (score + totalScore), 150);
                } else {
                    textLines = MenuScreen.wrapText("Fantastic! You've done it! Santa has selected you to drive the Christmas Express! You shall now be known as Rudolph the Red Nosed Train-deer!", 150);
                }
                MenuScreen.setScrollLimits(textLines, 72);
                state = 8;
                break;

            case 9:
                // Before the top-score screen, a level past 15 wraps back to 1.
                if (level > 15) {
                    level = 1;
                }
                state = 9;
                break;

            case 10:
                state = 10;
                break;

            case 20:
                state = 20;
                break;

            case 21:
                state = 21;
                break;
            default:
            break;
        }
    }

    /**
     * Draws trail
     */
    public final void drawTrails(Graphics g) {
        // For each neighbouring pair, draws two black lines joining car i to car i + 1; a one-car
        // train draws none. The anchors depend on car i's pathType. The head (i == 0) uses anchors
        // at its own edge, offset 0 or 16, while wagons use points 3 or 13 px in.
        for (int i = 0; i < cars.size() - 1; i++) {
            int frontX = ((Car) cars.elementAt(i)).getX();
            int frontY = ((Car) cars.elementAt(i)).getY();
            int rearX = ((Car) cars.elementAt(i + 1)).getX();
            int rearY = ((Car) cars.elementAt(i + 1)).getY();
            g.setColor(0x000000);
            switch (((Car) cars.elementAt(i)).pathType) {
                // pathType 0: the rear car lies below. Lines run at x + 5 and x + 10 from near the
                // bottom of the front car (y + 13, or y + 16 for the head) to y + 3 of the rear
                // car. Only pairs inside y 33 to 319 are joined; rows 32 and 304 get short stubs
                // instead.
                case 0:
                    if ((frontY > 32) && (frontY < 320) && (rearY > 32) && (rearY < 320)) {
                        if (i != 0) {
                            g.drawLine(frontX + 5, frontY + 13, rearX + 5, rearY + 3);
                            g.drawLine(frontX + 10, frontY + 13, rearX + 10, rearY + 3);
                        } else {
                            g.drawLine(frontX + 5, frontY + 16, rearX + 5, rearY + 3);
                            g.drawLine(frontX + 10, frontY + 16, rearX + 10, rearY + 3);
                        }
                    }
                    if (frontY == 32) {
                        if (i != 0) {
                            g.setColor(0x000000);
                            g.drawLine(frontX + 5, frontY + 3, rearX + 5, frontY);
                            g.drawLine(frontX + 10, frontY + 3, rearX + 10, frontY);
                            g.drawLine(frontX + 5, frontY + 13, rearX + 5, frontY + 16);
                            g.drawLine(frontX + 10, frontY + 13, rearX + 10, frontY + 16);
                        }
                    }
                    if (frontY == 304) {
                        if (i != 0) {
                            g.setColor(0x000000);
                            g.drawLine(frontX + 5, frontY + 13, rearX + 5, frontY + 16);
                            g.drawLine(frontX + 10, frontY + 13, rearX + 10, frontY + 16);
                        }
                    }
                    break;

                // pathType 1: the rear car lies to the left. Lines at y + 5 and y + 10 run from
                // the front car's left side to x + 13 of the rear car. A car at x 0 gets a 3 px
                // stub.
                case 1:
                    if ((frontX >= 16) && (frontX <= 240) && (rearX >= 0) && (rearX <= 240)) {
                        g.setColor(0x000000);
                        if (i != 0) {
                            g.drawLine(frontX + 3, frontY + 5, rearX + 13, rearY + 5);
                            g.drawLine(frontX + 3, frontY + 10, rearX + 13, rearY + 10);
                        } else {
                            g.drawLine(frontX + 0, frontY + 5, rearX + 13, rearY + 5);
                            g.drawLine(frontX + 0, frontY + 10, rearX + 13, rearY + 10);
                        }
                    }
                    if (frontX == 0) {
                        if (i != 0) {
                            g.setColor(0x000000);
                            g.drawLine(frontX + 3, frontY + 5, frontX + 0, frontY + 5);
                            g.drawLine(frontX + 3, frontY + 10, frontX + 0, frontY + 10);
                        }
                    }
                    break;

                // pathType 2: the rear car lies above. Lines run from the top of the front car to
                // y + 13 of the rear car; the top row at y 32 gets a stub.
                case 2:
                    if ((frontY > 32) && (frontY <= 320) && (rearY >= 32) && (rearY <= 320)) {
                        if (i != 0) {
                            g.drawLine(frontX + 5, frontY + 3, rearX + 5, rearY + 13);
                            g.drawLine(frontX + 10, frontY + 3, rearX + 10, rearY + 13);
                        } else {
                            g.drawLine(frontX + 5, frontY + 0, rearX + 5, rearY + 13);
                            g.drawLine(frontX + 10, frontY + 0, rearX + 10, rearY + 13);
                        }
                    }
                    if (frontY == 32) {
                        if (i != 0) {
                            g.setColor(0x000000);
                            g.drawLine(frontX + 5, frontY + 3, rearX + 5, frontY);
                            g.drawLine(frontX + 10, frontY + 3, rearX + 10, frontY);
                        }
                    }
                    break;

                // pathType 3: the rear car lies to the right. Lines run from the front car's right
                // side (x + 13, or x + 16 for the head) to x + 3 of the rear car. Stubs are drawn
                // at x 224 and x 0.
                case 3:
                    if ((frontX >= 0) && (frontX <= 240) && (rearX >= 0) && (rearX <= 240) && (frontY >= 32) && (frontY < 320) && (rearY >= 32) && (rearY < 320)) {
                        g.setColor(0x000000);
                        if (i != 0) {
                            g.drawLine(frontX + 13, frontY + 5, rearX + 3, rearY + 5);
                            g.drawLine(frontX + 13, frontY + 10, rearX + 3, rearY + 10);
                        } else {
                            g.drawLine(frontX + 16, frontY + 5, rearX + 3, rearY + 5);
                            g.drawLine(frontX + 16, frontY + 10, rearX + 3, rearY + 10);
                        }
                    }
                    if (frontX == 224) {
                        if (i != 0) {
                            g.setColor(0x000000);
                            g.drawLine(frontX + 13, frontY + 5, frontX + 16, frontY + 5);
                            g.drawLine(frontX + 13, frontY + 10, frontX + 16, frontY + 10);
                        }
                    }
                    if (frontX == 0) {
                        if (i != 0) {
                            g.setColor(0x000000);
                            g.drawLine(frontX + 3, frontY + 5, frontX + 0, frontY + 5);
                            g.drawLine(frontX + 3, frontY + 10, frontX + 0, frontY + 10);
                        }
                    }
                    break;

                // pathTypes 4 to 11 join the same sides as their wagon-spawn groups: 4 and 5
                // below, 6 and 7 above, 8 and 9 left, 10 and 11 right. Their anchors are nudged a
                // few pixels from the straight cases.
                case 4:
                    if ((frontY > 32) && (frontY < 320) && (rearY > 32) && (rearY < 320)) {
                        if (i != 0) {
                            g.drawLine(frontX + 5, frontY + 11, rearX + 5, rearY + 3);
                            g.drawLine(frontX + 10, frontY + 15, rearX + 10, rearY + 3);
                        } else {
                            g.drawLine(frontX + 3, frontY + 14, rearX + 3, rearY + 3);
                            g.drawLine(frontX + 10, frontY + 16, rearX + 10, rearY + 3);
                        }
                    }
                    if (frontY == 32) {
                        if (i != 0) {
                            g.setColor(0x000000);
                            g.drawLine(frontX + 4, frontY + 12, rearX + 4, rearY + 4);
                            g.drawLine(frontX + 9, frontY + 14, rearX + 9, rearY + 3);
                        }
                    }
                    break;

                case 5:
                    if ((frontY > 32) && (frontY < 320) && (rearY > 32) && (rearY < 320)) {
                        if (i != 0) {
                            g.drawLine(frontX + 10, frontY + 12, rearX + 10, rearY + 3);
                            g.drawLine(frontX + 6, frontY + 15, rearX + 6, rearY + 3);
                        } else {
                            g.drawLine(frontX + 12, frontY + 12, rearX + 11, rearY + 3);
                            g.drawLine(frontX + 8, frontY + 15, rearX + 8, rearY + 3);
                        }
                    }
                    break;

                case 6:
                    if ((frontX >= 0) && (frontX <= 240) && (rearX >= 0) && (rearX <= 240) && (frontY > 32) && (frontY < 320) && (rearY > 32) && (rearY < 320)) {
                        g.setColor(0x000000);
                        if (i != 0) {
                            g.drawLine(frontX + 6, frontY + 2, rearX + 6, rearY + 13);
                            g.drawLine(frontX + 10, frontY + 4, rearX + 10, rearY + 13);
                        } else {
                            g.drawLine(frontX + 11, frontY + 3, rearX + 5, rearY + 13);
                            g.drawLine(frontX + 14, frontY + 6, rearX + 10, rearY + 13);
                        }
                    }
                    if (frontY == 48) {
                        if (i != 0) {
                            g.drawLine(frontX + 6, frontY + 2, rearX + 6, rearY + 13);
                            g.drawLine(frontX + 10, frontY + 4, rearX + 10, rearY + 13);
                        }
                    }
                    break;

                case 7:
                    if ((frontY > 32) && (frontY <= 320) && (rearY > 32) && (rearY <= 320)) {
                        if (i != 0) {
                            g.drawLine(frontX + 5, frontY + 3, rearX + 5, rearY + 13);
                            g.drawLine(frontX + 10, frontY + 3, rearX + 10, rearY + 13);
                        } else {
                            g.drawLine(frontX + 5, frontY + 0, rearX + 5, rearY + 13);
                            g.drawLine(frontX + 10, frontY + 0, rearX + 10, rearY + 13);
                        }
                    }
                    break;

                case 8:
                    if ((frontX >= 16) && (frontX <= 240) && (rearX >= 0) && (rearX <= 240)) {
                        g.setColor(0x000000);
                        if (i != 0) {
                            g.drawLine(frontX + 3, frontY + 5, rearX + 13, rearY + 5);
                            g.drawLine(frontX + 3, frontY + 10, rearX + 13, rearY + 10);
                        } else {
                            g.drawLine(frontX + 3, frontY + 8, rearX + 13, rearY + 8);
                            g.drawLine(frontX + 5, frontY + 11, rearX + 11, rearY + 11);
                        }
                    }

                    break;

                case 9:
                    if ((frontX >= 16) && (frontX <= 240) && (rearX >= 0) && (rearX <= 240)) {
                        g.setColor(0x000000);
                        if (i != 0) {
                            g.drawLine(frontX + 5, frontY + 5, rearX + 13, rearY + 5);
                            g.drawLine(frontX + 3, frontY + 8, rearX + 13, rearY + 10);
                        } else {
                            g.drawLine(frontX + 4, frontY + 3, rearX + 13, rearY + 5);
                            g.drawLine(frontX + 3, frontY + 6, rearX + 13, rearY + 7);
                        }
                    }
                    break;

                case 10:
                    if ((frontX >= 0) && (frontX <= 240) && (rearX >= 0) && (rearX <= 240)) {
                        g.setColor(0x000000);
                        if (i != 0) {
                            g.drawLine(frontX + 13, frontY + 5, rearX + 3, rearY + 5);
                            g.drawLine(frontX + 13, frontY + 10, rearX + 3, rearY + 10);
                        } else {
                            g.drawLine(frontX + 13, frontY + 5, rearX + 3, rearY + 5);
                            g.drawLine(frontX + 13, frontY + 10, rearX + 3, rearY + 10);
                        }
                    }

                    break;

                case 11:
                    if ((frontX >= 0) && (frontX <= 240) && (rearX >= 0) && (rearX <= 240)) {
                        g.setColor(0x000000);
                        if (i != 0) {
                            g.drawLine(frontX + 11, frontY + 4, rearX + 3, rearY + 4);
                            g.drawLine(frontX + 14, frontY + 8, rearX + 3, rearY + 8);
                        } else {
                            g.drawLine(frontX + 11, frontY + 4, rearX + 3, rearY + 4);
                            g.drawLine(frontX + 14, frontY + 9, rearX + 3, rearY + 9);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws streaks
     */
    public final void drawStreaks(Graphics g) {
        // Dots are laid from pattern index 15 down to smokeIndex. The n-th dot sits 2n px from the
        // anchor in the direction of smokeDir, so 16 entries span 30 px. Vertical streaks (orient
        // 0, 2) use lanes at x + 4 and x + 10; horizontal ones (1, 3) use lanes at y + 4 and y +
        // 10.
        if ((smokeOrient == 0) || (smokeOrient == 2)) {
            int cnt = 0;
            for (int i = smokePatternB.length - 1; i >= smokeIndex; i--) {
                if (smokePatternB[i] == 0) {
                    g.drawImage(shadow, smokeStartX + 4, smokeStartY + ((cnt << 1) * smokeDir), Graphics.TOP | Graphics.LEFT);
                }
                if (smokePatternA[i] == 0) {
                    g.drawImage(shadow, smokeStartX + 10, smokeStartY + ((cnt << 1) * smokeDir), Graphics.TOP | Graphics.LEFT);
                }
                cnt++;
            }
        } else if ((smokeOrient == 1) || (smokeOrient == 3)) {
            int cnt = 0;
            for (int i = smokePatternB.length - 1; i >= smokeIndex; i--) {
                if (smokePatternB[i] == 0) {
                    g.drawImage(shadow, smokeStartX + ((cnt << 1) * smokeDir), smokeStartY + 4, Graphics.TOP | Graphics.LEFT);
                }
                if (smokePatternA[i] == 0) {
                    g.drawImage(shadow, smokeStartX + ((cnt << 1) * smokeDir), smokeStartY + 10, Graphics.TOP | Graphics.LEFT);
                }
                cnt++;
            }
        }
        // Once smokeTimer reaches 4, each call drops the 4 farthest entries. Starting from 0 in
        // steps of 4, smokeIndex reaches exactly 16 after four calls. That ends the streak and
        // restarts the straightRun count.
        if (smokeTimer >= 4) {
            if ((smokeIndex >= 0) && (smokeIndex != smokePatternB.length)) {
                smokeIndex += 4;
            }
        }
        if (smokeIndex == smokePatternB.length) {
            smokeActive = false;
            straightRun = 0;
        }
    }

    /**
     * Randomizes the goal coordinates, aligned to 16*16 pixel tiles.
     */
    public final void randomizeSpawn() {
        // The remainder of nextInt may be negative, so Math.abs maps it into 0..13 and 0..16.
        // goalX then lies from 16 to 224 and goalY from 48 to 304, so grid column 0 and grid row 0
        // are never chosen. Example: -27 % 14 = -13, abs 13, x 14, goalX 224.
        Random r = new Random();
        int x = Math.abs(r.nextInt() % 14) + 1;
        goalX = (x << 4);
        int y = Math.abs(r.nextInt() % 17) + 3;
        goalY = (y << 4);
    }

    /**
     * Draw map
     */
    public final void drawTrack(Graphics g) {
        int screenX;
        int screenY;
        int tileNum;
        int sheetCol;
        int sheetRow;
        // Walks all 18 × 15 cells. For tile number n, the source is column n % gridCols and row n
        // / gridCols of trackTile, and a 16 × 16 clip at the target shows just that cell. Example:
        // tile 17 at row 2, column 3 is drawn at (48, 64) from sheet column 2, row 1, by placing
        // the sheet at (16, 48).
        for (int i = 0; i < gridRows; i++) {
            for (int j = 0; j < gridCols; j++) {
                if ((tileNum = trackGrid[i][j]) >= 0) {
                    screenX = (j << 4);
                    screenY = (32 + (i << 4));
                    sheetCol = (tileNum % gridCols);
                    sheetRow = (tileNum / gridCols);
                    g.setClip(screenX, screenY, 16, 16);
                    g.drawImage(trackTile, screenX - (sheetCol << 4), screenY - (sheetRow << 4), Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Load map from file
     */
    public final void loadMap(String filename) {
    	// Always starts from a fresh grid, then reads 270 signed bytes in row-major order. If the
    	// resource is missing or short, the exception is logged and unread cells keep 0, which
    	// counts as an obstacle tile.
    	gridRows = 18;
        gridCols = 15;
        trackGrid = new int[gridRows][gridCols];
        try {
            InputStream is = getClass().getResourceAsStream(filename);
            DataInputStream inputStream = new DataInputStream(is);
            for (int i = 0; i < gridRows; i++) {
                for (int j = 0; j < gridCols; j++) {
                    trackGrid[i][j] = inputStream.readByte();
                }
            }
            inputStream.close();
        } catch (Exception e) {
            System.out.println("Error in reading map of floor " + e);
        }
    }

    /**
     * Draws a number on the panel using the digit strip image.
     */
    public final void drawNumber(Graphics g, int xCoord, int yCoord, int num) {
        // Draws num digit by digit from its decimal string. Each digit d shifts the strip image
        // left by 5d so its glyph falls in a 5 × 8 clip, and digits advance 6 px. Example: 250 at
        // x 86 draws '2' at 86 with the strip placed at 76, '5' at 92 and '0' at 98.
        int dx = xCoord;
        String numStr = "" + num;
        for (int pos = 0; pos < numStr.length(); pos++) {
            int digit = "0123456789".indexOf(numStr.charAt(pos));
            g.setClip(dx, yCoord, 5, 8);
            g.drawImage(scoreText, dx - (digit * 5), yCoord, Graphics.TOP | Graphics.LEFT);
            dx += 6;
        }
    }

    /**
     * Draw crash
     */
    public final void drawExplosion(Graphics g) {
        // Frames 0 and 1 show cells 0 and 1 of the 21 × 24 blast strip through a clip at the blast
        // position. Frames 2 to 5 show the full crash image, shifted further left at x 220 or 222,
        // pinned at x -10 when the blast is at -2, and raised at y 296 or 300.
        switch (explosionFrame) {
        case 0:
            g.setClip(explosionX, explosionY, 21, 24);
            g.drawImage(blastImage, explosionX, explosionY, Graphics.TOP | Graphics.LEFT);
            break;
        case 1:
            g.setClip(explosionX, explosionY, 21, 24);
            g.drawImage(blastImage, explosionX - 21, explosionY, Graphics.TOP | Graphics.LEFT);
            break;
        case 2:
        case 3:
        case 4:
        case 5: {
            if (explosionX == 222 || explosionX == 220) {
                g.setClip(0, 0, 240, 320);
                g.drawImage(crashImage, explosionX - 35, explosionY, Graphics.TOP | Graphics.LEFT);
            } else if (explosionX == -2) {
                g.setClip(0, 0, 240, 320);
                g.drawImage(crashImage, -10, explosionY, Graphics.TOP | Graphics.LEFT);
            } else if (explosionY == 300) {
                g.setClip(0, 0, 240, 320);
                g.drawImage(crashImage, explosionX - 25, explosionY - 10, Graphics.TOP | Graphics.LEFT);
            } else if (explosionY == 296) {
                g.setClip(0, 0, 240, 320);
                g.drawImage(crashImage, explosionX - 30, explosionY - 15, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setClip(0, 0, 240, 320);
                g.drawImage(crashImage, explosionX - 15, explosionY, Graphics.TOP | Graphics.LEFT);
                break;
            }
            break;
        }
        default:
        break;
        }
    }

    /**
     * Set coordinates of explosion.
     */
    public final void placeExplosion(byte sprite, int defX, int defY) {
        // Takes the head's sprite. Sprites 0..3 get a fixed offset; corner sprites 4..7 also
        // depend on lastDirection.
        switch (sprite) {
            case 0:
                explosionX = defX - 2;
                explosionY = defY;
                break;
            case 1:
                explosionX = defX - 4;
                explosionY = defY - 4;
                break;
            case 2:
                explosionX = defX - 2;
                explosionY = defY - 8;
                break;
            case 3:
                explosionX = defX + 4;
                explosionY = defY - 4;
                break;
            case 4:
                // For the corner sprites, only the listed previous directions set the position;
                // any other lastDirection leaves explosionX and explosionY as they were. Example:
                // sprite 4 after lastDirection 1 with the head at (96, 208) puts the blast at (94,
                // 200).
                if (lastDirection == 0) {
                    explosionX = defX;
                    explosionY = defY - 4;
                } else if (lastDirection == 1) {
                    explosionX = defX - 2;
                    explosionY = defY - 8;
                }
                break;
            case 5:
                if (lastDirection == 0) {
                    explosionX = defX - 8;
                    explosionY = defY - 4;
                } else if (lastDirection == 3) {
                    explosionX = defX - 2;
                    explosionY = defY - 10;
                }
                break;
            case 6:
                if (lastDirection == 3) {
                    explosionX = defX;
                    explosionY = defY;
                } else if (lastDirection == 2) {
                    explosionX = defX - 6;
                    explosionY = defY - 4;
                }

                break;
            case 7:
                if (lastDirection == 1) {
                    explosionX = defX;
                    explosionY = defY;
                } else if (lastDirection == 2) {
                    explosionX = defX + 2;
                    explosionY = defY - 4;
                }
                break;
            default:
                explosionX = 0;
                explosionY = 0;
                break;
        }
    }

    /**
     * Find free space for the next goal: not under a car and not on an obstacle tile.
     */
    public final void findFreeSpawn() {
        // Keeps drawing random goals until one lies under no car and on a negative, open map tile.
        // goalY >> 4 counts tiles from the screen top, so 2 is subtracted for the 32 px panel:
        // goalY 48 maps to grid row 1. Errors are logged and the search retries; it ends only when
        // such a tile is found.
        search:
        while (true) {
            int cx = 0;
            int cy = 0;
            try {
                randomizeSpawn();
                cx = goalX >> 4;
                cy = goalY >> 4;
                // First check that place is not occupied by the train
                for (int i = 0; i < cars.size(); i++) {
                    int carX = ((Car) cars.elementAt(i)).getX();
                    int carY = ((Car) cars.elementAt(i)).getY();
                    // A car on the spot restarts the outer loop through the label; a plain
                    // continue would only move on to the next car.
                    if (carX == goalX && carY == goalY) {
                        continue search;
                    }
                }
                if (trackGrid[cy - 2][cx] >= 0) {
                    continue;
                }
                return;
            } catch (Exception e) {
                System.out.println(" error in geting xy 0000  " + e + " x " + cx + "  y " + cy);
            }
        }
    }

    /**
     * Draw bogie points.
     */
    public final void drawBonusMeter(Graphics g, int sx, int sy) {
        // The label is drawn 7 px left of and 40 px above the pickup spot. Steps 0 to 3 show strip
        // frames 0 to 3 through a 23 × 67 clip, shifting the strip 23 px left per frame. The label
        // advances one step per painted frame.
        sx -= 7;
        sy -= 40;
        switch (bonusStep) {
            case 0:
                g.setClip(sx, sy, 23, 67);
                g.drawImage(collectPoints, sx - (bonusStep * 23), sy, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                g.setClip(sx, sy, 23, 67);
                g.drawImage(collectPoints, sx - (bonusStep * 23), sy, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                g.setClip(sx, sy, 23, 67);
                g.drawImage(collectPoints, sx - (bonusStep * 23), sy, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                g.setClip(sx, sy, 23, 67);
                g.drawImage(collectPoints, sx - (bonusStep * 23), sy, Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                // Frame 4 is drawn for red (bonusFlag set) and frame 5 for golden. The meter is
                // then hidden and its step reset to -1, which the increment below makes 0.
                if (bonusFlag == true) {
                    g.setClip(sx, sy, 23, 67);
                    g.drawImage(collectPoints, sx - (bonusStep * 23), sy, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setClip(sx, sy, 23, 67);
                    g.drawImage(collectPoints, sx - ((bonusStep + 1) * 23), sy, Graphics.TOP | Graphics.LEFT);
                }
                bonusStep = -1;
                bonusFlag = false;
                showBonus = false;
                break;
            default:
            break;
        }
        bonusStep++;
    }
}
