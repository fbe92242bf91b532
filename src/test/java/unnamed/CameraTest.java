package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The view pans toward its target by panSpeed per update, and never rises above topLimit.
 */
public class CameraTest {

    /** An instance whose constructor is skipped (the real ones need a running canvas). */
    static <T> T allocate(Class<T> type) throws Exception {
        Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
        Field f = unsafeClass.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        return type.cast(unsafeClass.getMethod("allocateInstance", Class.class).invoke(f.get(null), type));
    }

    /** A renderer with only its scale set up. */
    private static MapRenderer renderer() throws Exception {
        MapRenderer renderer = allocate(MapRenderer.class);
        Field cells = MapRenderer.class.getDeclaredField("cellSizes");
        cells.setAccessible(true);
        cells.set(renderer, new int[]{10, 10, 10});
        return renderer;
    }

    @Test
    public void panMovesByPanSpeedUntilThere() throws Exception {
        Camera camera = new Camera(renderer(), 120, 160);
        camera.snapTo(new int[]{1200, 0, 5600});
        camera.panTo(new int[]{1200, 0, 5000});
        int updates = 0;
        while (camera.busy != 0) {
            camera.update();
            updates++;
            assertEquals(Math.max(400 - 15 * updates, 340), camera.getOffset(1));
        }
        assertEquals(4, updates);
        assertEquals(0, camera.getOffset(0));
    }

    @Test
    public void viewStopsAtTopLimit() throws Exception {
        Camera camera = new Camera(renderer(), 120, 160);
        camera.topLimit = -150;
        camera.follow(new int[]{5100, 0, -250}, false);
        assertEquals(-150, camera.getOffset(1));
    }
}
