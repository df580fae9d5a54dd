/*
 * Starts a new MIDlet in the emulator for each test through Phone and checks the menu side. That
 * covers the logo's timing, the sound question, the intro, the main menu's eight items with their
 * pages, the sound settings, the default score table, exit and START. Tests that need the main
 * menu call startAtTheMenu; the others start the MIDlet themselves.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

/**
 * What the menu does, each from the MIDlet's start in the emulator.
 */
public class MenuTest {

	private Phone phone;

	/**
	 * After a restart the field holds the new Phone, so it is the restarted MIDlet that gets
	 * destroyed.
	 */
	@After
	public void stop() throws Exception {
		phone.stop();
	}

	private void startAtTheMenu() throws Exception {
		phone = Phone.start(Phone.JAD);
		phone.toMenu(Phone.RIGHT_SOFT);
	}

	@Test
	public void logoGivesWayToTheSoundQuestionAfter51Ticks() throws Exception {
		// The logo is page 0. The sound question, page 13, follows once pageTimer reaches 51.
		phone = Phone.start(Phone.JAD);
		assertEquals(0, phone.page());
		phone.waitForPage(13);
		assertEquals(51, phone.number("MenuScreen", "pageTimer"));
		assertFalse("the fade is over", phone.flag(phone.get("GameCanvas", "menuScreen"),
				"fadingIn"));
	}

	@Test
	public void soundQuestionYesTurnsSoundOnAndNoTurnsItOff() throws Exception {
		phone = Phone.start(Phone.JAD);
		phone.waitForPage(13);
		phone.press(Phone.LEFT_SOFT);
		phone.waitForPage(1);
		assertTrue(phone.flag(phone.get("MenuScreen", "sound"), "enabled"));

		// The restart keeps record stores, but the sound question is asked again.
		phone = phone.restart();
		phone.waitForPage(13);
		phone.press(Phone.RIGHT_SOFT);
		phone.waitForPage(1);
		assertFalse(phone.flag(phone.get("MenuScreen", "sound"), "enabled"));
	}

	@Test
	public void introFireOpensTheMenu() throws Exception {
		phone = Phone.start(Phone.JAD);
		phone.waitForPage(13);
		phone.press(Phone.RIGHT_SOFT);
		phone.waitForPage(1);
		// UP on the intro does nothing; only FIRE moves on to the menu.
		phone.press(Phone.UP);
		assertEquals(1, phone.page());
		phone.press(Phone.FIRE);
		assertEquals(2, phone.page());
	}

	@Test
	public void menuWrapsAndFireDrivesTheTrainOffToThePage() throws Exception {
		startAtTheMenu();
		// UP from item 0 wraps to item 7, and DOWN wraps back to 0.
		phone.press(Phone.UP);
		assertEquals(7, phone.number("MenuScreen", "menuSelection"));
		phone.press(Phone.DOWN);
		assertEquals(0, phone.number("MenuScreen", "menuSelection"));
		// The 8 key moves the selection to item 1. A DOWN pressed while the train drives off does
		// not change the choice, and item 1's page 3 opens.
		phone.press('8');
		phone.press(Phone.FIRE);
		phone.press(Phone.DOWN);
		assertEquals("the choice holds during the drive-off", 1, phone.number("MenuScreen",
				"menuSelection"));
		assertEquals(2, phone.page());
		phone.waitForPage(3);
	}

	@Test
	public void textPagesShowTheirWrappedTextAndBackReturns() throws Exception {
		startAtTheMenu();
		// Items 1, 2 and 6 open pages 3, 4 and 8, each with its text wrapped into more than two
		// lines.
		int[] items = { 1, 2, 6 };
		int[] pages = { 3, 4, 8 };
		for (int i = 0; i < items.length; i++) {
			phone.choose(items[i]);
			assertEquals(pages[i], phone.page());
			assertTrue(((Vector<?>) phone.get("MenuScreen", "textLines")).size() > 2);
			phone.press(Phone.RIGHT_SOFT);
			assertEquals(2, phone.page());
		}
	}

