/*
 * Goes through the purchase screens with default settings and checks the printed order text, sent
 * through the maker's SMS API, ending in the PIN. It checks that the game mode stays 0, then
 * restarts in a fresh class loader and waits for the unlock screen to reach state 7.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class PurchaseSmsTest {

    @Test
    public void anOrderGoesByTheMakersSmsAndTheNextStartAsksForTheCode() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.openPurchase();
        Phone.command("OK");
        Phone.awaitScreen("Select Country");
        assertEquals("United Kingdom", ((List) Phone.screen()).getString(0));
        Phone.command("OK");
        Phone.awaitScreen("Information");
        Phone.command("OK");
        Phone.awaitScreen("Thank you!");
        assertTrue(Phone.printed(), Phone.printed().contains("SMS to +5550001: MBIZ,MG01UK01,1,UK," + Phone.game.getPinCode()));
        assertEquals(0, Phone.game.getGameMode());

        Phone.command("OK");
        // The fresh loader holds its own copies of every static field, so screenState has to be
        // read through it rather than through the classes this test was compiled against.
        ClassLoader again = Phone.restart();
        Phone.await("the code asked for", () -> (Byte) Phone.field(again, "unnamed.UnlockScreen", "screenState") == 7);
    }
}
