import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The snow drawn over each screen's background: a handful of flakes that fall a little on every
 * paint and wrap within the size setSize gives.
 */
final class Backdrop {

	private final int[] flakeX = new int[12];
	private final int[] flakeY = new int[12];
	private int width = 240;
	private int height = 320;

	Backdrop() {
		Random random = new Random();
		for (int i = 0; i < flakeX.length; i++) {
			flakeX[i] = Math.abs(random.nextInt() % width);
			flakeY[i] = Math.abs(random.nextInt() % height);
		}
	}

	void setSize(int w, int h) {
		width = w;
		height = h;
	}

	void paint(Graphics g) {
		g.setColor(0xffffff);
		for (int i = 0; i < flakeX.length; i++) {
			flakeY[i] = (flakeY[i] + 1 + i % 3) % height;
			g.fillRect(flakeX[i] % width, flakeY[i], 2, 2);
		}
	}
}
