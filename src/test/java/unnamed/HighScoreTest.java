/*
 * Both tests share one game, started once in the BeforeClass method. Scores are submitted directly
 * to the gameplay mode and then checked on the high score screen and in the "highscores" record.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

public class HighScoreTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
    }

    @Test
    public void aRankingScoreShowsOnTheHighScoreScreen() throws Exception {
        RecordStorage.setName(0, "jo");
        // submitScore returns 1 when the score enters the table given by its first argument. The
        // name shown comes from name slot 0.
        assertEquals(1, Phone.game.gameplayMode.submitScore(0, new int[] {8100}, null));
        Phone.press('8', '5');
        Phone.await("the high scores", () -> RecordStorage.getLevel() == 2 && MicroUI.mode == 2);
        assertEquals("High scores", MicroUI.getTitleLines()[0]);
        Field lines = MicroUI.class.getDeclaredField("textLines");
        lines.setAccessible(true);
        String[] text = (String[]) lines.get(null);
        // Table 0 is titled "Downtown", and its single entry reads "1. jo 8100".
        assertEquals("Downtown", text[0]);
        assertEquals("1. jo 8100", text[1]);

        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitMenu(4);
    }

    @Test
    public void higherScoresRankFirstAndAFullTableTakesNoLowerOne() throws Exception {
        GameplayMode scores = Phone.game.gameplayMode;
        // The nine scores from 100 to 900 each enter table 2.
        for (int score = 100; score <= 900; score += 100) {
            assertEquals(1, scores.submitScore(2, new int[] {score}, null));
        }
        // Once table 2 is full, a second 100 returns 0. A 150 returns 1 and displaces the 100.
        assertEquals(0, scores.submitScore(2, new int[] {100}, null));
        assertEquals(1, scores.submitScore(2, new int[] {150}, null));

        DataInputStream record = RecordStorage.openInputRecord("highscores");
        int[] table = null;
        // The record stores the tables one after another, each as a count followed by name and
        // score pairs. Reading through t = 2 leaves the third table in the array.
        for (int t = 0; t <= 2; t++) {
            table = new int[record.readInt()];
            for (int i = 0; i < table.length; i++) {
                record.readUTF();
                table[i] = record.readInt();
            }
        }
        RecordStorage.closeStreams();
        // The table is ordered highest first and holds nine entries, with 150 in the place of 100.
        assertArrayEquals(new int[] {900, 800, 700, 600, 500, 400, 300, 200, 150}, table);
    }
}
