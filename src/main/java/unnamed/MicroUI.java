package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Menu and text renderer
 */

/**
 * Holds the one screen that is shown: mode 1 a menu of rows, each with an icon, its text as lines
 * and a state (0 normal, 2 disabled); mode 2 a text screen with an optional picture; mode 3 a text
 * area inside a box. A screen laid over the whole display by its caller (the start-up screens) is
 * painted here in full. A screen opened with a width of -1 belongs to the game's overlay, which
 * draws the background, the title bar and the rows, so paint adds only the text.
 */
public final class MicroUI {

	public static int mode = 0;

	/**
	 * Follows RecordStorage.cursor on every scroll of a menu.
	 */
	public static int selectedIndex = 0;

	private static Font font = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	private static String titleLines[] = { "" };

	private static Image itemIcons[];

	private static String itemTexts[][];

	private static int itemStates[];

	private static Image picture;

	private static String textLines[] = {};

	private static int topLine = 0;

	private static int areaX, areaY, areaWidth, areaHeight;

	private static boolean ownFrame;

	private static boolean filled;

	private static int textColor, backColor;

	private static Image images[] = new Image[9];

	/**
	 * Where the rows were last drawn, so that a tap can be mapped onto them.
	 */
	private static int listTop, rowHeight = 1, firstRow, lastRow = -1;

	private MicroUI() {
	}

	/**
	 * Loads the nine images named by the menu data's header; -1 names none.
	 */
	public static final void loadImages(int ids[]) {
		for (int i = 0; i < images.length; ++i) {
			images[i] = ResourceReader.loadImage(ids[i]);
		}
	}

	public static final Image[] getImages() {
		return images;
	}

	public static final void initMenu(int count, Image background,
			String title, int color, int x, int y, int width, int height,
			int colors[]) {
		open(1, background, title, color, x, y, width, height);
		itemIcons = new Image[count];
		itemTexts = new String[count][];
		itemStates = new int[count];
	}

	public static final void beginText(Image image, String title, int color,
			int x, int y, int width, int height, int colors[]) {
		open(2, image, title, color, x, y, width, height);
	}

	/**
	 * A fill of 0 leaves the box to the caller; any other value fills it in the background colour.
	 */
	public static final void setupTextArea(int x, int y, int width,
			int height, int fill, int color, int colors[]) {
		open(3, null, null, color, x, y, width, height);
		ownFrame = false;
		filled = fill != 0;
	}

	private static void open(int newMode, Image image, String title,
			int color, int x, int y, int width, int height) {
		mode = newMode;
		picture = image;
		titleLines = wrap(title, GameMIDlet.sm_screenWidth);
		// Colour 0 writes light text on dark, any other dark text on light.
		textColor = (color == 0) ? 0xFEFEFE : 0x010101;
		backColor = (color == 0) ? 0x180808 : 0xFEFEFE;
		ownFrame = width > 0;
		filled = ownFrame;
		areaX = x;
		areaY = y;
		areaWidth = width;
		areaHeight = height;

		if (!ownFrame) {
			// The overlay's title bar and soft keys keep about two lines each.
			areaY = 2 * font.getHeight();
			areaWidth = GameMIDlet.sm_screenWidth;
			areaHeight = GameMIDlet.sm_screenHeight - 4 * font.getHeight();
		}

		textLines = new String[0];
		topLine = 0;
		selectedIndex = 0;
		firstRow = 0;
		lastRow = -1;
	}

	public static final void setItem(int index, Image icon, String text,
			int state) {
		itemIcons[index] = icon;
		itemTexts[index] = wrap(text, areaWidth - 24);
		itemStates[index] = state;
	}

	/**
	 * The body text. A backslash followed by n breaks the line.
	 */
	public static final void setText(String text) {
		String body = text;

		if (body != null) {
			int next;

			while ((next = body.indexOf("\\n")) >= 0) {
				body = body.substring(0, next) + "%" + body.substring(next + 2);
			}
		}

		textLines = (body == null) ? new String[0] : wrap(body, areaWidth);
		topLine = 0;
	}

	public static final void reset() {
		mode = 0;
		picture = null;
		titleLines = wrap(null, 0);
		itemIcons = null;
		itemTexts = null;
		itemStates = null;
		textLines = new String[0];
		topLine = 0;
		selectedIndex = 0;
		lastRow = -1;
	}

	/**
	 * On a menu the selection follows RecordStorage.cursor, which the callers have moved already;
	 * on a text the view moves by delta lines, within the text.
	 */
	public static final void scroll(int delta) {
		if (mode == 1) {
			selectedIndex = RecordStorage.cursor;
		} else {
			topLine = Math.max(0,
					Math.min(topLine + delta, textLines.length - visibleLines()));
		}
	}

