/*
 * Shows one frame of an icon sprite, picked from a list of frame numbers by a selection index that
 * prev and next move at a rate set by setDelay, with an optional label sprite drawn at the icon's
 * bottom edge. setItems and reset replace the list and reset the index when it changes, so
 * frames[pos] stays valid for paint. getLabelPosition returns the point that paintLabel centres
 * the label on.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SelectorWidget
{

	/**
	 * Starts with frames 0 to count-1; visible starts false, so the icon stays hidden until reset
	 * sets it.
	 */
	public SelectorWidget(Sprite icon, int count, byte type, byte align, Sprite
                       label)
 {
  iconSprite = icon;
  labelSprite = label;
  mode = type;
  labelAlign = align;

  frames = new int[count];

		for (int i = 0; i < count; i++)
		{
			frames[i] = i;
		}
	}

	/**
	 * Does nothing unless type or align differs from the current pair, so icon, count and shown
	 * are ignored on a repeat call with the same pair.
	 */
	public final void reset(byte type, byte align, Sprite icon, int count, boolean
                       shown)
 {
		if (mode != type || labelAlign != align)
		{
   iconSprite = icon;

   mode = type;
			labelAlign = align;
			visible = shown;
			frames = new int[count];

			for (int i = 0; i < count; i++)
			{
				frames[i] = i;
			}

			ticks = 0;

			pos = 0;
		}
	}

	/**
	 * Keeps pos and ticks only when items matches frames exactly in length and content; a changed
	 * entry, a different length or no list resets both to 0. items is copied on every path.
	 */
	public final void setItems(int[] items)
 {
		if (frames != null)
		{
			if (frames.length == items.length)
			{
				for (int i = 0; i < frames.length; i++)
				{
					if (frames[i] != items[i])
					{
						pos = 0;
						ticks = 0;
						frames = new int[items.length];
						System.arraycopy(items, 0, frames, 0, frames.length);
						return;
					}
				}
			}
			else
			{
				ticks = 0;

				pos = 0;
			}
		}
		else
		{
			ticks = 0;

			pos = 0;
		}

		frames = new int[items.length];
		System.arraycopy(items, 0, frames, 0, frames.length);
	}

	public final int size()
 {
		return frames.length;
	}

	/**
	 * Always wraps from the first item to the last, whatever loop holds.
	 */
	public final void prev()
 {
		// ticks counts frames, and the selection moves only once every delay+1 calls, which sets the
		// scroll rate for a held key.
		if (ticks++ >= delay)
		{
			if (pos - 1 < 0)
			{
				pos = frames.length - 1;
			}
			else
			{
				pos--;
			}

			ticks = 0;
		}
	}

	public final void next()
 {
		if (ticks++ >= delay)
		{
			ticks = 0;

			if (pos + 1 > frames.length - 1)
			{
				// loop 0 wraps to the first item. Any other value stops at the last item with ticks
				// set to delay, so the next call fires at once.
				if (loop == 0)
				{
					pos = 0;
				}
				else
				{

					ticks = delay;

					return;
				}
			}
			else
			{
				pos++;
			}
		}
	}

	public final int getHeight()
 {
		return iconSprite.height;
	}

	public final int getWidth()
 {
		return iconSprite.width;
	}

	public final void paint(Graphics g, boolean withLabel)
 {
		if (withLabel)
		{
			paintLabel(g);
		}

		iconSprite.setVisible(visible);

		// The icon's x is bounds[0] and its y is bounds[2] minus bounds[1].
		iconSprite.setPosition(bounds[0], (bounds[2] - bounds[1]));

		// pos must stay within frames, because the frames entry at pos is used as the icon's frame
		// number.
		iconSprite.setFrame(frames[pos]);

		iconSprite.paint(g);
	}

	/**
	 * labelAlign 2 puts the label's centre a quarter of its width right of the icon's centre, 3 a
	 * quarter left, and any other value centres it; vertically it is centred on bounds[2] plus the
	 * icon height. Example: icon centre 100 and label width 40 put the left edge at 90, 70 or 80.
	 */
	public final void paintLabel(Graphics g)
 {
		if (labelSprite != null)
		{
			if (labelAlign == 2)
			{
				labelSprite.setPosition(bounds[0] + iconSprite.width / 2 - labelSprite.width / 4,
                       bounds[2] + iconSprite.height - labelSprite.height / 2);
			}
   else
   {
    if (labelAlign == 3)
    {
     labelSprite.setPosition(bounds[0] + iconSprite.width / 2 - labelSprite.width * 3 / 4,
                       bounds[2] + iconSprite.height - labelSprite.height / 2);
    }
    else
    {
     labelSprite.setPosition(bounds[0] + iconSprite.width / 2 - labelSprite.width / 2,
                       bounds[2] + iconSprite.height - labelSprite.height / 2);
    }
   }

   labelSprite.paint(g);
  }
 }

	/**
	 * Returns the label's centre as paintLabel places it; with the numbers above that is 110, 90
	 * or 100, and without a label it is the icon's bottom centre.
	 */
	public final int[] getLabelPosition()
 {
  if (labelSprite != null)
  {
   if (labelAlign == 2)
   {
    return new int[]
    {
     bounds[0] + iconSprite.width / 2 + labelSprite.width / 4,
     bounds[2] + iconSprite.height
    };
   }
   else
   {
    if (labelAlign == 3)
    {
     return new int[]
     {
      bounds[0] + iconSprite.width / 2 - labelSprite.width / 4,
      bounds[2] + iconSprite.height
     };
    }
               
    return new int[]
    {
     bounds[0] + iconSprite.width / 2,
     bounds[2] + iconSprite.height
    };
   }
  }
  else
  {
   return new int[]
   {
    bounds[0] + iconSprite.width / 2,
    bounds[2] + iconSprite.height
   };
  }
 }

	/**
	 * which indexes bounds, so it must be 0, 1 or 2.
	 */
	public final void setBound(int which, int coord)
 {
		bounds[which] = coord;
	}

	public final int getBound(int which)
 {
		return bounds[which];
	}

	/**
	 * Also clears ticks, so the next move waits the full delay again.
	 */
	public final void setDelay(byte value)
 {
		delay = value;

		ticks = 0;
	}

	/**
	 * After this, size, paint and the bounds methods throw NullPointerException.
	 */
	public final void dispose()
 {
  iconSprite = labelSprite = null;

  frames = null;

  bounds = null;
 }

	public byte mode, labelAlign;
 public byte loop = 0;
	private Sprite iconSprite, labelSprite;

 private int[] frames;
 public int pos;

 private int[] bounds = new int[3];

	private boolean visible;

	private byte ticks, delay;
}
