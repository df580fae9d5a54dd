/*
 * Stand-in for the com.mobile2win bitmap font library, which no registry serves. It holds only
 * what the game calls, written from the game's own calls.
 */
package com.mobile2win.j2me.font;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {

	private Image image;
	private final byte charWidth;
	private final byte[] chars;
	private final byte[] widths;
	private final byte[] heights;
	private final int[] xPos;
	private final int[] yPos;
	private final byte charSpace;
	private final int screenWidth;
	private final int screenHeight;
	private int height;

	/**
	 * A font whose glyph i is the character chars[i], found in the image at xPos[i], yPos[i] with
	 * widths[i] and heights[i] (read as unsigned). A character missing from the table advances
	 * the pen by charWidth; charSpace is put between characters. The screen size is the clip that
	 * drawString can put back.
	 */
	public BitmapFont(String imageName, byte charWidth, byte charHeight, byte[] chars,
			byte[] widths, byte[] heights, int[] xPos, int[] yPos, byte lineSpace, byte charSpace,
			int screenWidth, int screenHeight) {
		try {
			image = Image.createImage(imageName);
		} catch (IOException e) {
			System.out.println("BitmapFont: cannot load " + imageName + " " + e);
		}
		this.charWidth = charWidth;
		this.chars = chars;
		this.widths = widths;
		this.heights = heights;
		this.xPos = xPos;
		this.yPos = yPos;
		this.charSpace = charSpace;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		for (int i = 0; i < heights.length; i++) {
			height = Math.max(height, heights[i] & 0xFF);
		}
	}

	/**
	 * Draws text glyph by glyph, placed by the MIDP anchor (LEFT, HCENTER or RIGHT with TOP,
	 * VCENTER or BOTTOM). resetClip puts the clip back to the whole screen afterwards.
	 */
	public void drawString(Graphics g, String text, int x, int y, int anchor, boolean resetClip) {
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= stringWidth(text) / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= stringWidth(text);
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= height / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= height;
		}
		for (int i = 0; i < text.length(); i++) {
			int glyph = glyphOf(text.charAt(i));
			if (glyph >= 0) {
				g.setClip(x, y, widths[glyph] & 0xFF, heights[glyph] & 0xFF);
				g.drawImage(image, x - xPos[glyph], y - yPos[glyph], Graphics.TOP | Graphics.LEFT);
			}
			x += advance(glyph);
		}
		if (resetClip) {
			g.setClip(0, 0, screenWidth, screenHeight);
		}
	}

	private int stringWidth(String text) {
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			width += advance(glyphOf(text.charAt(i)));
		}
		return width;
	}

	/**
	 * How far the pen moves past a glyph; a character missing from the table (-1) moves it by
	 * charWidth.
	 */
	private int advance(int glyph) {
		return (glyph < 0 ? charWidth : widths[glyph] & 0xFF) + charSpace;
	}

	private int glyphOf(char c) {
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == (byte) c) {
				return i;
			}
		}
		return -1;
	}
}
