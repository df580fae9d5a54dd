import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game's full-screen canvas. Its loop steps the menu (screenMode 0) or the game (screenMode
 * 1) once a tick, paints it, then sleeps gameSpeed ms. The phone's keys become the key bits that
 * both read.
 */
public final class GameCanvas extends Canvas implements Runnable {

	/**
	 * The menu; the game reaches its frame counter, backdrop and pages through it.
	 */
	static MenuScreen menuScreen;
	static GameScreen gameScreen;
	static int screenMode;
	static int gameSpeed = 60;
	static int gameStartTimer;
	static int tickCounter;
	static int soundOption;
	static boolean assetsLoaded;
	/**
	 * Set once the first game runs; START then goes back to that game.
	 */
	static boolean gameInProgress;
	/**
	 * The keys pressed since the last tick, cleared after each tick.
	 */
	static int keyPressed;
	/**
	 * The keys down now.
	 */
	static int keyHeld;
	static MIDlet midlet;
	private volatile boolean looping = true;

	GameCanvas(MIDlet owner) {
		midlet = owner;
		setFullScreenMode(true);
		menuScreen = new MenuScreen(this);
		new Thread(this).start();
	}

	public void run() {
		while (looping) {
			tick();
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(gameSpeed);
			} catch (InterruptedException e) {
				System.out.println("game loop woken " + e);
			}
		}
	}

	private synchronized void tick() {
		if (screenMode == 0) {
			menuScreen.updatePage();
		} else {
			gameInProgress = true;
			gameScreen.updateState();
		}
		keyPressed = 0;
		tickCounter++;
	}

	protected synchronized void paint(Graphics g) {
		if (screenMode == 0) {
			menuScreen.paintPage(g);
			// The menu hands over to the game while it draws, with the tick the game runs at.
			if (screenMode == 1) {
				gameSpeed = gameStartTimer;
			}
		} else {
			gameScreen.paint(g);
		}
	}

	protected synchronized void keyPressed(int keyCode) {
		int bit = keyBit(keyCode);
		keyPressed |= bit;
		keyHeld |= bit;
	}

	protected synchronized void keyReleased(int keyCode) {
		keyHeld &= ~keyBit(keyCode);
	}

	/**
	 * The phone hiding the game during play pauses it behind the RESUME overlay.
	 */
	protected synchronized void hideNotify() {
		if (screenMode == 1 && gameScreen.state == 3) {
			GameScreen.paused = true;
			gameScreen.setState(21);
		}
	}

	/**
	 * Keeps the scores and the level reached, then ends the MIDlet.
	 */
	void exitApp() {
		stop();
		MenuScreen.scoreStore.save();
		midlet.notifyDestroyed();
	}

	void stop() {
		looping = false;
	}

	/**
	 * Bit n for digit n, 0x400 UP, 0x800 DOWN, 0x1000 LEFT, 0x2000 RIGHT, 0x4000 FIRE, 0x8000 the
	 * left soft key, 0x10000 the right soft key, 0x80000 '*'.
	 */
	private int keyBit(int keyCode) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			return 1 << (keyCode - KEY_NUM0);
		}
		switch (keyCode) {
		case KEY_STAR:
			return 0x80000;
		case -6:
			return 0x8000;
		case -7:
			return 0x10000;
		}
		switch (getGameAction(keyCode)) {
		case UP:
			return 0x400;
		case DOWN:
			return 0x800;
		case LEFT:
			return 0x1000;
		case RIGHT:
			return 0x2000;
		case FIRE:
			return 0x4000;
		}
		return 0;
	}
}
