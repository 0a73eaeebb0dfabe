import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Writes the game's resources into the folder given as the only argument, in the layouts their
 * readers read: the strings (l0), the menu screens (m), the placeholder images, the tunes and the
 * holes as standalone files 0..234 with their sizes in r0, and the purchase screens' files at the
 * root. Run by the build: java src/build/ResourceGenerator.java target/generated-resources
 */
public class ResourceGenerator
{
    // Strings of language file l0, by id. A backslash followed by n breaks a line.
    static final String[] STRINGS = new String[178];

    static
    {
        java.util.Arrays.fill(STRINGS, "");

        // Menu data
        STRINGS[0] = "Play";
        STRINGS[1] = "High scores";
        STRINGS[2] = "Options";
        STRINGS[3] = "Help";
        STRINGS[4] = "About";
        STRINGS[5] = "Exit";
        STRINGS[6] = "Language";
        STRINGS[7] = "Sound";
        STRINGS[8] = "On";
        STRINGS[9] = "Off";
        STRINGS[10] = "Player name";
        STRINGS[11] = "Aim with left and right (4 and 6). Hold fire (5) to fill the power meter and let go"
                + " to shoot.\\nLook around the course with 1, 3, 7 and 9.\\nSink the ball in as few strokes"
                + " as you can: the fewer strokes, the more points.\\nThe right soft key pauses the game.";
        STRINGS[12] = "Mini Golf\\nThree courses of nine holes each, for one to four players.\\nVersion 1.0";
        STRINGS[15] = "Exit the game?";
        STRINGS[176] = "Delete";

        // Soft keys and start-up
        STRINGS[13] = "Select";
        STRINGS[14] = "Next";
        STRINGS[16] = "Back";
        STRINGS[18] = "Yes";
        STRINGS[19] = "No";
        STRINGS[20] = "Enable sound?";
        STRINGS[29] = "Quit";
        STRINGS[36] = "Start";
        STRINGS[108] = "Press any key";

        // Game menus
        STRINGS[38] = "Game menu";
        STRINGS[39] = "Continue";
        STRINGS[40] = "New game";
        STRINGS[41] = "Single track";
        STRINGS[43] = "Select course";
        STRINGS[44] = "Downtown";
        STRINGS[45] = "The Strip";
        STRINGS[46] = "High Roller";
        STRINGS[47] = "Select track";
        String[][] tracks = {
            {"Lucky Seven", "Snake Eyes", "Jackpot", "Full House", "Royal Flush", "Double Down", "Blackjack",
                "Roulette", "High Stakes"},
            {"Neon Lane", "Showtime", "Chapel", "Fountains", "Volcano", "Pirate Cove", "Pyramid", "Tower",
                "Sphinx"},
            {"Ace", "King", "Queen", "Jack", "Ten", "Nine", "Eight", "Seven", "Joker"}};
        for (int course = 0; course < 3; course++)
        {
            for (int track = 0; track < 9; track++)
            {
                STRINGS[48 + course * 10 + track] = tracks[course][track];
            }
            STRINGS[57 + course * 10] = "Bonus hole";
        }
        STRINGS[78] = "Paused";
        STRINGS[79] = "Continue";
        STRINGS[80] = "Restart track";
        STRINGS[81] = "Quit to menu";
        STRINGS[83] = "Number of players";
        STRINGS[84] = "1 player";
        STRINGS[85] = "2 players";
        STRINGS[86] = "3 players";
        STRINGS[87] = "4 players";
        STRINGS[88] = "Ball for player%U";
        STRINGS[89] = "Red";
        STRINGS[90] = "Blue";
        STRINGS[91] = "Green";
        STRINGS[92] = "Yellow";

        // Ball tips: three headings, then three values per colour
        String[] tips = {"Speed:", "Bounce:", "Luck:", "high", "low", "fair", "fair", "high", "low", "low", "fair",
            "high", "fair", "fair", "fair"};
        System.arraycopy(tips, 0, STRINGS, 93, tips.length);

        // Results
        STRINGS[109] = "Great!";
        STRINGS[110] = "Excellent!";
        STRINGS[111] = "Superb!";
        STRINGS[112] = "Hole in one! %U points.";
        STRINGS[113] = "%0U strokes: %1U points.";
        STRINGS[114] = "Scores";
        STRINGS[115] = "Player %U";
        STRINGS[117] = "Player %U, your turn.";
        STRINGS[118] = "Final results";
        STRINGS[119] = "It is a tie!";
        STRINGS[120] = "Congratulations!";
        STRINGS[121] = "%U wins!";
        STRINGS[122] = "Player";
        STRINGS[123] = "Player %U";
        STRINGS[124] = "Bonus hole";
        STRINGS[125] = "You lead the field. Play the bonus hole for extra points!";
        STRINGS[126] = "Bonus result";
        STRINGS[127] = "Bonus hole: %0U points.\\nTotal: %1U points.";
        STRINGS[128] = "New high score!";
        STRINGS[129] = "A new course is open!";

        // Hole intros: the first course's own, then tips drawn at random for the others
        for (int track = 0; track < 9; track++)
        {
            STRINGS[130 + track] = "Hole " + (track + 1) + ": " + tracks[0][track]
                + ". Aim for the cup and mind the walls.";
        }
        STRINGS[139] = "The bonus hole: one shot at glory!";
        String[] hints = {"A soft shot rolls straight.", "Walls give the ball back three quarters of its speed.",
            "The power meter rises and falls: let go at the right moment.", "Use 1, 3, 7 and 9 to look ahead.",
            "The cup pulls in a slow ball.", "A fast ball jumps over the cup.", "Fewer strokes, more points.",
            "Take your time to aim."};
        System.arraycopy(hints, 0, STRINGS, 149, hints.length);
        STRINGS[158] = "The bonus hole: make it count!";
        STRINGS[161] = "Quit game?";
        STRINGS[162] = "The running game will be lost.";
        STRINGS[163] = "Cheat";
        STRINGS[164] = "All courses are open.";
    }

