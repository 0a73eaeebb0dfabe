/*
 * Opens Purchase Help from the main menu with music on and checks that the music player's private
 * playing flag is cleared, then that Back returns to the game canvas with the flag set again and
 * the menu shown.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class PurchaseHelpTest {

    @Test
    public void helpStopsTheMusicAndBackReturnsToTheGameWithIt() throws Exception {
        Phone.start();
        Phone.toMainMenu(true);
        Field playing = MusicPlayer.class.getDeclaredField("playing");
        playing.setAccessible(true);
        Phone.press('8', '8', '8', '8', '8', '5');
        Phone.awaitScreen("Purchase Help");
        // The flag is read by reflection, since the music player keeps it private.
        assertFalse((Boolean) playing.get(Phone.game.musicPlayer));

        Phone.command("Back");
        Phone.await("the game", () -> Phone.screen() == Phone.game.gameCanvas);
        assertTrue((Boolean) playing.get(Phone.game.musicPlayer));
        Phone.awaitMenu(4);
    }
}
