/*
 * Loads binary resources and localized strings from jar resources by packed int indexes.
 * initResources must run first: it creates the instance used for every getResourceAsStream call,
 * reads appId from header "p", reads a 236-entry offset table from "r0", and loads the language
 * chosen by RecordStorage slot 2. A resource index with the high bit set names a standalone file
 * by its low 15 bits. Otherwise, bits 16–30 pick the pack file "r<group>" and the low 15 bits pick
 * an offset-table entry. Both the pack stream (tracked by offsetsEnd) and the string stream
 * (tracked by cachedIndex) stay open between calls, so forward reads skip ahead instead of
 * reopening; -2 in either field forces a reopen.
 */
package unnamed;

import com.priterio.MoMIDlet;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/*
 * Resource loader
 */

public final class ResourceReader {

	private static ResourceReader instance;

	/**
	 * Byte offsets of pack resources from the start of their pack file. Standalone-file entries
	 * hold their size negated, and entry 235 plus the group marks the end of the last resource in
	 * a pack.
	 */
	private static int offsets[];

	private static int positions[];

	/**
	 * Byte position that resourceStream has reached in the pack named by resourceName, or -2 when
	 * that stream cannot be reused.
	 */
	private static int offsetsEnd = -2;

	private static DataInputStream resourceStream;

	private static String resourceName;

	/**
	 * Index of the string the string stream is positioned at, or -2 when the next read must reopen
	 * the language file.
	 */
	private static int cachedIndex = -2;

	private static DataInputStream stringStream;

	private static String languages[];

	private static String codes[];

	private static int currentLanguage = 0;

	/**
	 * Set only by loadLanguages; until then it keeps 0 and no platform remapping applies.
	 */
	private static int platform = 0;

	private ResourceReader() {
	}

	public static final void initResources() {
		if (instance == null) {
			instance = new ResourceReader();
		}

		try {
			readHeader();
			resourceName = "r0";
			InputStream stream = instance.getClass().getResourceAsStream(
					resourceName);
			resourceStream = new DataInputStream(stream);
			offsets = new int[236];

			int i = 0;

			for (; i < offsets.length; ++i) {
				offsets[i] = resourceStream.readInt();
			}

			// 236 ints of 4 bytes each is 944 bytes, so the stream now sits at byte 944 of r0 and
			// later group 0 reads can continue forward from there.
			offsetsEnd = offsets.length * 4;
			cachedIndex = -2;
			positions = new int[178];
			// Slot 2 of RecordStorage picks the language file. platform is set only by
			// loadLanguages, so the GUMI_GSM_XE remap in loadLanguage applies only if that method
			// ran first.
			loadLanguage(RecordStorage.getSlotA(2));
		} catch (Exception e) {
		}
	}

	public static final byte[] readResource(int index) {
		byte buffer[] = null;

		if (index != -1) {
			try {
				// Example: index 0x00030012 gives group 3 (file "r3") and table entry 0x12, which
				// is 18.
				int group = (index & 0x7FFFFFFF) >> 16;
				DataInputStream stream = null;

				// The open stream is reused only if the table is loaded, the target lies at or
				// after the current position, the pack matches and the index is not standalone.
				// Example: with offsetsEnd 944 and an entry of 1000, 56 bytes are skipped.
				if (offsetsEnd != -2
						&& offsets[index & 0x7FFF] >= offsetsEnd
						&& resourceName.equals("r" + group)
						&& (index & 0x80000000) == 0) {
					resourceStream.skipBytes(offsets[index & 0x7FFF]
							- offsetsEnd);
					stream = resourceStream;
				} else {
					// A backward or cross-pack read cannot rewind, so the old stream is closed and
					// openResource reopens the pack and skips from its start.
					if (resourceStream != null) {
						resourceStream.close();
						resourceStream = null;
					}

					resourceName = "r" + group;
					stream = openResource(index);
				}

				buffer = new byte[resourceSize(index)];
				stream.readFully(buffer);

				// After a pack read, the position becomes the entry's offset plus the bytes read.
				// A standalone file is closed instead and the position is marked unusable.
				if ((index & 0x80000000) == 0) {
					offsetsEnd = offsets[index & 0x7FFF] + buffer.length;
					resourceStream = stream;
				} else {
					offsetsEnd = -2;
					stream.close();
				}
			} catch (Exception e) {
			}
		}

		return buffer;
	}

