/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves. It holds only what the
 * game calls, written from the game's own calls, and draws through MIDP 2.0's own ARGB images.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics {

	private final Graphics graphics;

	DirectGraphics(Graphics g) {
		graphics = g;
	}

	/**
	 * Fills the polygon of nPoints corners, each moved by xOffset and yOffset, with an ARGB colour
	 * whose alpha byte sets how strongly it covers what is already drawn. A pixel is inside when
	 * its centre is (even-odd rule).
	 */
	public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints,
			int argbColor) {
		int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE;
		int right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
		for (int i = 0; i < nPoints; i++) {
			left = Math.min(left, xPoints[i] + xOffset);
			right = Math.max(right, xPoints[i] + xOffset);
			top = Math.min(top, yPoints[i] + yOffset);
			bottom = Math.max(bottom, yPoints[i] + yOffset);
		}
		int width = right - left;
		int height = bottom - top;
		if (width <= 0 || height <= 0) {
			return;
		}
		int[] argb = new int[width * height];
		for (int row = 0; row < height; row++) {
			double y = top + row + 0.5;
			for (int col = 0; col < width; col++) {
				double x = left + col + 0.5;
				boolean inside = false;
				for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
					double xi = xPoints[i] + xOffset, yi = yPoints[i] + yOffset;
					double xj = xPoints[j] + xOffset, yj = yPoints[j] + yOffset;
					if ((yi > y) != (yj > y) && x < xi + (y - yi) * (xj - xi) / (yj - yi)) {
						inside = !inside;
					}
				}
				if (inside) {
					argb[row * width + col] = argbColor;
				}
			}
		}
		graphics.drawImage(Image.createRGBImage(argb, width, height, true), left, top,
				Graphics.TOP | Graphics.LEFT);
	}
}
