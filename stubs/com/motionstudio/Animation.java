/*
 * Stand-in for the com.motionstudio animation library, which no registry serves. It holds only
 * what the game calls, written from the game's own calls.
 *
 * The animation file holds a row count and a column count, then one row of big-endian shorts a
 * frame: x, y, width and height of the part of the image that frame shows.
 */
package com.motionstudio;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Animation {

	private final Image image;
	private final boolean loop;
	private final short[][] frames;
	private int frame;

	/**
	 * Reads the frames of the given resource; loop makes the last frame go back to the first.
	 */
	public Animation(String resource, Image image, boolean loop) throws IOException {
		this.image = image;
		this.loop = loop;
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream(resource));
		try {
			frames = new short[in.readShort()][in.readShort()];
			for (int i = 0; i < frames.length; i++) {
				for (int j = 0; j < frames[i].length; j++) {
					frames[i][j] = in.readShort();
				}
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Steps to the next frame; without loop the last frame stays.
	 */
	public void update() {
		if (frame < frames.length - 1) {
			frame++;
		} else if (loop) {
			frame = 0;
		}
	}

	/**
	 * Draws the current frame's part of the image, the image's top left corner at x, y.
	 */
	public void paint(Graphics g, int x, int y) {
		int clipX = g.getClipX(), clipY = g.getClipY();
		int clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
		short[] f = frames[frame];
		g.clipRect(x + f[0], y + f[1], f[2], f[3]);
		g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
