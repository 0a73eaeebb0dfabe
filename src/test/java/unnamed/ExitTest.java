/*
 * Right soft on the main menu raises the exit question, and left soft confirms it. The game's
 * MIDlet ends, and the settings record starts with the int 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitAsksThenSavesTheSettingsAndEnds() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.await("the exit question", () -> RecordStorage.getScreen() == 6 && MicroUI.mode == 2);
        Phone.press(Phone.LEFT_SOFT);
        // The game has ended once the emulator's current MIDlet is no longer this instance.
        Phone.await("the game to end", () -> MIDletBridge.getCurrentMIDlet() != Phone.game);
        DataInputStream settings = RecordStorage.openInputRecord("settings");
        assertEquals(0, settings.readInt());
    }
}
