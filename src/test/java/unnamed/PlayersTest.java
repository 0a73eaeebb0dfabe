/*
 * Walks from the main menu to ball selection and checks that two players pick balls in turn, that
 * a ball already taken can't be picked again, and that the game's private ballColors order ends up
 * holding the remaining colours.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

public class PlayersTest {

    @Test
    public void eachPlayerTakesAFreeBallAndTheComputersTheRest() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.toGameMenu();
        Phone.press('5');
        Phone.awaitState(6);
        Phone.press('5');
        Phone.awaitState(8);
        Phone.press('8', '5');
        Phone.awaitState(9);
        assertEquals("Ball for player 1", MicroUI.getTitleLines()[0]);

        // player 1 takes blue; for player 2 blue is taken and can't be chosen
        Phone.press('8', '5');
        Phone.await("player 2", () -> "Ball for player 2".equals(MicroUI.getTitleLines()[0]));
        // Row 1 of the list, the ball player 1 took, is in state 2, the same state the unlock
        // tests expect for rows that are turned off.
        assertEquals(2, MicroUI.getItemStates()[1]);
        Phone.press('8', '5');
        Phone.pause(300);
        // The state is still 9 after the pause, so pressing the taken row changed nothing.
        assertEquals(9, DCMiniGolfLasVegas.sm_gameState);
        Phone.press('8', '5');
        Phone.awaitState(12);

        // ballColors is private, so the test reads it by reflection from the running game
        // instance.
        Field order = DCMiniGolfLasVegas.class.getDeclaredField("ballColors");
        order.setAccessible(true);
        assertArrayEquals(new int[] {1, 2, 0, 3}, (int[]) order.get(Phone.game));
        assertEquals(1, CourseView.vars[36]);
    }
}
