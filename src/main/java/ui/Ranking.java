/*
 * Keeps five names and scores sorted high to low and mirrors them in one record of a RecordStore.
 * The constructor loads through reset. addScore inserts and then rewrites the whole table as five
 * UTF name and int score pairs, which reset reads back in the same order. Store errors are only
 * printed.
 */
package ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * 前五名排行榜,保存在名为 name 的记录仓库中
 */
public class Ranking {
	String name;
	public String[] names = new String[5];
	public int[] scores = new int[5];

	public Ranking(String name) {
		this.name = name;
		reset();
	}

	/**
	 * 按分数插入(从高到低),第五名之后的记录被挤掉,然后保存
	 */
	public void addScore(String name, int score) {
		// Walks up from slot 4 while the new score is strictly higher, moving each beaten entry
		// down one. Example: {50,40,30,20,10} plus 25 gives {50,40,30,25,20}. A tie goes after the
		// existing score.
		for (int i = 4; i >= 0 && scores[i] < score; i--) {
			if (i < 4) {
				names[i + 1] = names[i];
				scores[i + 1] = scores[i];
			}
			names[i] = name;
			scores[i] = score;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < 5; i++) {
				out.writeUTF(names[i]);
				out.writeInt(scores[i]);
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(this.name, true);
			// The table lives in record 1, the first record added to an empty store.
			if (store.getNumRecords() == 0) store.addRecord(data, 0, data.length);
			else store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * 从记录仓库读回五条记录;尚无记录时为空名字和 0 分
	 */
	public void reset() {
		for (int i = 0; i < 5; i++) {
			names[i] = "";
			scores[i] = 0;
		}
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				for (int i = 0; i < 5; i++) {
					names[i] = in.readUTF();
					scores[i] = in.readInt();
				}
			}
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * @return 第五名的分数,进入排行榜需要超过它
	 */
	public int getRank() {
		return scores[4];
	}
}
