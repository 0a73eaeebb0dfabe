package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HoleTest {

    @Test
    public void aHoleIsPlayedToItsScoreTable() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.newGame();
        assertEquals(0, CourseView.vars[32]);

        Phone.playHole(900);
        Phone.toScoreTable();
        assertEquals(1, CourseView.vars[23]);

        // ranked by total, the player first with a hole in one; the computers score par to two over
        String[][] rows = Phone.game.scoreRows;
        assertEquals("1. Player ", rows[0][0]);
        assertEquals("+ 1000", rows[0][1]);
        for (int i = 1; i < 4; i++) {
            int total = Integer.parseInt(rows[i][2]);
            assertTrue(rows[i][1], total == 900 || total == 800 || total == 700);
            assertTrue(total <= Integer.parseInt(rows[i - 1][2]));
        }
    }
}