	public static final DataInputStream openResource(int index) {
		DataInputStream stream = null;

		if (index != -1) {
			try {
				String resourceId;

				// Example: 0x80000007 opens the file named "7". A pack index opens "r<group>" and
				// skips to the entry's offset.
				if ((index & 0x80000000) != 0) {
					resourceId = "" + (index & 0x7FFF);
				} else {
					resourceId = "r" + ((index & 0x7FFFFFFF) >> 16);
				}

				InputStream inStream = instance.getClass()
						.getResourceAsStream(resourceId);
				stream = new DataInputStream(inStream);

				if ((index & 0x80000000) == 0) {
					stream.skipBytes(offsets[index & 0x7FFF]);
				}
			} catch (Exception e) {
			}
		}

		// The returned stream is not yet tracked, so the shared position is marked unusable;
		// readResource sets it again after reading.
		offsetsEnd = -2;

		return stream;
	}

	public static final Image loadImage(int index) {
		Image img = null;

		if (index != -1) {
			byte buff[] = readResource(index);

			try {
				// readResource returns null on failure, and the resulting NullPointerException is
				// caught here, so the method returns null.
				img = Image.createImage(buff, 0, buff.length);
			} catch (Exception e) {
			}
		}

		return img;
	}

	public static final int resourceSize(int index) {
		int result = 0;

		if (index != -1) {
			int prevOffset = index & 0x7FFF;

			if ((index & 0x80000000) == 0) {
				int currOffset;

				// Negative entries belong to standalone files and are skipped to find the next
				// pack offset. Example: entries 4, 5 and 6 holding 1000, -300 and 1500 give entry
				// 4 a size of 500.
				for (currOffset = prevOffset + 1; offsets[currOffset] < 0; currOffset++) {
					// Intentionally empty
				}

				// When the next offset is at the table end, or is not larger because it starts
				// another pack, the size runs to the end marker at 235 plus the group.
				if (currOffset < 235 && offsets[currOffset] > offsets[prevOffset]) {
					result = offsets[currOffset] - offsets[prevOffset];
				} else {
					int last = 235 + ((index & 0x7FFFFFFF) >> 16);
					result = offsets[last] - offsets[prevOffset];
				}
			} else {
				// Standalone files store their size negated, so negating it again gives the byte
				// count.
				result = -offsets[prevOffset];
			}
		}

		return result;
	}

