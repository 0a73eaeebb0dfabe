/*
 * Unlocks the game and checks that the mode becomes 1, that only the last three main-menu rows
 * show state 2, and that no game-menu row does.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnlockTest {

    @Test
    public void theRightCodeUnlocksAndDisablesThePurchaseRows() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.unlock();
        assertEquals(1, Phone.game.getGameMode());
        assertArrayEquals(new int[] {0, 0, 0, 0, 2, 2, 2}, MicroUI.getItemStates());

        Phone.toGameMenu();
        assertArrayEquals(new int[] {0, 0}, MicroUI.getItemStates());
    }
}
