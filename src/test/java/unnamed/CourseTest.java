/*
 * Plays one game of the first course across three tests that share a single emulator. The name
 * prefixes fix their order, because each test starts where the previous one stopped. A winning
 * human writes unlock flags to record "x"; the leader then plays a bonus hole and enters the high
 * scores. A restart in a fresh class loader reads the opened course back.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One game of the first course, in the order it is played.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CourseTest {

    @Test
    public void a_aHumanWinnerOpensTheNextCourse() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.unlock();
        Phone.newGame();
        // Each of the nine holes is played at strength 900. Left soft moves from each score table
        // on to the next hole's intro.
        for (int hole = 0; hole < 9; hole++) {
            Phone.awaitState(13);
            Phone.playHole(900);
            Phone.toScoreTable();
            Phone.press(Phone.LEFT_SOFT);
        }
        // After the ninth table the game reaches state 17 instead of another intro.
        Phone.awaitState(17);
        DataInputStream unlocked = RecordStorage.openInputRecord("x");
        byte[] flags = new byte[8];
        unlocked.readFully(flags);
        RecordStorage.closeStreams();
        // The first two flags are set, for the first course and the course it opened. The other
        // six stay 0.
        assertArrayEquals(new byte[] {1, 1, 0, 0, 0, 0, 0, 0}, flags);
    }

    @Test
    public void b_theLeaderPlaysTheBonusHoleAndEntersTheHighScores() throws Exception {
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitState(18);
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitState(20);
        // The hole counter reads 9 on the bonus hole, after holes 0 to 8.
        assertEquals(9, CourseView.vars[32]);
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitState(21);
        // The bonus hole takes a single shot, with fire held for 900 ms.
        Phone.hold('5', 900);
        Phone.awaitState(22);
        assertEquals(DCMiniGolfLasVegas.VAR_TRUE, DCMiniGolfLasVegas.sm_vars[12]);
        // The printed output serves as the failure message if no "highscores" record exists.
        assertTrue(Phone.printed(), RecordStorage.openInputRecord("highscores") != null);
        RecordStorage.closeStreams();
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitState(23);
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitMenu(4);
    }

    @Test
    public void c_theOpenedCourseStaysAfterARestart() throws Exception {
        // Right soft and then left soft exit the game. Level 4 marks that it has ended.
        Phone.press(Phone.RIGHT_SOFT, Phone.LEFT_SOFT);
        Phone.await("the game to end", () -> RecordStorage.getLevel() == 4);
        // The restarted game has classes of its own, so its fields are read by reflection rather
        // than through the test's types.
        Object game = Phone.answerStartUp(Phone.restart());
        Field tracks = game.getClass().getDeclaredField("unlockedCourses");
        tracks.setAccessible(true);
        Phone.await("the courses read", () -> {
            try {
                return ((boolean[]) tracks.get(game))[1];
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