	public static final void closeResources() {
		try {
			if (resourceStream != null) {
				offsetsEnd = -2;
				resourceStream.close();
				resourceStream = null;
			}

			if (stringStream != null) {
				cachedIndex = -2;
				stringStream.close();
				stringStream = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the language list once and caches it. Files l0, l1 and onward are read until one is
	 * missing, and each starts with a code string and then a display-name string. On GUMI_GSM_XX,
	 * l5 is left out. On GUMI_GSM_XE, only l0 and l5 are listed.
	 */
	public static final String[] loadLanguages() {
		if (languages == null) {
			Vector loadedLanguages = new Vector();
			Vector loadedCodes = new Vector();

			try {
				int langIndex = 0;
				platform = MoMIDlet.getPlatform();

				if (stringStream != null) {
					stringStream.close();
				}

				while (true) {
					boolean enabled = true;

					// Disabling index 5 skips l5 without opening it, and the scan then continues
					// at l6.
					if (platform == MoMIDlet.GUMI_GSM_XX) {
						if (langIndex == 5) {
							enabled = false;
						}
					}

					if (platform == MoMIDlet.GUMI_GSM_XE) {
						InputStream inStream = instance
								.getClass()
								.getResourceAsStream("l0");
						stringStream = new DataInputStream(inStream);
						loadedCodes.addElement(stringStream.readUTF());
						loadedLanguages.addElement(stringStream.readUTF());
						stringStream.close();
						inStream = instance.getClass().getResourceAsStream(
								"l5");
						stringStream = new DataInputStream(inStream);
						loadedCodes.addElement(stringStream.readUTF());
						loadedLanguages.addElement(stringStream.readUTF());
						stringStream.close();

						break;
					}

				if (enabled) {
						InputStream inStream = instance.getClass()
								.getResourceAsStream("l" + langIndex);

						if (inStream == null) {
							break;
						}

						stringStream = new DataInputStream(inStream);
						loadedCodes.addElement(stringStream.readUTF());
						loadedLanguages.addElement(stringStream.readUTF());
						stringStream.close();
						stringStream = null;
					}

					langIndex++;
				}
			} catch (IOException e) {
			}

			languages = new String[loadedLanguages.size()];

			for (int i = 0; i < languages.length; ++i) {
				languages[i] = (String) loadedLanguages.elementAt(i);
			}

			codes = new String[loadedCodes.size()];

			for (int i = 0; i < codes.length; ++i) {
				// Only the first two characters of each code are kept, which assumes every code
				// has at least two.
				codes[i] = ((String) loadedCodes.elementAt(i)).substring(0, 2);
			}

			// The string stream was replaced or closed above, so the next readTextArgs must reopen
			// the file.
			cachedIndex = -2;
		}

		return languages;
	}

	public static final int noneId() {
		return -1;
	}

	public static final void loadLanguage(int index) {
		try {
			// On GUMI_GSM_XE, the second listed language is file l5, so list position 1 is mapped
			// to 5 to match loadLanguages.
			if (platform == MoMIDlet.GUMI_GSM_XE && index == 1) {
				index += 4;
			}

			InputStream inStream = instance.getClass().getResourceAsStream(
					"l" + index);

			if (inStream == null) {
				return;
			}

			if (stringStream != null) {
				stringStream.close();
			}

			stringStream = new DataInputStream(inStream);
			// Layout: 7 bytes, one UTF string, then 178 ints giving each string's offset from the
			// file start. A missing file leaves the previous language in place.
			stringStream.skipBytes(7);
			stringStream.readUTF();

			for (int i = 0; i < positions.length; ++i) {
				positions[i] = stringStream.readInt();
			}

			cachedIndex = -2;
			currentLanguage = index;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Replaces only the first match; text without a match comes back unchanged.
	 */
	private static String replaceOnce(String text, String from, String to) {
		int next;

		if ((next = text.indexOf(from)) >= 0) {
			text = text.substring(0, next) + to
					+ text.substring(next + from.length());
		}

		return text;
	}

	/**
	 * Synchronized because every read shares stringStream and cachedIndex.
	 */
	public static final synchronized String readText(int index) {
		return readTextArgs(index, null);
	}

	public static final synchronized String readTextArgs(int index, String args[]) {
		String result = null;

		if (index != -1) {
			try {
				// The stream cannot rewind, so an unknown position or a backward request reopens
				// the language file and skips to the string's absolute offset. Otherwise it skips
				// forward from the string after the last one read. Example: after reading 3,
				// cachedIndex is 4, and a request for 6 skips positions[6] - positions[4].
				if (cachedIndex == -2 || index < cachedIndex) {
					if (stringStream != null) {
						stringStream.close();
						stringStream = null;
					}

					int languageFile = currentLanguage;

					if (platform == MoMIDlet.GUMI_GSM_XE
							&& languageFile == 1) {
						languageFile += 4;
					}

					InputStream inStream = instance.getClass()
							.getResourceAsStream("l" + languageFile);
					stringStream = new DataInputStream(inStream);
					stringStream.skipBytes(positions[index]);
				} else {
					stringStream.skipBytes(positions[index] - positions[cachedIndex]);
				}

				result = stringStream.readUTF();

				// 177 is the last of the 178 strings, so there is no next position to cache.
				if (index < 177) {
					cachedIndex = index + 1;
				} else {
					cachedIndex = -2;
				}

				// One argument fills "%U". Several arguments fill "%0U", "%1U" and so on, one
				// first occurrence each. Example: {"Bob", "3"} turns "%0U has %1U" into "Bob has
				// 3".
				if (args != null) {
					if (args.length == 1) {
						result = replaceOnce(result, "%U", args[0]);
					} else {
						for (int i = 0; i < args.length; ++i) {
							result = replaceOnce(result, "%" + i + "U",
									args[i]);
						}
					}
				}
			} catch (Exception e) {
			}
		}

		return result;
	}

	public static final String[] getCodes() {
		if (codes == null) {
			loadLanguages();
		}

		return codes;
	}

	/**
	 * Reads "p" as tagged entries until end of file: each entry is one tag byte, and tags 1 and 7
	 * are followed by a UTF string. Tag 7's string becomes RecordStorage.appId, and other tags
	 * carry no payload here.
	 */
	private static void readHeader() {
		InputStream inStream = instance.getClass().getResourceAsStream("p");

		if (inStream == null) {
			return;
		}

		DataInputStream stream = new DataInputStream(inStream);

		try {
			while (true) {
				switch (stream.readByte()) {
				case 1:
					stream.readUTF();
					break;
				case 7:
					RecordStorage.appId = stream.readUTF();
					break;
				default:
					break;
				}
			}
		} catch (EOFException e) {
		} catch (IOException e) {
		}

		try {
			stream.close();
		} catch (IOException e) {
		}
	}
}
