/*
 * Starts the game with the SMSType: 0 setting, goes through the purchase screens and checks the
 * captured standard output for a send through the Wireless Messaging API connection whose text
 * ends in the game's PIN code.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PurchaseJsrSmsTest {

    @Test
    public void withSmsTypeZeroTheOrderGoesByTheWirelessMessagingApi() throws Exception {
        Phone.start("SMSType: 0");
        Phone.toMainMenu(false);
        Phone.openPurchase();
        Phone.command("OK");
        Phone.awaitScreen("Select Country");
        Phone.command("OK");
        Phone.awaitScreen("Information");
        Phone.command("OK");
        Phone.awaitScreen("Thank you!");
        assertTrue(Phone.printed(), Phone.printed().contains("JSRSMS send: address-+5550001"));
        assertTrue(Phone.printed(), Phone.printed().contains("SMS to +5550001: MBIZ,MG01UK01,1,UK," + Phone.game.getPinCode()));
    }
}
