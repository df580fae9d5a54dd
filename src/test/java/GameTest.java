/*
 * Starts the real MIDlet in MicroEmulator through Phone for each test, then plays it by pressing
 * keys and by reading or writing the game's fields through reflection. The tests check scoring,
 * wagons, lives, levels, the pause menu, name entry and what survives a restart. The game runs on
 * its own loop thread, so each check comes after a press that waits for a tick to clear
 * keyPressed, or after a wait for a state, a page or a condition.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * What the game does, each from the MIDlet's start in the emulator.
 */
public class GameTest {

	private Phone phone;

	/**
	 * RIGHT_SOFT answers the sound question with no, as MenuTest shows, so every test here plays
	 * with the sound off and starts on menu page 2.
	 */
	@Before
	public void startAtTheMenu() throws Exception {
		phone = Phone.start(Phone.JAD);
		phone.toMenu(Phone.RIGHT_SOFT);
	}

	/**
	 * Phone.stop calls destroyApp, whose canvas.stop ends the loop thread before the next test
	 * starts its own MIDlet.
	 */
	@After
	public void stop() throws Exception {
		phone.stop();
	}

	/**
	 * Read anew on every call rather than kept, because the pause test compares two reads to prove
	 * RESUME keeps the same game object.
	 */
	private Object game() throws Exception {
		return phone.game();
	}

	private int score() throws Exception {
		return phone.number(game(), "score");
	}

	/**
	 * Plays level 1 to its target and starts playing level 2.
	 */
	private void playIntoLevelTwo() throws Exception {
		phone.startPlaying();
		phone.finishLevel();
		// finishLevel leaves the game on its scoreboard, state 20. FIRE moves on to state 2, the
		// next level's intro, and the second FIRE starts play.
		phone.press(Phone.FIRE);
		phone.waitForState(2);
		phone.press(Phone.FIRE);
	}

