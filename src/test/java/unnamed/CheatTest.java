/*
 * Types a key sequence on the game menu and checks that every course item state then reads open
 * for this run. No unlock record "x" is written. The second course can then be started, and it
 * shows a tip.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import org.junit.Test;

public class CheatTest {

    @Test
    public void theCodeOnTheGameMenuOpensAllCoursesForThisGameOnly() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.toGameMenu();
        // The sequence is typed on the game menu (state 5). It leads to state 30, and left soft
        // returns to state 5.
        Phone.press('7', '8', '6', '3', '2', '6', '4', '6');
        Phone.awaitState(30);
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitState(5);
        Phone.press('5');
        Phone.awaitState(6);
        // All three item states read 0 while no "x" record exists, so the opening is not stored.
        assertArrayEquals(new int[] {0, 0, 0}, MicroUI.getItemStates());
        assertNull(RecordStorage.openInputRecord("x"));

        // the second course opens with a tip drawn at random
        Phone.press('8', '5');
        // Down and fire on the course list pick the second course.
        Phone.awaitState(8);
        Phone.press('5');
        Phone.awaitState(9);
        Phone.press('5');
        Phone.awaitState(13);
        Field text = MicroUI.class.getDeclaredField("textLines");
        text.setAccessible(true);
        assertNotEquals("", ((String[]) text.get(null))[0]);
    }
}
