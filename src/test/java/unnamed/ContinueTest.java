/*
 * Plays the first hole, pauses the second and leaves to the main menu. It then checks that
 * "Continue" on the game menu resumes play on the saved hole with the first hole's score kept.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest {

    @Test
    public void continueRestoresThePausedHoleAndScores() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.unlock();
        Phone.newGame();
        Phone.playHole(900);
        Phone.toScoreTable();
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitState(13);
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitState(14);
        // Right soft during play opens the pause screen (state 27), where down and fire leave to
        // the main menu.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitState(27);
        Phone.press('8', '5');
        Phone.awaitMenu(4);

        Phone.toGameMenu();
        assertEquals("Continue", MicroUI.getItemTexts()[0][0]);
        Phone.press('5');
        Phone.awaitState(14);
        // Track 1 and hole counter 1 show that play resumed on the second hole.
        assertEquals(1, DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_SELECTED_TRACK]);
        assertEquals(1, CourseView.vars[32]);

        Phone.playHole(900);
        Phone.toScoreTable();
        // The total of 2000 shows that the 1000 from the first hole survived the pause.
        assertEquals("2000", Phone.game.scoreRows[0][2]);
    }
}
