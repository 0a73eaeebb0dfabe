/*
 * Keeps process-wide static settings (two int slot arrays, a name table, screen and level) and
 * saves or loads one RMS record through in-memory data streams. A read goes through
 * openInputRecord, which copies record 1 of a store into a DataInputStream. A write starts with
 * openOutputRecord, which only sets up a byte buffer. The caller writes to the returned stream,
 * and closeStreams then stores the buffer as record 1 and closes both streams. All state is
 * static, so only one pending write and one open reader exist at a time.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/*
 * RMS
 */

public final class RecordStorage {

	private static int screen = 0;

	private static int level = 5;

	public static int cursor = 0;

	public static int savedCursors[];

	public static boolean ready;

	private static String recordStoreName = null;

	private static ByteArrayOutputStream recordBuffer = null;

	private static DataOutputStream recordWriter = null;

	private static DataInputStream recordReader = null;

	public static String appId;

	/**
	 * Twelve slots, indices 0–11; any other index throws ArrayIndexOutOfBoundsException.
	 * ResourceReader.initResources reads slot 2 as the language file number.
	 */
	private static int slots[] = new int[12];
	private static int extraSlots[] = new int[11];
	/**
	 * Holds a single entry, so only index 0 is valid for setName and getName.
	 */
	private static String names[] = new String[1];

	public static final void setSlotA(int index, int value) {
		slots[index] = value;
	}

	public static final int getSlotA(int index) {
		return slots[index];
	}

	public static final void setSlotB(int index, int value) {
		extraSlots[index] = value;
	}

	public static final int getSlotB(int index) {
		return extraSlots[index];
	}

	public static final void setName(int index, String name) {
		names[index] = name;
	}

	public static final String getName(int index) {
		return names[index];
	}

	public static final void setScreen(int screenId) {
		screen = screenId;
	}

	public static final int getScreen() {
		return screen;
	}

	public static final void setLevel(int levelValue) {
		level = levelValue;
	}

	public static final int getLevel() {
		return level;
	}

	public static final DataInputStream openInputRecord(String storeName) {
		RecordStore store = null;

		try {
			// Passing false means a missing store throws rather than being created, and the catch
			// below then returns null.
			store = RecordStore.openRecordStore(storeName, false);
			byte data[] = store.getRecord(1);
			recordReader = new DataInputStream(new ByteArrayInputStream(data));
			// The record bytes are already in the array, so the store can be closed before the
			// caller reads from the stream.
			store.closeRecordStore();
		} catch (Exception e) {
			// If the store opened but the read failed, it is closed here; if it never opened,
			// closeStore gets null and swallows the resulting exception.
			recordReader = null;
			closeStore(store);
		}

		return recordReader;
	}

	public static final DataOutputStream openOutputRecord(String storeName) {
		try {
			// Only the name is remembered here; RMS is not touched until closeStreams calls
			// saveRecord.
			recordStoreName = storeName;
			recordBuffer = new ByteArrayOutputStream();
			recordWriter = new DataOutputStream(recordBuffer);
		} catch (Exception e) {
		}

		return recordWriter;
	}

	public static final void closeStreams() {
		try {
			if (recordBuffer != null) {
				// The save runs before the writer is closed, and saveRecord sets recordBuffer to
				// null, so a second closeStreams does not write again.
				saveRecord();
			}

			if (recordWriter != null) {
				recordWriter.close();
				recordWriter = null;
			}

			if (recordReader != null) {
				recordReader.close();
				recordReader = null;
			}
		} catch (Exception e) {
		}

	}

	private static void saveRecord() {
		RecordStore store = null;

		try {
			byte data[] = recordBuffer.toByteArray();
			recordBuffer.close();
			recordBuffer = null;
			// Passing true creates the store if it does not exist yet.
			store = RecordStore.openRecordStore(recordStoreName,
					true);

			// A store that already holds a record has record 1 overwritten; an empty store gets
			// its first record added, which a fresh store numbers 1.
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}

			store.closeRecordStore();
		} catch (Exception e) {
			// The buffer was already cleared above, so a failure here loses the pending data.
			closeStore(store);
		}
	}

	/**
	 * Swallows every exception, including the NullPointerException thrown when no store was
	 * opened.
	 */
	private static void closeStore(RecordStore store) {
		try {
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}
}