    // Words of the purchase screens (/mo_lang.dat), by id; 50 of them.
    static final String[] WORDS = new String[50];

    static
    {
        java.util.Arrays.fill(WORDS, "");
        WORDS[3] = "OK";
        WORDS[4] = "Cancel";
        WORDS[8] = "Back";
        WORDS[9] = "OK";
        WORDS[10] = "Back";
        WORDS[15] = "Enter Unlocking Code";
        WORDS[16] = "Select Country";
        WORDS[17] = "Purchase Game";
        WORDS[18] = "This is a locked trial version. Would you like to purchase the unlocking code for the full"
            + " version?";
        WORDS[19] = "Information";
        WORDS[20] = " Price: ";
        WORDS[21] = " Country: ";
        WORDS[22] = " Notice: The purchase can be processed only if you are a user of a network operator in the"
            + " country shown above.\n Customer support:\n support@example.com";
        WORDS[23] = "Thank you!";
        WORDS[24] = "Thank you! Your purchase has been processed. Shortly you will receive the unlocking code via"
            + " SMS.";
        WORDS[25] = "Warning";
        WORDS[26] = "The unlocking code you entered is incorrect. Please try again.";
        WORDS[27] = "Warning";
        WORDS[28] = "You have entered an incorrect code 3 times. You will now be redirected to the main menu. For"
            + " any inquiries, contact support@example.com";
        WORDS[29] = "Warning";
        WORDS[30] = "You have entered an incorrect code 15 times. The game will now restart. For any inquiries,"
            + " contact support@example.com";
        WORDS[31] = "Notice";
        WORDS[32] = "You have already ordered the unlocking code. It can take a few minutes for it to be sent to"
            + " you, depending on your network. Would you like to order it again?";
        WORDS[33] = "Unlocking Successful!";
        WORDS[34] = "Unlocking code accepted. Thank you!";
        WORDS[35] = "Purchase Help";
        WORDS[36] = "If you are a Pay As You Go user, please make sure your remaining balance is sufficient for"
            + " the purchase. If you are a Pay Monthly user, your payment will be included in your monthly bill."
            + " It can take a few minutes for the unlocking code to be sent to you, depending on your network."
            + " For any inquiries, contact support@example.com";
        WORDS[37] = " Notice: The price includes VAT. The purchase can be processed only if you are a user of a"
            + " network operator in the country shown above.\n Customer support:\n support@example.com";
        WORDS[41] = "Select Language";
        WORDS[46] = "Sending";
        WORDS[47] = "Sending your order, please wait.";
        WORDS[48] = "Customer Support";
        WORDS[49] = "The order could not be sent. For any inquiries, contact support@example.com";
    }

