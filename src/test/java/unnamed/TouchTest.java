package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class TouchTest {

    @Test
    public void aDragMovesTheSelectionAndATapOnARowOpensIt() throws Exception {
        Phone.start();
        Phone.toMainMenu(false);
        // a drag from the logo down moves one row down
        Phone.game.gameCanvas.pointerPressed(60, 10);
        Phone.game.gameCanvas.pointerDragged(60, 30);
        Phone.pause(200);
        assertEquals(1, MicroUI.selectedIndex);

        Phone.paint();
        // The rows start below the 40 pixel logo and the scroll marker; the third row is options.
        int row = (3 * Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight() >> 1) + 4;
        Phone.tap(60, 40 + 2 + 5 + 2 * row + row / 2);
        Phone.awaitMenu(3);
    }
}
