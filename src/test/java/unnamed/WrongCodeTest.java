/*
 * Enters fifteen wrong unlock codes. The first and second try of each group of three show an
 * alert, and every third try shows a form with the count that sends back to the game. After the
 * fifteenth, the test checks that both game modes are -1, the entered count is back to 0, and only
 * the last main-menu row is in state 2.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class WrongCodeTest {

    private static void enterWrongCode() {
        Phone.await("the code entry", () -> Phone.screen() instanceof TextEntryCanvas);
        TextEntryCanvas entry = (TextEntryCanvas) Phone.screen();
        // For a PIN from 100000 to 999999 this never equals the PIN: 123456 gives 223457 and
        // 950000 gives 150001.
        for (char digit : String.valueOf(Phone.game.getPinCode() % 900000 + 100001).toCharArray()) {
            entry.keyPressed(digit);
        }
        // The left soft key submits the typed digits.
        entry.keyPressed(Phone.LEFT_SOFT);
    }

    private static String message() {
        return ((StringItem) ((Form) Phone.screen()).get(0)).getText();
    }

    @Test
    public void wrongCodesWarnThenSendBackAndTheFifteenthLocksTheGameAgain() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        for (int attempt = 1; attempt <= 15; attempt++) {
            // Attempts 1, 4, 7, 10 and 13 begin on the game canvas, because each third attempt
            // sends back there, so row 6 has to be selected and opened again.
            if (attempt % 3 == 1) {
                while (MicroUI.selectedIndex < 6) {
                    Phone.press('8');
                }
                Phone.press('5');
            }
            enterWrongCode();
            // The fifteenth attempt gets no alert, so the loop stops before the warning checks.
            if (attempt == 15) {
                break;
            }
            if (attempt % 3 != 0) {
                Phone.await("the warning", () -> Phone.screen() instanceof Alert);
                assertEquals("The unlocking code you entered is incorrect. Please try again.",
                    ((Alert) Phone.screen()).getString());
                Phone.command("OK");
            } else {
                Phone.await("the third warning", () -> UnlockScreen.screenState == 10 && Phone.screen() instanceof Form);
                assertTrue(message().startsWith("You have entered an incorrect code 3 times."));
                Phone.command("OK");
                Phone.await("the game", () -> Phone.screen() == Phone.game.gameCanvas);
            }
        }
        Phone.await("the restart message", () -> UnlockScreen.screenState == 10 && Phone.screen() instanceof Form);
        assertTrue(message().startsWith("You have entered an incorrect code 15 times."));
        assertEquals(-1, UnlockScreen.gameMode);
        assertEquals(-1, Phone.game.getGameMode());
        assertEquals(0, Phone.game.getInputAccount());
        // Unlike the unlocked menu, where the last three rows are in state 2, only the last row is
        // in state 2 now.
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 2}, MicroUI.getItemStates());
    }
}
