/*
 * Stand-in for the com.mobile2win record store library, which no registry serves. It holds only
 * what the game calls, written from the game's own calls, and keeps its data in a MIDP
 * RecordStore.
 */
package com.mobile2win.j2me.rms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class ScoreStore {

	/**
	 * The score table, highest first: name i goes with score i.
	 */
	public String[] names;
	public int[] scores;
	/**
	 * The level reached; 0 while none is saved.
	 */
	public int level;
	public int soundSetting;
	private final String storeName;

	/**
	 * A store of the given name whose table starts as the given defaults.
	 */
	public ScoreStore(String storeName, String[] names, int[] scores) {
		this.storeName = storeName;
		this.names = names;
		this.scores = scores;
	}

	/**
	 * Reads the saved level, sound setting and table; an empty store keeps the defaults.
	 */
	public void load() {
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			try {
				if (store.getNumRecords() > 0) {
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(store
							.getRecord(1)));
					level = in.readInt();
					soundSetting = in.readInt();
					names = new String[in.readInt()];
					scores = new int[names.length];
					for (int i = 0; i < names.length; i++) {
						names[i] = in.readUTF();
						scores[i] = in.readInt();
					}
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			System.out.println("ScoreStore: cannot read " + storeName + " " + e);
		}
	}

	/**
	 * Writes the level, sound setting and table back to the store.
	 */
	public void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(level);
			out.writeInt(soundSetting);
			out.writeInt(names.length);
			for (int i = 0; i < names.length; i++) {
				out.writeUTF(names[i]);
				out.writeInt(scores[i]);
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			try {
				if (store.getNumRecords() > 0) {
					store.setRecord(1, data, 0, data.length);
				} else {
					store.addRecord(data, 0, data.length);
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			System.out.println("ScoreStore: cannot write " + storeName + " " + e);
		}
	}

	/**
	 * The row the score would take in the table, or -1 when it beats none.
	 */
	public int findPosition(int score) {
		for (int i = 0; i < scores.length; i++) {
			if (score > scores[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Puts the score and name in at the row, moving the rows below down; the last drops out.
	 */
	public void addScore(int position, int score, String name) {
		for (int i = scores.length - 1; i > position; i--) {
			scores[i] = scores[i - 1];
			names[i] = names[i - 1];
		}
		scores[position] = score;
		names[position] = name;
	}
}
