/*
 * Turns sound off in the options, then opens the language list and picks its first row. It then
 * leaves to the main menu and returns, checking that sound is still off and the music player stays
 * disabled.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class OptionsTest {

    @Test
    public void soundAndLanguageChangeAndStay() throws Exception {
        Phone.start();
        Phone.toMainMenu(true);
        Phone.press('8', '8', '5');
        Phone.awaitMenu(3);
        assertEquals("Sound [On]", MicroUI.getItemTexts()[0][0]);

        Phone.press('5');
        // Choosing the sound row stores 1 in slot 3, and the music player is disabled afterwards.
        Phone.await("the sound off", () -> RecordStorage.getSlotA(3) == 1);
        assertEquals("Sound [Off]", MicroUI.getItemTexts()[0][0]);
        Phone.await("the music to stop", () -> !Phone.game.musicPlayer.enabled);

        Phone.press('8', '5');
        // Screen 20 is the language list. Its first row, "English", stores 0 in slot 2 and returns
        // to the options.
        Phone.awaitMenu(20);
        assertEquals("English", MicroUI.getItemTexts()[0][0]);
        Phone.press('5');
        Phone.awaitMenu(3);
        assertEquals(0, RecordStorage.getSlotA(2));

        // Right soft goes back to the main menu, and fire there reopens the options (screen 3).
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitMenu(4);
        Phone.press('5');
        Phone.awaitMenu(3);
        assertEquals("Sound [Off]", MicroUI.getItemTexts()[0][0]);
        assertFalse(Phone.game.musicPlayer.enabled);
    }
}
