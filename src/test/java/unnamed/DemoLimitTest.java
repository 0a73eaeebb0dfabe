/*
 * Starts a locked game with the JAD's Stage line set to 0. Finishing the first hole then leads to
 * the "Purchase Game" form instead of the next hole, with the game left in its toolkit menu state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class DemoLimitTest {

    @Test
    public void theLockedGameEndsAtTheStageTrackAndOffersThePurchase() throws Exception {
        Phone.start("Stage: 0");
        Phone.toMainMenu(false);
        Phone.newGame();
        Phone.playHole(900);
        Phone.toScoreTable();
        Phone.press(Phone.LEFT_SOFT);

        Phone.await("the purchase form", () -> Phone.screen() instanceof Form);
        assertEquals("Purchase Game", Phone.screen().getTitle());
        assertEquals(1, UnlockScreen.screenState);
        assertEquals(DCMiniGolfLasVegas.GS_TOOLKIT_MENU, DCMiniGolfLasVegas.sm_gameState);
    }
}
