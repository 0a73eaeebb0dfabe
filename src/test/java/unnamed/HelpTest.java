/*
 * Opens help (the fourth main menu row) and scrolls down until the text reports it is finished.
 * One further press returns to the main menu.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest {

    @Test
    public void helpScrollsToItsEndAndReturns() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.press('8', '8', '8', '5');
        Phone.await("the help text", () -> RecordStorage.getScreen() == 7 && MicroUI.mode == 3);
        // The limit of 30 presses bounds the loop, so a text that never finishes fails the assert
        // below.
        for (int i = 0; i < 30 && !MicroUI.isFinished(); i++) {
            Phone.press('8');
        }
        assertTrue(MicroUI.isFinished());
        Phone.press('8');
        Phone.awaitMenu(4);
    }
}
