package unnamed;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game from its JAD in MicroEmulator inside the test JVM, with record stores on disk in
 * a home of its own, and uses it as a player would: keys, taps and soft keys go to the game canvas,
 * commands to the screen shown.
 */
final class Phone {

    static final int LEFT_SOFT = -6;

    static final int RIGHT_SOFT = -7;

    static DCMiniGolfLasVegas game;

    private static String[] arguments;

    private static ByteArrayOutputStream printed = new ByteArrayOutputStream();

    private Phone() {
    }

    /**
     * Starts the game; each property given as "Name: value" replaces the JAD's line of that name.
     */
    static DCMiniGolfLasVegas start(String... properties) throws Exception {
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                console.write(b);
                printed.write(b);
            }
        }, true));
        System.setProperty("user.home", Files.createTempDirectory("phone").toString());
        String jad = new String(Files.readAllBytes(new File("MiniGolf.jad").toPath()), StandardCharsets.UTF_8);
        for (String property : properties) {
            jad = jad.replaceAll("(?m)^" + property.substring(0, property.indexOf(':') + 1) + ".*$", property);
        }
        File file = File.createTempFile("MiniGolf", ".jad");
        Files.write(file.toPath(), jad.getBytes(StandardCharsets.UTF_8));
        arguments = new String[] {"--rms", "file", "--appclassloader", "system", "--propertiesjad", file.getPath(),
            "unnamed.DCMiniGolfLasVegas"};
        Headless.main(arguments);
        await("the game", () -> GameMIDlet.sm_gameMidlet != null);
        game = (DCMiniGolfLasVegas) GameMIDlet.sm_gameMidlet;
        return game;
    }

    /**
     * Answers the start-up questions (the first language, sound on or off) and skips the title.
     */
    static void toMainMenu(boolean sound) {
        await("the language question", () -> game.m_currentStartUpScreen == GameMIDlet.MULTI_LANG_QUERY_SCREEN
            && MicroUI.mode == 1);
        // the soft key comes right after the list
        pause(300);
        press(LEFT_SOFT);
        await("the sound question", () -> game.m_currentStartUpScreen == GameMIDlet.SOUND_QUERY_SCREEN
            && MicroUI.mode == 2);
        press(sound ? LEFT_SOFT : RIGHT_SOFT);
        await("the title", () -> DCMiniGolfLasVegas.sm_gameState == 2);
        press(LEFT_SOFT);
        awaitMenu(4);
    }

    /**
     * Waits until the menu logic shows the given screen as a list.
     */
    static void awaitMenu(int screen) {
        await("menu screen " + screen, () -> RecordStorage.getLevel() == 0 && RecordStorage.getScreen() == screen
            && MicroUI.mode == 1 && MicroUI.getItemTexts() != null);
        pause(100);
    }

    /**
     * Waits until the game itself is in the given state.
     */
    static void awaitState(int state) {
        await("game state " + state, () -> RecordStorage.getLevel() == 1 && DCMiniGolfLasVegas.sm_gameState == state);
        pause(100);
    }

    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            pause(10);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each key is held for a tenth of a second, as a thumb does.
     */
    static void press(int... keys) {
        for (int key : keys) {
            hold(key, 100);
            pause(100);
        }
    }

    static void hold(int key, long millis) {
        game.gameCanvas.keyPressed(key);
        pause(millis);
        game.gameCanvas.keyReleased(key);
    }

    /**
     * Enters the code MoMIDlet made for this phone on the code-entry screen: only a test knows it.
     */
    static void unlock() throws Exception {
        press('8', '8', '8', '8', '8', '8', '5');
        await("the code entry", () -> screen() instanceof TextEntryCanvas);
        TextEntryCanvas entry = (TextEntryCanvas) screen();
        for (char digit : String.valueOf(game.getPinCode()).toCharArray()) {
            entry.keyPressed(digit);
        }
        entry.keyPressed(LEFT_SOFT);
        awaitScreen("Unlocking Successful!");
        command("OK");
        await("the game back", () -> screen() == game.gameCanvas);
    }

    /**
     * Goes from the main menu to the game's own menu.
     */
    static void toGameMenu() {
        while (MicroUI.selectedIndex > 0) {
            press('2');
        }
        press('5');
        awaitState(5);
    }

    /**
     * Opens "purchase game" on the main menu of a locked game.
     */
    static void openPurchase() {
        press('8', '8', '8', '8', '5');
        awaitScreen("Purchase Game");
    }

    /**
     * Goes from the hole's result to its score table.
     */
    static void toScoreTable() {
        awaitState(15);
        press(LEFT_SOFT);
        awaitState(16);
    }

    /**
     * Goes from the main menu through the game menu to a new game of the first course for one
     * player with the red ball, up to the first hole's intro.
     */
    static void newGame() {
        toGameMenu();
        press('5');
        awaitState(6);
        press('5');
        awaitState(8);
        press('5');
        awaitState(9);
        press('5');
        awaitState(13);
    }

    /**
     * Plays the hole shown with shots of this strength (how long fire is held) until its result.
     */
    static void playHole(long strength) {
        press(LEFT_SOFT);
        awaitState(14);
        while (DCMiniGolfLasVegas.sm_gameState == 14) {
            await("aiming", () -> CourseView.state == 0 || DCMiniGolfLasVegas.sm_gameState != 14);
            if (DCMiniGolfLasVegas.sm_gameState == 14) {
                hold('5', strength);
                await("the ball to stop", () -> CourseView.state != 1 && CourseView.state != 2
                    && CourseView.state != 3 && CourseView.state != 4);
            }
        }
    }

    static void tap(int x, int y) {
        game.gameCanvas.pointerPressed(x, y);
        game.gameCanvas.pointerReleased(x, y);
        pause(100);
    }

    /**
     * Draws one frame as the canvas would, so what the drawing records (such as where the rows
     * are) is up to date.
     */
    static void paint() {
        Graphics g = Image.createImage(game.gameCanvas.getWidth(), game.gameCanvas.getHeight()).getGraphics();
        game.m_okToPaint = true;
        game.draw(g);
        game.m_okToPaint = false;
    }

    /**
     * What the game and its stand-ins have written to standard output so far.
     */
    static String printed() {
        return new String(printed.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Waits until the screen with this title is shown.
     */
    static void awaitScreen(String title) {
        await("the screen " + title, () -> title.equals(screen().getTitle()));
    }

    static Displayable screen() {
        return Display.getDisplay(game).getCurrent();
    }

    /**
     * Chooses the command of the shown screen that has this label.
     */
    static void command(String label) throws Exception {
        Displayable shown = screen();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object command : (Vector<?>) commands.invoke(shown)) {
            if (((Command) command).getLabel().equals(label)) {
                MIDletBridge.getMIDletAccess(game).getDisplayAccess().commandAction((Command) command, shown);
                return;
            }
        }
        fail("no command " + label + " on " + shown);
    }

    /**
     * Starts the game again, as a phone does after the game was left: a new emulator with classes of
     * its own, reading the same record stores. Returns its class loader, to look at it.
     */
    static ClassLoader restart() throws Exception {
        Vector<URL> urls = new Vector<URL>();
        for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(path).toURI().toURL());
        }
        ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getSystemClassLoader().getParent());
        loader.loadClass(Headless.class.getName()).getMethod("main", String[].class).invoke(null, (Object) arguments);
        await("the game started again", () -> field(loader, "unnamed.GameMIDlet", "sm_gameMidlet") != null);
        return loader;
    }

    /**
     * Answers the start-up questions of a game started again: the first language, sound off. The
     * language list is a menu (MicroUI mode 1), the sound question a text screen (mode 2).
     */
    static Object answerStartUp(ClassLoader loader) throws Exception {
        Object again = field(loader, "unnamed.GameMIDlet", "sm_gameMidlet");
        Object canvas = again.getClass().getField("gameCanvas").get(again);
        Method pressed = canvas.getClass().getMethod("keyPressed", int.class);
        for (int screen = GameMIDlet.MULTI_LANG_QUERY_SCREEN; screen <= GameMIDlet.SOUND_QUERY_SCREEN; screen++) {
            final int question = screen;
            await("start-up screen " + question, () -> {
                try {
                    return again.getClass().getField("m_currentStartUpScreen").getInt(again) == question
                        && (Integer) field(loader, "unnamed.MicroUI", "mode") == question;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            pause(300);
            pressed.invoke(canvas, question == GameMIDlet.SOUND_QUERY_SCREEN ? RIGHT_SOFT : LEFT_SOFT);
        }
        return again;
    }

    static Object field(ClassLoader loader, String className, String name) {
        try {
            return loader.loadClass(className).getField(name).get(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