	/**
	 * True once the last line of the text is in view.
	 */
	public static final boolean isFinished() {
		return topLine + visibleLines() >= textLines.length;
	}

	public static final String[] getTitleLines() {
		return titleLines;
	}

	public static final Image[] getItemIcons() {
		return itemIcons;
	}

	public static final String[][] getItemTexts() {
		return itemTexts;
	}

	public static final int[] getItemStates() {
		return itemStates;
	}

	/**
	 * Records where the rows were drawn: the top of the first one shown, the row height, and the
	 * first and last row shown.
	 */
	public static final void setRowArea(int top, int height, int first,
			int last) {
		listTop = top;
		rowHeight = height;
		firstRow = first;
		lastRow = last;
	}

	/**
	 * Returns the row under a tap, -3 above the rows or in the upper third of a text, -2 below
	 * them or in the lower third, -4 in the middle of a text and -1 where nothing is shown.
	 */
	public static final int hitTest(int x, int y) {
		if (mode == 1) {
			if (lastRow < 0) {
				return -1;
			}

			if (y < listTop) {
				return -3;
			}

			int row = firstRow + (y - listTop) / rowHeight;

			return (row > lastRow) ? -2 : row;
		}

		if (mode == 0) {
			return -1;
		}

		if (y < areaY + areaHeight / 3) {
			return -3;
		}

		return (y < areaY + areaHeight * 2 / 3) ? -4 : -2;
	}

	public static final void paint(Graphics g) {
		int lineHeight = font.getHeight();

		g.setFont(font);

		if (filled) {
			g.setColor(backColor);
			g.fillRect(areaX, areaY, areaWidth, areaHeight);
		}

		if (mode == 1) {
			if (ownFrame) {
				paintList(g, lineHeight);
			}

			return;
		}

		int y = areaY + 2;

		if (mode == 2) {
			// The picture and the text are centred together on the screen.
			int height = Math.min(textLines.length, visibleLines()) * lineHeight;

			if (picture != null) {
				height += picture.getHeight() + lineHeight;
			}

			y = areaY + (areaHeight - height) / 2;

			if (picture != null) {
				g.drawImage(picture, areaX + areaWidth / 2, y, Graphics.TOP
						| Graphics.HCENTER);
				y += picture.getHeight() + lineHeight;
			}
		}

		g.setColor(textColor);

		for (int i = topLine; i < textLines.length
				&& i < topLine + visibleLines(); ++i) {
			g.drawString(textLines[i], areaX + areaWidth / 2, y, Graphics.TOP
					| Graphics.HCENTER);
			y += lineHeight;
		}
	}

	/**
	 * A plain list: the title, then one row a line, the selected row inverted and disabled rows
	 * grey. The rows scroll so that the selection stays in view above the soft keys.
	 */
	private static void paintList(Graphics g, int lineHeight) {
		int top = areaY + 4;

		g.setColor(textColor);

		for (int i = 0; i < titleLines.length; ++i) {
			if (titleLines[i].length() > 0) {
				g.drawString(titleLines[i], areaX + areaWidth / 2, top,
						Graphics.TOP | Graphics.HCENTER);
				top += lineHeight;
			}
		}

		int height = lineHeight + 4;
		int rows = Math.max(1, (areaY + areaHeight - lineHeight - 6 - top)
				/ height);
		int first = Math.max(0, Math.min(firstRow, selectedIndex));

		if (selectedIndex >= first + rows) {
			first = selectedIndex - rows + 1;
		}

		int last = Math.min(itemTexts.length, first + rows) - 1;

		setRowArea(top, height, first, last);

		for (int i = first; i <= last; ++i) {
			int rowY = top + (i - first) * height;

			if (i == selectedIndex) {
				g.setColor(textColor);
				g.fillRect(areaX + 4, rowY, areaWidth - 8, height - 1);
				g.setColor(backColor);
			} else {
				g.setColor((itemStates[i] == 2) ? 0x808080 : textColor);
			}

			if (itemTexts[i] != null) {
				g.drawString(itemTexts[i][0], areaX + 8, rowY + 2, Graphics.TOP
						| Graphics.LEFT);
			}
		}
	}

	private static int visibleLines() {
		int height = areaHeight - 4;

		if (mode == 2 && picture != null) {
			height -= picture.getHeight() + font.getHeight();
		}

		return Math.max(1, height / font.getHeight());
	}

	/**
	 * Wraps a text to a width; the result holds one line at least.
	 */
	private static String[] wrap(String text, int width) {
		String lines[] = null;

		if (text != null) {
			lines = TextEntryCanvas.wrapText(text, width, font);
		}

		if (lines == null || lines.length == 0) {
			lines = new String[] { (text == null) ? "" : text };
		}

		return lines;
	}
}
