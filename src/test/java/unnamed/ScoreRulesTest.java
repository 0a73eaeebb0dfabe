/*
 * Checks CourseView.getScore against fixed payouts by loading a single entity with a chosen type
 * and value and, for the cup, a stroke count in vars[23].
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScoreRulesTest {

    private static int score(int type, int value) {
        // Byte 0 holds the type and byte 5 the value, and the other bytes stay zero.
        CourseView.entities = new byte[][] {{(byte) type, 0, 0, 0, 0, (byte) value}};
        return CourseView.getScore(0);
    }

    @Test
    public void theCupPaysByStrokes() {
        int[] expected = {1000, 900, 800, 700, 600, 500, 400, 300, 200};
        for (int strokes = 1; strokes <= 9; strokes++) {
            CourseView.vars[23] = strokes;
            assertEquals(expected[strokes - 1], score(1, 0));
        }
    }

    @Test
    public void theSlotMachinePaysForEqualSymbols() {
        // symbols are three base-3 digits
        assertEquals(500, score(16, 1 + 3 + 9));
        // Digits 1, 1 and 2: two equal symbols pay 200.
        assertEquals(200, score(16, 1 + 3 + 18));
        // Digits 0, 1 and 2 are all different and still pay 50.
        assertEquals(50, score(16, 0 + 3 + 18));
    }

    @Test
    public void theLauncherPaysItsPowerUpTo500AndCoinsPay50() {
        // A value of 25 pays 250; a value of 60 would pay 600 but is capped at 500.
        assertEquals(250, score(15, 25));
        assertEquals(500, score(15, 60));
        assertEquals(50, score(18, 0));
    }
}
