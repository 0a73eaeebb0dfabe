package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void startUpReachesTheMainMenu() throws Exception {
        Phone.start();
        Phone.toMainMenu(true);
        assertEquals("Play", MicroUI.getItemTexts()[0][0]);
        Phone.paint();
        System.out.println("rows " + MicroUI.hitTest(50, 60) + " " + MicroUI.hitTest(50, 100));
    }
}