	@Test
	public void soundPageStepsTheVolumeByTenMutesAtZeroAndTogglesMute() throws Exception {
		phone = Phone.start(Phone.JAD);
		// LEFT_SOFT turns the sound on, so the volume starts at 100 and is enabled.
		phone.toMenu(Phone.LEFT_SOFT);
		phone.choose(3);
		assertEquals(5, phone.page());
		Object sound = phone.get("MenuScreen", "sound");
		assertEquals(100, phone.number(sound, "volume"));
		// Each LEFT lowers the volume by 10. It is muted only at 0 and cannot go below 0.
		for (int volume = 90; volume >= 0; volume -= 10) {
			phone.press(Phone.LEFT);
			assertEquals(volume, phone.number(sound, "volume"));
			assertEquals(volume > 0, phone.flag(sound, "enabled"));
		}
		phone.press(Phone.LEFT);
		assertEquals(0, phone.number(sound, "volume"));
		phone.press(Phone.RIGHT);
		assertEquals(10, phone.number(sound, "volume"));
		assertTrue("raising the volume unmutes", phone.flag(sound, "enabled"));

		phone.press(Phone.DOWN);
		assertEquals(1, phone.number("GameCanvas", "soundOption"));
		phone.press(Phone.FIRE);
		assertFalse(phone.flag(sound, "enabled"));
		phone.press(Phone.RIGHT);
		assertEquals("the volume keys work on the volume line only", 10, phone.number(sound,
				"volume"));
		phone.press(Phone.FIRE);
		assertTrue(phone.flag(sound, "enabled"));
		phone.press(Phone.UP);
		assertEquals(0, phone.number("GameCanvas", "soundOption"));
		phone.press(Phone.FIRE);
		assertTrue("fire on the volume line keeps mute as it is", phone.flag(sound, "enabled"));
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(2, phone.page());
	}

	@Test
	public void topScoresShowTheFiveDefaults() throws Exception {
		startAtTheMenu();
		// Item 4 opens page 6, which shows the five scores the store starts with.
		phone.choose(4);
		assertEquals(6, phone.page());
		Object store = phone.get("MenuScreen", "scoreStore");
		assertArrayEquals(new String[] { "HOLLY", "JINGLE", "TINSEL", "FROSTY", "COMET" },
				(String[]) phone.get(store, "names"));
		assertArrayEquals(new int[] { 2000, 1500, 1300, 1200, 1000 }, (int[]) phone.get(store,
				"scores"));
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(2, phone.page());
	}

	@Test
	public void exitNoReturnsToTheMenuAndYesStoresTheLevelAndEnds() throws Exception {
		startAtTheMenu();
		// Item 7 asks whether to exit. RIGHT_SOFT answers no and goes back; LEFT_SOFT answers yes,
		// ends the loop and leaves one record in the store.
		phone.choose(7);
		assertEquals(9, phone.page());
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(2, phone.page());
		phone.choose(7);
		phone.press(Phone.LEFT_SOFT);
		assertFalse("the game loop has ended", phone.flag(phone.canvas, "looping"));
		RecordStore store = RecordStore.openRecordStore("Template", false);
		assertEquals(1, store.getNumRecords());
		store.closeRecordStore();
	}

	@Test
	public void startLoadsTheGameAndShowsLevelOnesIntro() throws Exception {
		startAtTheMenu();
		// START turns the canvas to the game at state 0, loading. It then reaches state 2, level
		// 1's intro, with the assets loaded.
		phone.choose(0);
		assertEquals(1, phone.number("GameCanvas", "screenMode"));
		assertEquals(0, phone.state());
		phone.waitForState(2);
		assertEquals(1, phone.number(phone.game(), "level"));
		assertTrue(phone.flag("GameCanvas", "assetsLoaded"));
	}
}
