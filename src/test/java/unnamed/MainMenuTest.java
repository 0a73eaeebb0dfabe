/*
 * Answers the start-up questions with sound on. It then checks the seven main menu rows of a
 * locked game and that sound slot 3 reads 0.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {

    @Test
    public void startUpAsksLanguageAndSoundThenShowsTheMainMenu() throws Exception {
        Phone.start();
        Phone.toMainMenu(true);
        String[] rows = new String[7];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = MicroUI.getItemTexts()[i][0];
        }
        // while locked the purchase rows take the place of about
        assertArrayEquals(new String[] {"Play", "High scores", "Options", "Help", "Purchase Game", "Purchase Help",
            "Enter Unlocking Code"}, rows);
        // Slot 3 holds 0 with sound on; OptionsTest shows that it becomes 1 once sound is turned
        // off.
        assertEquals(0, RecordStorage.getSlotA(3));
    }
}
