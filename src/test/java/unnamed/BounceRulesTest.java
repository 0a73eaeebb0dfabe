package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

public class BounceRulesTest {

    @Test
    public void aBlockingEntityTurnsTheBallBackOnlyAcrossTheSideItCameThrough() throws Exception {
        CourseView view = new CourseView(0, 0, 176, 208);
        // a slot machine at cell 10,10 blocks cells 8..12 across and 10..11 down
        CourseView.entities = new byte[][] {{16, 10, 10, 0, 0, 0}};
        int[] vars = CourseView.vars;
        vars[15] = (12 << 10) + 100;
        vars[16] = (11 << 10) + 500;
        vars[18] = 100;
        vars[19] = -200;
        Method update = CourseView.class.getDeclaredMethod("updateEntities", int.class, int.class);
        update.setAccessible(true);

        // the last step came from row 12, from a column already inside the box
        assertTrue((Boolean) update.invoke(view, (12 << 10) + 50, (12 << 10) + 500));
        assertEquals(200, vars[19]);
        assertEquals((12 << 10) + 500, vars[16]);
        assertEquals(100, vars[18]);
        assertEquals((12 << 10) + 100, vars[15]);
    }
}
