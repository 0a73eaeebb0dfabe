/*
 * Reads every high-score table from the record when initialized, inserts a ranking score into one
 * table and rewrites all tables, and shows them together as one scrolling text screen. initialize
 * must run before submitScore or modeActivated, since both use names and scores, which stay
 * parallel: names[t][i] is the name for scores[t][i]. Keys, taps and drags either scroll the text
 * through MicroUI or close the screen, which removes the back soft key and passes key 2 to the
 * menu.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/*
 * High scores
 */

/**
 * Keeps the high-score tables that the midlet's getHighscoreTables() names (title text id, entry
 * count) in record "highscores", and shows them as the level 2 mode. Higher scores rank first.
 */
public final class GameplayMode implements GameMode {

	private GameMIDlet midlet;

	private MenuScreen menu;

	private GameScreen canvas;

	private String names[][];

	private int scores[][];

	private Command backCommand;

	public final void initialize(GameMIDlet midlet, MenuScreen menu,
			GameScreen canvas) {
		this.midlet = midlet;
		this.menu = menu;
		this.canvas = canvas;

		int tables[][] = midlet.getHighscoreTables();

		names = new String[tables.length][];
		scores = new int[tables.length][];

		// Each table starts empty, so if the record is missing or ends early, the tables read
		// before the failure keep their entries and the rest stay empty, never null.
		for (int t = 0; t < tables.length; ++t) {
			names[t] = new String[0];
			scores[t] = new int[0];
		}

		// Layout: per table the entry count, then a name and a score per entry.
		try {
			DataInputStream reader = RecordStorage.openInputRecord("highscores");

			for (int t = 0; t < tables.length; ++t) {
				int count = reader.readInt();
				String tableNames[] = new String[count];
				int tableScores[] = new int[count];

				for (int i = 0; i < count; ++i) {
					tableNames[i] = reader.readUTF();
					tableScores[i] = reader.readInt();
				}

				names[t] = tableNames;
				scores[t] = tableScores;
			}
		} catch (Exception e) {
		}

		// This runs after the catch, so it follows both a full read and a failed one.
		RecordStorage.closeStreams();
	}

	/**
	 * Enters entryScores[0] into the table when it ranks, under the name stored by the menu's
	 * text entry. Returns 1 for a new entry, else 0.
	 */
	public final int submitScore(int table, int entryScores[], String extra[]) {
		int size = midlet.getHighscoreTables()[table][1];
		int count = scores[table].length;
		int rank = 0;

		// A score equal to an existing one ranks below it. For example, with scores {90, 70, 70}
		// and size 3, an entry of 70 gets rank 3 and is rejected.
		while (rank < count && scores[table][rank] >= entryScores[0]) {
			rank++;
		}

		if (rank >= size) {
			return 0;
		}

		String name = RecordStorage.getName(0);

		if (name == null || name.length() == 0) {
			name = ResourceReader.readText(122);
		}

		// When the table is full, it keeps its size and the lowest old entry falls off. With size
		// 5 and count 5, from never reaches old index 4.
		int newCount = Math.min(size, count + 1);
		String newNames[] = new String[newCount];
		int newScores[] = new int[newCount];

		// from lags i by one once the new entry is placed, so old entries shift down a slot.
		for (int i = 0, from = 0; i < newCount; ++i) {
			if (i == rank) {
				newNames[i] = name;
				newScores[i] = entryScores[0];
			} else {
				newNames[i] = names[table][from];
				newScores[i] = scores[table][from++];
			}
		}

		names[table] = newNames;
		scores[table] = newScores;

		try {
			DataOutputStream writer = RecordStorage.openOutputRecord("highscores");

			// Every table is rewritten in the layout initialize reads. A failed write still leaves
			// the new entry in memory and returns 1.
			for (int t = 0; t < scores.length; ++t) {
				writer.writeInt(scores[t].length);

				for (int i = 0; i < scores[t].length; ++i) {
					writer.writeUTF(names[t][i]);
					writer.writeInt(scores[t][i]);
				}
			}
		} catch (Exception e) {
		}

		RecordStorage.closeStreams();
		return 1;
	}

	public final void modeActivated() {
		int tables[][] = midlet.getHighscoreTables();
		StringBuffer text = new StringBuffer();

		for (int t = 0; t < tables.length; ++t) {
			text.append(ResourceReader.readText(tables[t][0]));

			for (int i = 0; i < scores[t].length; ++i) {
				// The score goes in first, where the signature names it, and third, the value this
				// game shows.
				text.append("\\n" + (i + 1) + ". " + names[t][i] + " "
						+ midlet.getFormattedScore(scores[t][i], t, scores[t][i]));
			}

			// An empty line separates one table from the next.
			text.append("\\n\\n");
		}

		MicroUI.reset();
		// The width of -1 makes this an overlay text screen, so MicroUI sizes the area to the
		// screen between the title bar and the soft keys.
		MicroUI.beginText(null, ResourceReader.readText(1), 0, 0, 0, -1, -1,
				null);
		MicroUI.setText(text.toString());

		// A new command is made on each activation, and close removes it again.
		backCommand = new Command(ResourceReader.readText(16), Command.BACK, 1);
		canvas.setSoftKey(backCommand, null);
	}

	private void close() {
		canvas.removeSoftKey(backCommand);
		menu.handleMenuKey(2);
	}

	public final void modeUpdate() {
	}

	public final void logicUpdate(int deltaTime, int currentTime) {
	}

	public final void doDraw(Graphics g, boolean fullRedraw) {
		MicroUI.paint(g);
	}

	public final void keyWasPressed(int keyCode, int gameAction) {
		if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
			MicroUI.scroll(-1);
		} else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
			MicroUI.scroll(1);
		} else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
			close();
		}
	}

	public final void keyWasRepeated(int keyCode, int gameAction) {
	}

	public final void keyWasReleased(int keyCode, int gameAction) {
	}

	public final void doCommandAction(Command command) {
		close();
	}

	public final void pointerWasPressed(int x, int y) {
		int hit = MicroUI.hitTest(x, y);

		// hitTest splits the text area in thirds: the middle closes, the upper third scrolls up
		// and the lower third scrolls down.
		if (hit == -4) {
			close();
		} else if (hit == -3 || hit == -2) {
			MicroUI.scroll(hit == -3 ? -1 : 1);
		}
	}

	public final void pointerWasReleased(int x, int y) {
	}

	public final void pointerWasDragged(int direction, int x, int y) {
		// 1 is up, 2 is down.
		if (direction == 1 || direction == 2) {
			MicroUI.scroll(direction == 1 ? -1 : 1);
		}
	}
}
