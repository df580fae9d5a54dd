/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves. It holds only what the
 * game calls, written from the game's own calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

	/**
	 * The Nokia drawing calls on top of the given MIDP Graphics.
	 */
	public static DirectGraphics getDirectGraphics(Graphics g) {
		return new DirectGraphics(g);
	}
}
