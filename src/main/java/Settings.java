/*
 * Keeps the language, the 22 scores and the career progress held in GameConfig in record 1 of the
 * "settings" record store. The constructor reads them into static fields, and save writes them
 * back in the same order. A read or write error is printed; fields read before the failure keep
 * their new values, and the rest keep their old ones.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class Settings {

	// 0 = not chosen yet, else the language index + 1
	public static int language = 0;

	// 0 total, 1..18 per event and bike class, 19..21 the class sums
	public static int[] scores = new int[22];

	private static final String STORE = "settings";

	public Settings() {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			// Only record 1 is read; an empty store leaves the defaults in place.
			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				language = in.readInt();
				// The read order must match save exactly: an int, 22 ints, a boolean, an int, one
				// int per areaProgress entry, then a boolean. Changing an array length therefore
				// changes the record layout.
				for (int i = 0; i < scores.length; i++) {
					scores[i] = in.readInt();
				}
				GameConfig.careerStarted = in.readBoolean();
				GameConfig.unlockedArea = in.readInt();
				for (int i = 0; i < GameConfig.areaProgress.length; i++) {
					GameConfig.areaProgress[i] = in.readInt();
				}
				GameConfig.careerComplete = in.readBoolean();
			}
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println("settings load: " + e);
		}
	}

	// Saves the language, the scores and the career progress.
	public final void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(language);
			for (int i = 0; i < scores.length; i++) {
				out.writeInt(scores[i]);
			}
			out.writeBoolean(GameConfig.careerStarted);
			out.writeInt(GameConfig.unlockedArea);
			for (int i = 0; i < GameConfig.areaProgress.length; i++) {
				out.writeInt(GameConfig.areaProgress[i]);
			}
			out.writeBoolean(GameConfig.careerComplete);
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			// After the first save, record 1 is overwritten. On an empty store, addRecord creates
			// it, and record store ids start at 1.
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println("settings save: " + e);
		}
	}

	// A new career: the cleared progress is saved at once, the language kept.
	public final void reset() {
		// Nothing is cleared here; the fields are saved as they stand, so the caller must clear
		// them first.
		save();
	}
}
