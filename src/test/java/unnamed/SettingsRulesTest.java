/*
 * Takes one game to the purchase screen once for the whole class. It then checks the country,
 * price and language tables for the current platform and that the list shrinks on another
 * platform. Finally it checks the order texts that send builds for country 0 and country 10, which
 * go to different numbers with different prefixes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.priterio.MoMIDlet;

public class SettingsRulesTest {

    /**
     * This runs once, so both tests share the same game and the same printed output.
     */
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.openPurchase();
    }

    @Test
    public void theSettingsListTheCountriesOfThePlatform() {
        assertArrayEquals(new String[] {"United Kingdom", "Germany", "France", "Belgium", "Netherlands", "Austria",
            "Switzerland", "Sweden", "Norway", "Portugal", "Other countries"}, Phone.game.getCountryList());
        assertEquals("CHF 4.00", Phone.game.getPriceList()[6]);
        assertArrayEquals(new String[] {"Deutsch", "English"}, Phone.game.getCountryLanguage(1));

        Phone.game.setPlatform(MoMIDlet.GUMI_GSM_DD);
        assertArrayEquals(new String[] {"Other countries"}, Phone.game.getCountryList());
        // Setting the platform back matters because the other test uses the same game and expects
        // country 0 to be the United Kingdom.
        Phone.game.setPlatform(MoMIDlet.GUMI_GSM_XX);
    }

    @Test
    public void theOrderNamesTheCountryAndThePinAndServerCountriesGoToTheServersNumber() {
        String pin = String.valueOf(Phone.game.getPinCode());
        Phone.game.send(0, 0);
        // The test waits for the printed line instead of checking straight away, since the message
        // may be sent on another thread.
        Phone.await("the order", () -> Phone.printed().contains("SMS to +5550001: MBIZ,MG01UK01,1,UK," + pin));
        Phone.game.send(0, 10);
        Phone.await("the order", () -> Phone.printed().contains("SMS to +5550100: MBIZ2,MG01GX01,1,GXX," + pin));
        // Country 0 has billing type 1 and country 10 billing type 0, which matches the two
        // different destination numbers above.
        assertTrue(Phone.game.getBillingType(0) == 1 && Phone.game.getBillingType(10) == 0);
    }
}