    // Countries of /priterio.dat: code, name, number, account, price, order code, billing, language
    // code, languages. Only those of the JAD's platform are offered.
    static final String STANDARD_SERIAL = "MINIGOLF-0001";

    static final String[][] COUNTRIES = {
        {"UK", "United Kingdom", "+5550001", "1", "GBP 3.00", "MG01UK01", "1 sms", "EN", "English"},
        {"DE", "Germany", "+5550002", "1", "EUR 3.00", "MG01DE01", "1 sms", "DE", "Deutsch/English"},
        {"FR", "France", "+5550003", "1", "EUR 3.00", "MG01FR01", "1 sms", "FR", "English"},
        {"BE", "Belgium", "+5550004", "1", "EUR 3.00", "MG01BE01", "1 sms", "BE", "English"},
        {"NL", "Netherlands", "+5550005", "1", "EUR 3.00", "MG01NL01", "1 sms", "NL", "English"},
        {"AT", "Austria", "+5550006", "1", "EUR 3.00", "MG01AT01", "1 sms", "AT", "English"},
        {"CH", "Switzerland", "+5550007", "1", "CHF 4.00", "MG01CH01", "1 sms", "CH", "English"},
        {"SE", "Sweden", "+5550008", "1", "SEK 30", "MG01SE01", "1 sms", "SE", "English"},
        {"NO", "Norway", "+5550009", "1", "NOK 30", "MG01NO01", "1 sms", "NO", "English"},
        {"PT", "Portugal", "+5550010", "1", "EUR 3.00", "MG01PT01", "1 sms", "PT", "English"},
        {"GXX", "Other countries", "+5550011", "1", "EUR 3.00", "MG01GX01", "0 sms", "EN", "English"},
        {"RU", "Russia", "+5550012", "1", "RUB 90", "MG01RU01", "1 sms", "RU", "English"}};

    // The purchase rows of the main menu in six languages, then the six language names (/menu.txt).
    static final String[] MENU_TEXTS = {
        "Purchase Game", "Purchase Help", "Enter Unlocking Code",
        "Acheter le jeu", "Aide \u00e0 l'achat", "Entrer le code",
        "Acquista il gioco", "Aiuto acquisto", "Inserisci il codice",
        "Spiel kaufen", "Kaufhilfe", "Code eingeben",
        "Comprar juego", "Ayuda de compra", "Introducir c\u00f3digo",
        "\u041a\u0443\u043f\u0438\u0442\u044c \u0438\u0433\u0440\u0443", "\u041f\u043e\u043c\u043e\u0449\u044c",
        "\u0412\u0432\u0435\u0441\u0442\u0438 \u043a\u043e\u0434",
        "English", "Fran\u00e7ais", "Italiano", "Deutsch", "Espa\u00f1ol",
        "\u0420\u0443\u0441\u0441\u043a\u0438\u0439"};

    // A hole every track uses: a raised border, a green, the cup, an aim zone on the cup, the start
    // corner and par 2 (the layout CourseView.loadLevel reads).
    static final int[] HOLE = {
        2, 1, 12, 2, 22, 7, 8, 1, 13, 3, 21, 6, 0,
        0,
        1, 19, 4, 0, 0, 1,
        1, 13, 3, 21, 6, 19, 4,
        14, 4, 0, 5, 5, 2};

    static File out;

    static byte[][] files = new byte[235][];

    public static void main(String[] args) throws Exception
    {
        out = new File(args[0]);
        new File(out, "unnamed").mkdirs();

        writeImages();
        writeTunes();
        for (int track = 205; track < 235; track++)
        {
            files[track] = bytes(HOLE);
        }

        // r0: 236 offsets; a standalone file n has minus its size at slot n.
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(table);
        for (int n = 0; n < 236; n++)
        {
            data.writeInt(n < files.length && files[n] != null ? -files[n].length : 0);
            if (n < files.length && files[n] != null)
            {
                write("unnamed/" + n, files[n]);
            }
        }
        write("unnamed/r0", table.toByteArray());

        write("unnamed/l0", language());
        write("unnamed/m", MenuData.build());
        write("samsung.png", png(64, 32, 0x1428A0));
        write("menu.txt", menuText());
        write("mo_lang.dat", words());
        write("priterio.dat", settings());
    }

