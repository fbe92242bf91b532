package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text renderer. It draws with glyphs cut from a font image once loadGlyphs succeeds, and
 * otherwise with the system font given to setFont. Characters from 32 on map to the glyph rects
 * in order; BaseCanvas.extraGlyphs maps further characters from BaseCanvas.extraGlyphBase on.
 */
public final class SpriteRegistry {
    private static Vector fonts = new Vector();
    private Font fallback;
    private int[] colors;
    private Image glyphImage;
    private int[][] glyphRects;
    private int glyphHeight;
    private int charSpacing;
    private int lineSpacing;

    /**
     * Registers a new renderer; get(i) returns the i-th one created. The colour count is not
     * needed by this renderer.
     */
    public static final SpriteRegistry create(int colorCount) {
        SpriteRegistry font = new SpriteRegistry();
        fonts.addElement(font);
        return font;
    }

    public static final SpriteRegistry get(int index) {
        return (SpriteRegistry)fonts.elementAt(index);
    }

    /**
     * colors[0] is the text colour of the system font.
     */
    public final void setFont(Font font, int[] colors) {
        this.fallback = font;
        this.colors = colors;
    }

    /**
     * Cuts the glyphs from image, or from the PNG bytes when image is null. Each rect is {x, y,
     * width}, all rows height pixels high. Throws when the image cannot be made, so the system
     * font stays in use.
     */
    public final void loadGlyphs(Image image, boolean transparent, byte[] data, int[][] rects, int height, int colorCount) {
        if (image == null) {
            image = Image.createImage(data, 0, data.length);
        }

        this.glyphImage = image;
        this.glyphRects = rects;
        this.glyphHeight = height;
    }

    public final void setCharSpacing(int spacing) {
        this.charSpacing = spacing;
    }

    public final void setLineSpacing(int spacing) {
        this.lineSpacing = spacing;
    }

    public final int lineHeight() {
        return (this.glyphImage != null ? this.glyphHeight : this.fallback.getHeight()) + this.lineSpacing;
    }

    private int glyphIndex(char c) {
        if (BaseCanvas.extraGlyphs != null) {
            for (int i = 0; i < BaseCanvas.extraGlyphs.length; ++i) {
                if (BaseCanvas.extraGlyphs[i].charAt(0) == c) {
                    return BaseCanvas.extraGlyphBase + i;
                }
            }
        }

        return c - 32;
    }

    /**
     * Width of one character, or -1 when the bitmap font has no glyph for it.
     */
    private int glyphWidth(char c) {
        int index = glyphIndex(c);
        return index >= 0 && index < this.glyphRects.length ? this.glyphRects[index][2] : -1;
    }

    public final int stringWidth(String text) {
        if (this.glyphImage == null) {
            return this.fallback.stringWidth(text);
        }

        int width = 0;
        for (int i = 0; i < text.length(); ++i) {
            int w = glyphWidth(text.charAt(i));
            width += (w < 0 ? this.fallback.charWidth(text.charAt(i)) : w) + this.charSpacing;
        }

        return width;
    }

    /**
     * Draws text with its top-left corner at x, y.
     */
    public final void drawString(Graphics g, String text, int x, int y) {
        if (this.glyphImage == null) {
            g.setFont(this.fallback);
            g.setColor(this.colors[0]);
            g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }

        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            int w = glyphWidth(c);
            if (w < 0) {
                g.setFont(this.fallback);
                g.setColor(this.colors[0]);
                g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
                w = this.fallback.charWidth(c);
            } else {
                int[] rect = this.glyphRects[glyphIndex(c)];
                g.drawRegion(this.glyphImage, rect[0], rect[1], w, this.glyphHeight, javax.microedition.lcdui.game.Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
            }

            x += w + this.charSpacing;
        }
    }

    /**
     * Splits text at each '\n' and wraps every part at spaces to lines no wider than width. A
     * word wider than width gets a line of its own. A null text gives no lines.
     */
    public final String[] wrapText(String text, int width) {
        Vector lines = new Vector();
        int start = 0;
        while (text != null && start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }

            String line = "";
            int from = start;
            while (from < end) {
                int space = text.indexOf(' ', from);
                int wordEnd = space < 0 || space > end ? end : space;
                String word = text.substring(from, wordEnd);
                String joined = line.length() == 0 ? word : line + " " + word;
                if (line.length() > 0 && stringWidth(joined) > width) {
                    lines.addElement(line);
                    line = word;
                } else {
                    line = joined;
                }

                from = wordEnd + 1;
            }

            lines.addElement(line);
            start = end + 1;
        }

        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