	private void pickUps(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			phone.pickUp();
		}
	}

	@Test
	public void levelListOffersOnlyTheSavedLevelsAndWraps() throws Exception {
		playIntoLevelTwo();
		// RIGHT_SOFT during play opens the pause menu, state 4. DOWN moves its cursor from item 0
		// to item 1, and FIRE there opens the level list, state 1.
		phone.press(Phone.RIGHT_SOFT);
		phone.waitForState(4);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		phone.waitForState(1);
		assertEquals(2, phone.number("MenuScreen", "savedLevel"));
		assertEquals(2, phone.number(game(), "level"));
		// The list offers only levels 1 to savedLevel. With 2 saved, DOWN from 2 gives 1, and two
		// UP presses from 2 go round to 2 again.
		phone.press(Phone.DOWN);
		assertEquals(1, phone.number(game(), "level"));
		phone.press(Phone.UP);
		assertEquals(2, phone.number(game(), "level"));
		phone.press(Phone.UP);
		phone.press(Phone.UP);
		assertEquals("up wraps to the highest saved level", 2, phone.number(game(), "level"));
		phone.press(Phone.FIRE);
		phone.waitForState(2);
		assertEquals(2, phone.number(game(), "level"));
		assertEquals(200, phone.number(game(), "targetScore"));
	}

	@Test
	public void goalsScoreAndAddWagonsRedAndGoldenWagonsScoreMoreAndTargetsEndLevels()
			throws Exception {
		phone.startPlaying();
		// A new level starts with three cars: the head and two wagons.
		assertEquals(3, phone.cars().size());
		phone.pickUp();
		assertEquals(10, score());
		assertEquals(4, phone.cars().size());
		// Level 1's target is 100 points, which is ten goals at 10 each. The first nine goals add
		// a wagon each, so the train ends with 3 + 9 = 12 cars.
		phone.finishLevel();
		assertEquals(100, score());
		assertEquals("no wagon on the winning pickup", 12, phone.cars().size());
		// 100 points plus 100 for each of the three lives left gives 400.
		assertEquals("100 points and 100 a life left", 400, phone.number(game(), "totalScore"));
		phone.press(Phone.FIRE);
		phone.waitForState(2);
		assertEquals(2, phone.number(game(), "level"));

		phone.press(Phone.FIRE);
		assertEquals(3, phone.cars().size());
		pickUps(5);
		assertFalse(phone.flag(game(), "redBogieActive"));
		phone.pickUp();
		assertTrue("the sixth pickup brings the red wagon", phone.flag(game(), "redBogieActive"));
		phone.pickUp();
		// Seven pickups give 90 here, more than the 70 that seven plain goals would give, so the
		// pickup with the red wagon active scores extra.
		assertEquals(90, score());
		phone.finishLevel();
		assertEquals(0, phone.number(game(), "goldenProgress"));
		phone.press(Phone.FIRE);
		phone.waitForState(2);
		assertEquals(3, phone.number(game(), "level"));

		phone.press(Phone.FIRE);
		pickUps(6);
		phone.pickUp();
		assertEquals(90, score());
		pickUps(5);
		assertFalse(phone.flag(game(), "goldenBogieActive"));
		phone.pickUp();
		assertTrue("the golden wagon wins over the red", phone.flag(game(), "goldenBogieActive"));
		assertFalse(phone.flag(game(), "redBogieActive"));
		// The fourteenth pickup brings the score to 250 and reaches this level's target, so the
		// wait for the scoreboard needs no finishLevel.
		phone.pickUp();
		assertEquals(250, score());
		phone.waitForState(20);
		phone.press(Phone.FIRE);
		phone.waitForState(2);
		assertEquals(4, phone.number(game(), "level"));
	}

	@Test
	public void crashesIntoBarrierAndOwnWagonCostLivesAndTheLastEndsTheGame() throws Exception {
		phone.startPlaying();
		phone.crashIntoWall();
		assertEquals(2, phone.number(game(), "lives"));
		// After the crash the level starts again, with the head back at 96,192.
		assertEquals("the level restarts", 96, phone.number(phone.head(), "x"));
		assertEquals(192, phone.number(phone.head(), "y"));

		pickUps(2);
		// Two more wagons make the train long enough that a right, down, left loop brings the head
		// back onto its own last wagon. Each turn waits for the head to move, since the head stays
		// put on the tick of a turn.
		int[] turns = { Phone.RIGHT, Phone.DOWN, Phone.LEFT };
		for (int i = 0; i < turns.length; i++) {
			int x = phone.number(phone.head(), "x"), y = phone.number(phone.head(), "y");
			phone.press(turns[i]);
			Phone.waitFor("the head to move", () -> phone.number(phone.head(), "x") != x
					|| phone.number(phone.head(), "y") != y);
		}
		Phone.waitFor("the crash into the last wagon", () -> phone.number(game(), "lives") == 1);

		phone.crashIntoWall();
		// After the last crash the game shows its crash text (state 7), then the game-over picture
		// (state 6), then the menu. START is then offered as PLAY AGAIN.
		phone.waitForState(7);
		assertFalse(((Vector<?>) phone.get(game(), "textLines")).isEmpty());
		phone.press(Phone.FIRE);
		phone.waitForState(6);
		phone.press(Phone.FIRE);
		phone.waitForPage(2);
		assertTrue(phone.flag("GameScreen", "gameOver"));
		phone.ticks(2);
		assertEquals("PLAY AGAIN", ((String[]) phone.get("MenuScreen", "menuItems"))[0]);
	}

	@Test
	public void bonusLevelHasOneLifeAndEndsOnItsOwnScreen() throws Exception {
		// savedLevel is set between two ticks. With a level above 1 saved, START opens the level
		// list, state 1. The first FIRE picks the highlighted level and the second leaves its
		// intro.
		phone.set("MenuScreen", "savedLevel", 15);
		phone.choose(0);
		phone.waitForState(1);
		phone.press(Phone.FIRE);
		phone.press(Phone.FIRE);
		phone.waitForState(3);
		assertEquals(1, phone.number(game(), "lives"));
		phone.crashIntoWall();
		phone.waitForState(8);
		phone.press(Phone.FIRE);
		phone.waitForState(6);
	}

	@Test
	public void pauseMenuResumesGoesToTheMenuAndStartsANewGame() throws Exception {
		phone.startPlaying();
		// Item 0 of the pause menu resumes play.
		phone.press(Phone.RIGHT_SOFT);
		phone.waitForState(4);
		phone.press(Phone.FIRE);
		phone.waitForState(3);

		phone.press(Phone.RIGHT_SOFT);
		phone.waitForState(4);
		// UP from item 0 wraps to item 2, the last of three. FIRE there goes to the main menu,
		// whose first item then reads RESUME.
		phone.press(Phone.UP);
		assertEquals("the cursor wraps", 2, phone.number(game(), "menuIndex"));
		phone.press(Phone.FIRE);
		phone.waitForPage(2);
		phone.ticks(2);
		assertEquals("RESUME", ((String[]) phone.get("MenuScreen", "menuItems"))[0]);
		Object game = game();
		phone.choose(0);
		phone.waitForState(3);
		assertEquals("the same game goes on", game, game());
		// GameCanvas.paint copies gameStartTimer into gameSpeed when the menu hands over. So 190
		// shows the game's tick is back in place, not the menu's tick of 60.
		assertEquals("the game's tick again", 190, phone.number("GameCanvas", "gameSpeed"));

		phone.press(Phone.RIGHT_SOFT);
		phone.waitForState(4);
		// The cursor was left on item 2, so DOWN wraps it to 0. A second DOWN reaches item 1, the
		// level list.
		phone.press(Phone.DOWN);
		assertEquals("the cursor stays where it was left", 0, phone.number(game(), "menuIndex"));
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		phone.waitForState(1);
	}

	@Test
	public void highScoreOpensNameEntryWithMultiTapAndStoresTheName() throws Exception {
		phone.startPlaying();
		// A total of 1400 beats the fifth stored score, so losing all lives opens name entry, page
		// 11.
		phone.set(game(), "totalScore", 1400);
		phone.loseAllLives();
		phone.waitForPage(11);
		phone.press(Phone.LEFT_SOFT);
		assertEquals("an empty name is not stored", 11, phone.page());
		phone.press('0');
		// STAR takes off the last character. After it empties the name, another press of 0 starts
		// a new character rather than cycling the one that was removed.
		phone.press(Phone.STAR);
		phone.press('0');
		assertEquals("the last key on an emptied name types anew", "0",
				phone.get("MenuScreen", "nameBuffer").toString());
		phone.press(Phone.STAR);
		// Two quick presses of 2 leave one cycled character. typeName then adds one character for
		// 2 and one for 3, and STAR removes the last, so "ba" is stored.
		phone.press('2');
		phone.press('2');
		phone.typeName("23");
		phone.press(Phone.STAR);
		phone.press(Phone.LEFT_SOFT);
		phone.waitForPage(12);
		Object store = phone.get("MenuScreen", "scoreStore");
		// 1400 falls between 1500 and 1300, so it takes third place and 1000 drops off the
		// five-entry table.
		assertArrayEquals(new String[] { "HOLLY", "JINGLE", "ba", "TINSEL", "FROSTY" },
				(String[]) phone.get(store, "names"));
		assertArrayEquals(new int[] { 2000, 1500, 1400, 1300, 1200 }, (int[]) phone.get(store,
				"scores"));
	}

	@Test
	public void hidingTheGameDuringPlayPausesItAndFireResumes() throws Exception {
		// hideNotify is called as the phone calls it. On the menu it changes nothing.
		phone.canvasCall("hideNotify");
		assertEquals("the menu is not paused", 2, phone.page());
		phone.startPlaying();
		// hideNotify pauses only in state 3, so the test waits until the train's start delay is
		// over.
		Phone.waitFor("the train to run", () -> phone.number(game(), "inputDelay") == 0);
		phone.canvasCall("hideNotify");
		assertEquals(21, phone.state());
		assertTrue(phone.flag("GameScreen", "paused"));
		int y = phone.number(phone.head(), "y");
		phone.ticks(15);
		assertEquals("the train stands", y, phone.number(phone.head(), "y"));
		phone.press(Phone.FIRE);
		assertEquals(3, phone.state());
		assertFalse(phone.flag("GameScreen", "paused"));
	}

	@Test
	public void levelReachedAndScoreTableOutliveARestart() throws Exception {
		playIntoLevelTwo();
		phone.set(game(), "totalScore", 1600);
		phone.loseAllLives();
		phone.waitForPage(11);
		// The name is stored with LEFT_SOFT. The keys after it leave through the exit question's
		// yes, whose exitApp writes the scores and the level reached.
		phone.typeName("8");
		phone.press(Phone.LEFT_SOFT);
		phone.press(Phone.RIGHT_SOFT);
		phone.choose(7);
		phone.press(Phone.LEFT_SOFT);

		phone = phone.restart();
		phone.toMenu(Phone.RIGHT_SOFT);
		Object store = phone.get("MenuScreen", "scoreStore");
		// 1600 lies between 2000 and 1500, so "t" ends in second place.
		assertEquals("t", ((String[]) phone.get(store, "names"))[1]);
		assertEquals(1600, ((int[]) phone.get(store, "scores"))[1]);
		phone.choose(0);
		phone.waitForState(1);
		assertEquals(2, phone.number("MenuScreen", "savedLevel"));
	}
}