    /**
     * Every image id the game reads is a blank image of one plain colour, sized so the layout
     * arithmetic works.
     */
    static void writeImages() throws IOException
    {
        for (int n = 0; n < 200; n++)
        {
            int w = 16;
            int h = 16;
            int colour = 0x808080;

            if (n == 0) { w = 48; h = 48; colour = 0xFF8900; }            // sound question
            else if (n == 1) { w = 24; h = 15; colour = 0xFFE753; }       // scroll marker, three bands
            else if (n == 3) { w = 12; h = 12; colour = 0xFEFEFE; }       // pause soft key
            else if (n == 4) { w = 120; h = 60; colour = 0x93001C; }      // splash
            else if (n == 6) { w = 100; h = 30; colour = 0xFFE753; }      // logo
            else if (n == 7) { w = 120; h = 40; colour = 0xFF6910; }      // logo, blinking
            else if (n == 8) { w = 120; h = 40; colour = 0xEB1F00; }
            else if (n >= 9 && n <= 28) { w = 12; h = 24; colour = 0x3050C0; } // player and cheer frames
            else if (n == 29) { w = 6; h = 6; colour = 0xFEFEFE; }        // ball
            else if (n == 30) { w = 6; h = 6; colour = 0x202020; }        // its shadow
            else if (n >= 31 && n <= 33) { w = 10; h = 6; colour = 0x101010; } // cup and markers
            else if (n >= 35 && n <= 38) { w = 20; h = 20; colour = new int[] {0xE01010, 0x1030E0, 0x10B010, 0xF0E010}[n - 35]; }
            else if (n == 39) { w = 8; h = 8; colour = 0xFEFEFE; }        // ball pyramid
            else if (n >= 95 && n <= 109) { w = 16; h = 8; colour = 0x2E8B57; } // ground
            else if (n >= 110 && n <= 136) { w = 16; h = 8; colour = 0x3CB043; } // tiles; 110 sets the grid
            else if (n >= 137 && n <= 148) { w = 8; h = 8; colour = 0x8B5A2B; }  // walls
            else if (n == 149) { w = 60; h = 8; colour = 0xFEFEFE; }      // ten digits
            else if (n == 150) { w = 72; h = 8; colour = 0xFEFEFE; }      // digits, plus and dash
            else if (n == 153 || n == 154) { w = 8; h = 8; colour = 0xFFE753; }
            else if (n == 155) { w = 8; h = 16; colour = 0x400C18; }
            else if (n >= 160 && n <= 188) { w = 12; h = 12; colour = 0xFFE753; } // menu icons
            else if (n >= 189 && n <= 191) { w = 24; h = 24; colour = 0xFEFEFE; } // suits
            else if (n == 192 || n == 193) { w = 16; h = 4; colour = 0xFF6910; }  // title bar edges
            else if (n == 194 || n == 195) { w = 24; h = 20; colour = 0x93001C; } // title bar ends
            else if (n >= 196 && n <= 198) { w = 64; h = 32; colour = 0x3CB043; } // course previews
            else if (n == 199) { w = 13 * 16; h = 16; colour = 0x02020D; }         // 13 background tiles

            files[n] = png(w, h, colour);
        }
    }

