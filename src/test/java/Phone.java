import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the game's MIDlet in MicroEmulator inside the test's JVM, as the phone starts it, presses
 * its keys and reads its state through the MIDlet's class loader.
 */
final class Phone {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42;
	static final String JAD = "src/main/jad/game.jad";

	final MIDlet midlet;
	final Canvas canvas;

	private Phone(MIDlet midlet) {
		this.midlet = midlet;
		this.canvas = (Canvas) Display.getDisplay(midlet).getCurrent();
	}

	/**
	 * Starts the MIDlet from the game's classes with the given .jad.
	 */
	static Phone start(String jad) throws Exception {
		MIDlet before = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml",
				"--classpath", new File("target/classes").toURI().toString(), "--propertiesjad",
				jad, "GameMIDlet" });
		return attach(before);
	}

	/**
	 * Ends this MIDlet and starts the game again in the same emulator, whose record stores stay.
	 */
	Phone restart() throws Exception {
		stop();
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		return attach(midlet);
	}

	private static Phone attach(MIDlet before) throws Exception {
		waitFor("the MIDlet to show its canvas", () -> {
			MIDlet m = MIDletBridge.getCurrentMIDlet();
			return m != null && m != before && Display.getDisplay(m).getCurrent() != null;
		});
		return new Phone(MIDletBridge.getCurrentMIDlet());
	}

	/**
	 * Destroys the MIDlet, as the phone does when the test is over.
	 */
	void stop() throws Exception {
		Method destroy = MIDlet.class.getDeclaredMethod("destroyApp", boolean.class);
		destroy.setAccessible(true);
		destroy.invoke(midlet, Boolean.TRUE);
	}

	/**
	 * Presses and releases a key, then waits for the game's tick to take it.
	 */
	void press(int keyCode) throws Exception {
		canvasCall("keyPressed", keyCode);
		canvasCall("keyReleased", keyCode);
		waitFor("the tick to take key " + keyCode, () -> number("GameCanvas", "keyPressed") == 0);
	}

	/**
	 * Calls a method of the canvas that the phone itself calls.
	 */
	void canvasCall(String method, Object... args) throws Exception {
		Class<?>[] types = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			types[i] = int.class;
		}
		Method m = Canvas.class.getDeclaredMethod(method, types);
		m.setAccessible(true);
		m.invoke(canvas, args);
	}

	Class<?> type(String name) throws Exception {
		return midlet.getClass().getClassLoader().loadClass(name);
	}

	Object get(String className, String field) throws Exception {
		return field(type(className), field).get(null);
	}

	Object get(Object target, String field) throws Exception {
		return field(target.getClass(), field).get(target);
	}

	int number(String className, String field) throws Exception {
		return ((Number) get(className, field)).intValue();
	}

	int number(Object target, String field) throws Exception {
		return ((Number) get(target, field)).intValue();
	}

	boolean flag(String className, String field) throws Exception {
		return ((Boolean) get(className, field)).booleanValue();
	}

	boolean flag(Object target, String field) throws Exception {
		return ((Boolean) get(target, field)).booleanValue();
	}

	/**
	 * Sets a field between two ticks; a class name sets a static field.
	 */
	void set(Object target, String field, Object value) throws Exception {
		synchronized (canvas) {
			if (target instanceof String) {
				field(type((String) target), field).set(null, value);
			} else {
				field(target.getClass(), field).set(target, value);
			}
		}
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	int page() throws Exception {
		return number("MenuScreen", "pageId");
	}

	Object game() throws Exception {
		return get("GameCanvas", "gameScreen");
	}

	int state() throws Exception {
		return number(game(), "state");
	}

	void waitForPage(int page) throws Exception {
		waitFor("menu page " + page, () -> number("GameCanvas", "screenMode") == 0
				&& page() == page);
	}

	void waitForState(int state) throws Exception {
		waitFor("game state " + state, () -> number("GameCanvas", "screenMode") == 1
				&& state() == state);
	}

	/**
	 * Waits for the given number of ticks.
	 */
	void ticks(int count) throws Exception {
		int end = number("GameCanvas", "tickCounter") + count;
		waitFor(count + " ticks", () -> number("GameCanvas", "tickCounter") >= end);
	}

	/**
	 * Answers the sound question with the given soft key and goes from the intro to the menu.
	 */
	void toMenu(int soundKey) throws Exception {
		waitForPage(13);
		press(soundKey);
		waitForPage(1);
		press(FIRE);
		waitForPage(2);
	}

	/**
	 * Moves the menu to the item and waits for the train to drive off to its page.
	 */
	void choose(int item) throws Exception {
		while (number("MenuScreen", "menuSelection") != item) {
			press(DOWN);
		}
		press(FIRE);
		waitFor("the menu to open item " + item, () -> page() != 2
				|| number("GameCanvas", "screenMode") == 1);
		// the page opens while the menu is painted: one more tick lets it finish
		ticks(1);
	}

	/**
	 * START from the menu, through the loading screen and the level's intro, into play.
	 */
	void startPlaying() throws Exception {
		choose(0);
		waitForState(2);
		press(FIRE);
		waitForState(3);
	}

	Vector<?> cars() throws Exception {
		return (Vector<?>) get(game(), "cars");
	}

	Object head() throws Exception {
		return cars().elementAt(0);
	}

	/**
	 * Puts the goal on the tile the head moves to next and waits for the pickup.
	 */
	void pickUp() throws Exception {
		Object game = game();
		int score = number(game, "score");
		synchronized (canvas) {
			int x = number(head(), "x"), y = number(head(), "y");
			switch (number("Car", "direction")) {
			case 0:
				y = y == 32 ? 304 : y - 16;
				break;
			case 1:
				x = x == 224 ? 0 : x + 16;
				break;
			case 2:
				y = y == 304 ? 32 : y + 16;
				break;
			default:
				x = x == 0 ? 224 : x - 16;
				break;
			}
			set(game, "goalX", x);
			set(game, "goalY", y);
		}
		waitFor("a pickup", () -> number(game, "score") != score);
	}

	/**
	 * Picks up goals until the level's target is reached and its scoreboard shows.
	 */
	void finishLevel() throws Exception {
		while (!flag(game(), "levelComplete")) {
			pickUp();
		}
		waitForState(20);
	}

	/**
	 * Waits until the train runs in a row that the wall down column 13 of every map crosses,
	 * turns it right into the wall on the next tick and waits for the explosion to end.
	 */
	void crashIntoWall() throws Exception {
		Object game = game();
		int lives = number(game, "lives");
		waitFor("the train to run in a walled row", () -> {
			synchronized (canvas) {
				int y = number(head(), "y");
				if (flag("GameScreen", "exploding") || number(game, "inputDelay") != 0
						|| number(game, "moveCounter") < 1 || y < 64 || y > 272) {
					return Boolean.FALSE;
				}
				canvasCall("keyPressed", RIGHT);
				canvasCall("keyReleased", RIGHT);
				return Boolean.TRUE;
			}
		});
		waitFor("the crash", () -> number(game, "lives") < lives);
		waitFor("the explosion to end", () -> !flag("GameScreen", "exploding"));
	}

	/**
	 * Crashes until no lives are left, then leaves the crash text and the game-over picture.
	 */
	void loseAllLives() throws Exception {
		while (number(game(), "lives") > 0) {
			crashIntoWall();
		}
		waitForState(7);
		press(FIRE);
		waitForState(6);
		press(FIRE);
	}

	/**
	 * Types on the name entry page, each character a key pressed once after the multi-tap
	 * window has closed.
	 */
	void typeName(String keys) throws Exception {
		for (int i = 0; i < keys.length(); i++) {
			waitFor("the multi-tap window to close", () -> number("MenuScreen",
					"nameCharTimer") == 0);
			press(keys.charAt(i));
		}
	}

	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call().booleanValue()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(2);
		}
	}
}
