/*
 * With sound on, checks that sm_vars[4] holds tune number 200 plus the high bit on the main menu
 * and 201 on the course. The music player's private "playing" flag must be true in both places.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class MusicTest {

    @Test
    public void theMenuAndTheCourseHaveTheirTunes() throws Exception {
        Phone.start();
        Phone.toMainMenu(true);
        Field playing = MusicPlayer.class.getDeclaredField("playing");
        playing.setAccessible(true);
        // The expected value is the tune number added to 0x80000000.
        assertEquals(0x80000000 + 200, DCMiniGolfLasVegas.sm_vars[4]);
        assertTrue((Boolean) playing.get(Phone.game.musicPlayer));

        Phone.newGame();
        assertEquals(0x80000000 + 201, DCMiniGolfLasVegas.sm_vars[4]);
        assertTrue((Boolean) playing.get(Phone.game.musicPlayer));
    }
}
