import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One car of the train; element 0 of GameScreen.cars is the head, the others are wagons.
 * Positions are screen pixels on the 16 px grid. pathType is 0 up, 1 right, 2 down, 3 left, or a
 * corner piece grouped by the heading the car entered with: 4/5 up, 8/9 right, 6/7 down, 10/11
 * left.
 */
final class Car {

	/**
	 * The corner piece for a turn, by old heading and new heading.
	 */
	private static final byte[][] CORNERS = { { 0, 4, 0, 5 }, { 8, 1, 9, 1 },
			{ 2, 7, 2, 6 }, { 10, 3, 11, 3 } };
	/**
	 * The head's heading: 0 up, 1 right, 2 down, 3 left.
	 */
	static byte direction;
	/**
	 * Counts the head's ticks.
	 */
	static int frame;
	/**
	 * The head's picture: 0..3 straight up, right, down, left; 4 up-right, 5 up-left, 6
	 * down-left, 7 down-right.
	 */
	byte sprite;
	/**
	 * Set by a turn key: the head turns on its own tile on that tick.
	 */
	byte justMoved;
	byte pathType;
	private int x;
	private int y;
	private final byte kind;
	private final boolean loaded;

	/**
	 * The head (kind 0), heading along pathType.
	 */
	Car(int x, int y, byte pathType, byte kind, byte sprite) {
		this(x, y, pathType, kind, false);
		this.sprite = sprite;
		direction = pathType;
	}

	/**
	 * A wagon (kind 1); loaded for the ones gained at pickups.
	 */
	Car(int x, int y, byte pathType, byte kind, boolean loaded) {
		this.x = x;
		this.y = y;
		this.pathType = pathType;
		this.kind = kind;
		this.loaded = loaded;
	}

	int getX() {
		return x;
	}

	int getY() {
		return y;
	}

	void setX(int x) {
		this.x = x;
	}

	void setY(int y) {
		this.y = y;
	}

	byte heading() {
		return direction;
	}

	/**
	 * Makes d the heading; the head's tile becomes the corner piece from the old heading to d.
	 */
	void turn(byte d) {
		pathType = CORNERS[direction][d];
		direction = d;
	}

	/**
	 * On the tick of a turn the head stays on its tile; otherwise it moves a tile along its
	 * heading, wrapping round the field x 0..224, y 32..304.
	 */
	void advance() {
		frame++;
		if (justMoved == 1) {
			justMoved = 0;
			return;
		}
		switch (direction) {
		case 0:
			y -= 16;
			break;
		case 1:
			x += 16;
			break;
		case 2:
			y += 16;
			break;
		default:
			x -= 16;
			break;
		}
		sprite = direction;
		if (x < 0) {
			x = 224;
		} else if (x > 224) {
			x = 0;
		}
		if (y < 32) {
			y = 304;
		} else if (y > 304) {
			y = 32;
		}
	}

	/**
	 * The head by its sprite, a wagon by its pathType; loaded wagons use the second set.
	 */
	void draw(Graphics g) {
		Image picture;
		if (kind == 0) {
			switch (sprite) {
			case 0:
				picture = GameScreen.headUp;
				break;
			case 1:
				picture = GameScreen.headRight;
				break;
			case 2:
				picture = GameScreen.headDown;
				break;
			case 3:
				picture = GameScreen.headLeft;
				break;
			case 4:
				picture = GameScreen.headRgt;
				break;
			case 5:
				picture = GameScreen.headLft;
				break;
			case 6:
				picture = GameScreen.headDwnLft;
				break;
			default:
				picture = GameScreen.headDwnRgt;
				break;
			}
		} else {
			switch (pathType) {
			case 0:
			case 2:
				picture = loaded ? GameScreen.boggi1 : GameScreen.boggi;
				break;
			case 1:
			case 3:
				picture = loaded ? GameScreen.boggi2 : GameScreen.boggiRight;
				break;
			case 4:
			case 11:
				picture = loaded ? GameScreen.boggiRight1 : GameScreen.boggiRightTurn;
				break;
			case 5:
			case 9:
				picture = loaded ? GameScreen.boggiLeft1 : GameScreen.boggiLeft;
				break;
			case 7:
			case 10:
				picture = loaded ? GameScreen.boggiDwnRight1 : GameScreen.boggiDwnRight;
				break;
			default:
				picture = loaded ? GameScreen.boggiDwnLeft1 : GameScreen.boggiDwnLeft;
				break;
			}
		}
		g.drawImage(picture, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
