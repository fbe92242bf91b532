package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The shared text panel. Its font draws glyph i of a 1-pixel-wide strip for character 32 + i, so
 * the graphics below records the characters painted.
 */
public class UiPanelTest {
    @Test
    public void aSmallerRowGapAtTheLastLinesStillPaintsTheLastLines() {
        SpriteRegistry font = SpriteRegistry.create(3);
        int[][] rects = new int[95][];
        for (int i = 0; i < rects.length; i++) {
            rects[i] = new int[]{i, 0, 1};
        }
        font.loadGlyphs(new Image(), true, null, rects, 10, 3);
        UiPanel panel = UiPanel.getInstance(font, 100);
        panel.setRowGap(2);
        panel.setItems("1\n2\n3\n4\n5\n6", new int[]{0, 0, 100, 40}, null, false);  // 3 rows of 12 fit
        for (int i = 0; i < 3; i++) {
            panel.moveCursor(new int[]{-2});  // scrolled to lines 4 to 6
        }
        panel.setRowGap(0);                    // 4 rows of 10 fit
        final StringBuffer painted = new StringBuffer();
        panel.paint(new Graphics() {
            public void drawRegion(Image image, int x, int y, int w, int h, int transform, int toX, int toY, int anchor) {
                painted.append((char) (32 + x));
            }
        }, false);
        assertEquals("3456", painted.toString());
    }
}
