package unnamed;

import static org.junit.Assert.fail;

import java.io.File;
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

    private Phone() {
    }

    /**
     * Starts the game; each property given as "Name: value" replaces the JAD's line of that name.
     */
    static DCMiniGolfLasVegas start(String... properties) throws Exception {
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
        await("menu screen " + screen, () -> RecordStorage.getLevel() == 0 && RecordStorage.getMode() == screen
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

    static Object field(ClassLoader loader, String className, String name) {
        try {
            return loader.loadClass(className).getField(name).get(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
