/*
 * Stand-in for the com.mobile2win sound library, which no registry serves. It holds only what the
 * game calls, written from the game's own calls, and plays through MIDP's own
 * javax.microedition.media players. A sound the phone cannot play is logged, never thrown.
 */
package com.mobile2win.j2me.sound;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {

	/**
	 * The level applyVolume gives every player, 0 to 100.
	 */
	public int volume = 100;
	/**
	 * play and playFile start a player only while this is set.
	 */
	public boolean enabled;
	private final Player[] players;

	/**
	 * One player for each resource file, of the matching content type.
	 */
	public SoundPlayer(String[] files, String[] types) {
		players = new Player[files.length];
		for (int i = 0; i < files.length; i++) {
			players[i] = createPlayer(files[i], types[i]);
		}
	}

	/**
	 * Starts player i unless it is playing already.
	 */
	public void play(int i) {
		if (enabled && players[i] != null && players[i].getState() != Player.STARTED) {
			try {
				players[i].start();
			} catch (Exception e) {
				System.out.println("SoundPlayer: cannot start sound " + i + " " + e);
				players[i].close();
				players[i] = null;
			}
		}
	}

	/**
	 * Stops every player.
	 */
	public void stop() {
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				try {
					players[i].stop();
				} catch (Exception e) {
					System.out.println("SoundPlayer: cannot stop sound " + i + " " + e);
				}
			}
		}
	}

	/**
	 * Stops every player and winds it back to the start.
	 */
	public void reset() {
		stop();
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				try {
					players[i].setMediaTime(0);
				} catch (Exception e) {
					System.out.println("SoundPlayer: cannot rewind sound " + i + " " + e);
				}
			}
		}
	}

	/**
	 * Replaces player i with one for the given resource and plays it.
	 */
	public void playFile(int i, String url, String mime) {
		if (players[i] != null) {
			players[i].close();
		}
		players[i] = createPlayer(url, mime);
		setVolume(i, volume);
		play(i);
	}

	/**
	 * Sets player i's volume level.
	 */
	public void setVolume(int i, int level) {
		if (players[i] != null) {
			VolumeControl control = (VolumeControl) players[i].getControl("VolumeControl");
			if (control != null) {
				control.setLevel(level);
			}
		}
	}

	/**
	 * Gives every player the level in volume.
	 */
	public void applyVolume() {
		for (int i = 0; i < players.length; i++) {
			setVolume(i, volume);
		}
	}

	private Player createPlayer(String file, String type) {
		try {
			Player player = Manager.createPlayer(getClass().getResourceAsStream(file), type);
			if (player == null) {
				System.out.println("SoundPlayer: " + type + " is not played here: " + file);
			}
			return player;
		} catch (Exception e) {
			System.out.println("SoundPlayer: cannot load " + file + " " + e);
			return null;
		}
	}
}
