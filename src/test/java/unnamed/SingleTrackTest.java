/*
 * After unlocking, picks a single track from the game menu and checks that the third track is
 * named Jackpot and that the chosen row lands in vars[32]. It then plays on to state 26, where
 * sm_vars[22] is false, and checks that the left soft key returns to the track list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SingleTrackTest {

    @Test
    public void anUnlockedGamePlaysOneTrackAndReturnsToTheTracks() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.unlock();
        Phone.toGameMenu();
        Phone.press('8', '5');
        Phone.awaitState(10);
        Phone.press('5');
        Phone.awaitState(11);
        assertEquals("Jackpot", MicroUI.getItemTexts()[2][0]);
        Phone.press('8', '8', '5');
        Phone.awaitState(25);
        assertEquals(2, CourseView.vars[32]);

        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitState(24);
        // The 5 key is held for 900 ms rather than pressed to move on from state 24.
        Phone.hold('5', 900);
        Phone.awaitState(26);
        assertEquals(DCMiniGolfLasVegas.VAR_FALSE, DCMiniGolfLasVegas.sm_vars[22]);
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitState(11);
    }
}
