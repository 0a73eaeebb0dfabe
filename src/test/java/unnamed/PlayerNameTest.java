/*
 * Drives the game by key presses to the name entry and checks that multi-tap input is stored as
 * name 0 and is still there after the left soft key returns to the menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayerNameTest {

    @Test
    public void multiTapKeysStoreTheName() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.press('8', '8', '5');
        Phone.awaitMenu(3);
        Phone.press('8', '8', '5');
        Phone.await("the name entry", () -> RecordStorage.getScreen() == 9 && MicroUI.mode == 2);

        // 5 once is j; after a pause 6 three times cycles m, n, o
        Phone.press('5');
        // Without this wait the first 6 would continue the cycle that began with 5 instead of
        // starting a new letter.
        Phone.pause(1400);
        Phone.press('6', '6', '6');
        assertEquals("jo", RecordStorage.getName(0));
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitMenu(3);
        assertEquals("jo", RecordStorage.getName(0));
    }
}
