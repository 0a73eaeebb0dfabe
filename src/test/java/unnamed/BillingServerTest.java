/*
 * Drives the purchase flow of a game whose JAD serial is "TEST" through the emulated phone, with a
 * local billing server standing in as the HTTP proxy. It checks that the UK and PT orders reach
 * the server carrying the phone's pin code, that the server's "unpaid" answer is printed, and that
 * the final alert reports PT as OK.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.Test;

import billing.BillingServer;

public class BillingServerTest {

    @Test
    public void theTestSerialSendsEveryOrderToTheBillingServerWhichAnswersUnpaid() throws Exception {
        // Port 0 lets the server take any free port. The proxy properties then route the game's
        // HTTP requests to that port.
        int port = BillingServer.start(0).getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        Phone.start("Serial: TEST");
        Phone.toMainMenu(false);
        Phone.openPurchase();
        Phone.command("OK");
        Phone.awaitScreen("Select Country");
        List countries = (List) Phone.screen();
        // The billing server is offered as the last row of the country list, and that row is the
        // one selected before confirming.
        assertEquals("BILLING SERVER", countries.getString(countries.size() - 1));
        countries.setSelectedIndex(countries.size() - 1, true);
        Phone.command("OK");
        Phone.awaitScreen("Information");
        Phone.command("OK");

        // Sending is over once the shown screen is an alert whose text starts with "sending end".
        Phone.await("the orders sent", () -> Phone.screen() instanceof Alert
            && String.valueOf(((Alert) Phone.screen()).getString()).startsWith("sending end"));
        // The pin code goes into each order's sms parameter, after the product code, the count and
        // the country.
        String pin = String.valueOf(Phone.game.getPinCode());
        assertTrue(Phone.printed(), Phone.printed().contains("Order http://billing.example/check/receive/index.php?ver=1.0.0"
            + "&sms=MBIZ,MG01UK01,1,UK," + pin + "&sc=+5550001"));
        assertTrue(Phone.printed().contains("sms=MBIZ,MG01PT01,1,PT," + pin + "&sc=+5550010"));
        assertTrue(Phone.printed().contains(": unpaid"));
        assertTrue(((Alert) Phone.screen()).getString(), ((Alert) Phone.screen()).getString().contains("PT:OK"));
        assertEquals(-1, Phone.game.getGameMode());
    }
}
