/*
 * Pauses the first hole with right soft and reads record "z": a VAR_TRUE flag, one int that is
 * skipped, then the saved state 14. It then resumes play and leaves to the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import org.junit.Test;

public class PauseTest {

    @Test
    public void theBackKeyPausesAndSavesTheGame() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        Phone.newGame();
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitState(14);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitState(27);

        DataInputStream save = RecordStorage.openInputRecord("z");
        assertEquals(DCMiniGolfLasVegas.VAR_TRUE, save.readInt());
        save.readInt();
        assertEquals(14, save.readInt());
        RecordStorage.closeStreams();

        // Fire on the pause screen resumes play in state 14.
        Phone.press('5');
        Phone.awaitState(14);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitState(27);
        // Down and fire on the pause screen leave to the main menu.
        Phone.press('8', '5');
        Phone.awaitMenu(4);
    }
}