    /**
     * 200 the menu tune, 201 to 203 one per course: a short plain melody, looped by the game.
     */
    static void writeTunes() throws Exception
    {
        int[][] melodies = {
            {60, 64, 67, 72, 67, 64},
            {62, 65, 69, 65},
            {64, 67, 71, 67},
            {57, 60, 64, 60}};
        for (int i = 0; i < 4; i++)
        {
            Sequence sequence = new Sequence(Sequence.PPQ, 4);
            Track track = sequence.createTrack();
            long tick = 0;
            for (int note : melodies[i])
            {
                track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, note, 80), tick));
                track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, note, 0), tick + 2));
                tick += 2;
            }
            track.add(new MidiEvent(new MetaMessage(0x2F, new byte[0], 0), tick));
            ByteArrayOutputStream midi = new ByteArrayOutputStream();
            MidiSystem.write(sequence, 0, midi);
            files[200 + i] = midi.toByteArray();
        }
    }

    /**
     * l0: the code in 7 bytes, the name, 178 string offsets from the file start, then the strings
     * back to back in id order.
     */
    static byte[] language() throws IOException
    {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        DataOutputStream strings = new DataOutputStream(text);
        int[] offsets = new int[STRINGS.length];
        int header = 7 + 2 + "English".length() + 4 * STRINGS.length;
        for (int i = 0; i < STRINGS.length; i++)
        {
            offsets[i] = header + strings.size();
            strings.writeUTF(STRINGS[i]);
        }

        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(file);
        data.writeUTF("en-GB");
        data.writeUTF("English");
        for (int offset : offsets)
        {
            data.writeInt(offset);
        }
        text.writeTo(data);
        return file.toByteArray();
    }

    /**
     * /mo_lang.dat: a header, the language and word counts, the language names, then the words.
     */
    static byte[] words() throws IOException
    {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(file);
        data.writeUTF("mo_lang");
        data.writeInt(1);
        data.writeInt(WORDS.length);
        data.writeUTF("English");
        for (String word : WORDS)
        {
            data.writeUTF(word);
        }
        return file.toByteArray();
    }

    /**
     * /priterio.dat: the value count, four header values with the standard serial last, then eleven
     * values per country.
     */
    static byte[] settings() throws IOException
    {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(file);
        data.writeInt(4 + 11 * COUNTRIES.length);
        data.writeUTF("priterio");
        data.writeUTF("MO");
        data.writeUTF("1.0");
        data.writeUTF(STANDARD_SERIAL);
        for (String[] country : COUNTRIES)
        {
            for (String value : country)
            {
                data.writeUTF(value);
            }
            data.writeUTF("-");
            data.writeUTF("-");
        }
        return file.toByteArray();
    }

    static byte[] menuText()
    {
        StringBuilder text = new StringBuilder();
        for (String value : MENU_TEXTS)
        {
            text.append('|').append(value).append("|\n");
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    static byte[] png(int width, int height, int colour) throws IOException
    {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    static byte[] bytes(int[] values)
    {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++)
        {
            result[i] = (byte) values[i];
        }
        return result;
    }

    static void write(String name, byte[] content) throws IOException
    {
        try (FileOutputStream file = new FileOutputStream(new File(out, name)))
        {
            file.write(content);
        }
    }

    /**
     * The menu data file m, read by MenuScreen: the screen count, one offset per screen, the nine
     * header images, the multi-tap key labels, then the screens. Screen 4 is the main menu, 5 quits
     * and 20 lists the languages.
     */
    static class MenuData
    {
        // Screen types
        static final int MENU = 0, TEXT = 1, SCROLL_TEXT = 2, INPUT = 3, LEVEL_1 = 4, LEVEL_2 = 5;

        // Item actions: 1 opens the item's screen, 4 steps its value.
        static final int OPEN = 1, VALUE = 4;

        // Command types
        static final int BACK = 2, OK = 4;

        static DataOutputStream screen;

        static byte[] build() throws IOException
        {
            byte[][] screens = new byte[21][];

            // 1 play: the game's own menus
            begin(LEVEL_1, 4, 4);
            screens[1] = end();

            // 2 high scores
            begin(LEVEL_2, 4, 4);
            screens[2] = end();

            // 3 options
            begin(MENU, 3, 4);
            header(2, OK, 13, BACK, 16);
            items(3, 2, 0);
            item(0, 0, 7, 0, VALUE);
            values(3, 8, 9);
            item(0, 0, 6, 20, OPEN);
            item(0, 0, 10, 9, OPEN);
            screens[3] = end();

            // 4 main menu; while locked, the second item makes room for the purchase rows
            begin(MENU, 4, 6);
            header(-1, OK, 13, BACK, 5);
            items(7, 0, 0);
            item(0, 0, 0, 1, OPEN);
            item(0, 0, 4, 8, OPEN);
            item(0, 0, 1, 2, OPEN);
            item(0, 0, 2, 3, OPEN);
            item(0, 0, 3, 7, OPEN);
            // Two items the menu logic hides (slots B 6 and 7 hold 1): they give the menu the seven
            // rows that the purchase rows take while locked. Exit sits on the right soft key.
            item(6, 1, 6, 20, OPEN);
            item(7, 1, 5, 6, OPEN);
            screens[4] = end();

            // 6 exit question
            begin(TEXT, 5, 4);
            header(5, OK, 18, BACK, 19);
            screen.writeShort(15);
            action(OPEN);
            screens[6] = end();

            // 7 help, 8 about
            begin(SCROLL_TEXT, 4, 4);
            screen.writeByte(0);
            screen.writeShort(11);
            screens[7] = end();
            begin(SCROLL_TEXT, 4, 4);
            screen.writeByte(0);
            screen.writeShort(12);
            screens[8] = end();

            // 9 player name: name 0, multi-tap input
            begin(INPUT, 3, 3);
            header(10, OK, 13, BACK, 16);
            screen.writeByte(0);
            screen.writeByte(0);
            action(OPEN);
            screens[9] = end();

            // 20 languages
            begin(MENU, 3, 3);
            header(6, OK, 13, BACK, 16);
            screens[20] = end();

            ByteArrayOutputStream file = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(file);
            int count = screens.length - 1;
            data.writeByte(count);

            // Header after the offsets: nine image ints, a skipped short and ten key labels.
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            DataOutputStream header = new DataOutputStream(head);
            int[] images = {-1, 0x80000000 + 185, 0x80000000 + 186, 0x80000000 + 187, -1, -1, -1, -1, -1};
            for (int image : images)
            {
                header.writeInt(image);
            }
            header.writeShort(0);
            String[] labels = {" 0", ".,?!1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
            for (String label : labels)
            {
                header.writeByte(label.length());
                header.writeBytes(label);
            }

            // Screen id's offset sits at 2 * id - 1 and counts from the byte after it.
            int position = 1 + 2 * count + head.size();
            for (int id = 1; id <= count; id++)
            {
                data.writeShort(screens[id] == null ? 0 : position - (1 + 2 * id));
                if (screens[id] != null)
                {
                    position += screens[id].length;
                }
            }
            head.writeTo(data);
            for (int id = 1; id <= count; id++)
            {
                if (screens[id] != null)
                {
                    data.write(screens[id]);
                }
            }
            return file.toByteArray();
        }

        static ByteArrayOutputStream bytes;

        static void begin(int type, int next, int back) throws IOException
        {
            bytes = new ByteArrayOutputStream();
            screen = new DataOutputStream(bytes);
            screen.writeByte(type);
            screen.writeByte(next);
            screen.writeByte(back);
        }

        static byte[] end()
        {
            return bytes.toByteArray();
        }

        /**
         * Colour 0, the title (-1 hides it), no image, then the commands as type and text pairs.
         */
        static void header(int title, int... pairs) throws IOException
        {
            screen.writeByte(0);
            screen.writeShort(Math.max(title, 0));
            screen.writeInt(-1);
            screen.writeByte(title < 0 ? 1 : 0);
            screen.writeByte(pairs.length / 2);
            for (int i = 0; i < pairs.length / 2; i++)
            {
                screen.writeShort(pairs[2 * i + 1]);
                screen.writeByte(pairs[2 * i]);
            }
        }

        static void items(int count, int valueNames, int params) throws IOException
        {
            screen.writeByte(count);
            screen.writeByte(valueNames);
            screen.writeByte(params);
        }

        /**
         * An item shown unless flagged: flags 1 hides it while slot B dependsOn holds 1. Items with
         * values are followed by values().
         */
        static void item(int dependsOn, int flags, int text, int target, int action) throws IOException
        {
            screen.writeByte(dependsOn);
            screen.writeByte(flags);
            screen.writeShort(text);
            screen.writeInt(-1);
            screen.writeByte(target);
            screen.writeByte(action);
            if (action != VALUE)
            {
                screen.writeByte(0);
                screen.writeByte(0);
            }
        }

        static void values(int slot, int... texts) throws IOException
        {
            screen.writeByte(texts.length);
            screen.writeByte(slot);
            for (int text : texts)
            {
                screen.writeShort(text);
            }
            screen.writeByte(0);
        }

        static void action(int action) throws IOException
        {
            screen.writeByte(action);
            screen.writeByte(0);
        }
    }
}
