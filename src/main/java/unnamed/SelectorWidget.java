package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SelectorWidget
{

	public SelectorWidget(Sprite spr, int bound, byte type, byte basis, Sprite
                       label)
 {
  theIcon = spr;
  icon2 = label;
  mode = type;
  textmode = basis;

  sel = new int[bound];

		for (int i = 0; i < bound; i++)
		{
			sel[i] = i;
		}
	}

	public final void reset(byte type, byte choice, Sprite spp, int t, boolean
                       state)
 {
		if (mode != type || textmode != choice)
		{
   theIcon = spp;

   mode = type;
			textmode = choice;
			visible = state;
			sel = new int[t];

			for (int i = 0; i < t; i++)
			{
				sel[i] = i;
			}

			ts = 0;

			pos = 0;
		}
	}

	public final void setItems(int[] mem)
 {
		if (sel != null)
		{
			// The selection is kept when the same items come back in the same order; any
			// difference resets pos and the timer.
			if (sel.length == mem.length)
			{
				for (int i = 0; i < sel.length; i++)
				{
					if (sel[i] != mem[i])
					{
						pos = 0;
						ts = 0;
						sel = new int[mem.length];
						System.arraycopy(mem, 0, sel, 0, sel.length);
						return;
					}
				}
			}
			else
			{
				ts = 0;

				pos = 0;
			}
		}
		else
		{
			ts = 0;

			pos = 0;
		}

		sel = new int[mem.length];
		System.arraycopy(mem, 0, sel, 0, sel.length);
	}

	public final int size()
 {
		return sel.length;
	}

	public final void prev()
 {
		// ts counts frames, and the selection moves only once every te+1 calls, which sets the
		// scroll rate for a held key.
		if (ts++ >= te)
		{
			if (pos - 1 < 0)
			{
				pos = sel.length - 1;
			}
			else
			{
				pos--;
			}

			ts = 0;
		}
	}

	public final void next()
 {
		if (ts++ >= te)
		{
			ts = 0;

			if (pos + 1 > sel.length - 1)
			{
				// loop 0 wraps to the first item. Any other value stops at the last item with ts
				// set to te, so the next call fires at once.
				if (loop == 0)
				{
					pos = 0;
				}
				else
				{

					ts = te;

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
		return theIcon.height;
	}

	public final int getWidth()
 {
		return theIcon.width;
	}

	public final void paint(Graphics g, boolean label)
 {
		if (label)
		{
			paintLabel(g);
		}

		theIcon.setVisible(visible);

		// The y position passed is bounds[2] - bounds[1], so bounds[1] raises the icon.
		theIcon.setPosition(bounds[0], (bounds[2] - bounds[1]));

		// pos must stay within sel, because the sel entry at pos is used as the icon's frame
		// number.
		theIcon.setFrame(sel[pos]);

		theIcon.paint(g);
	}

	public final void paintLabel(Graphics g)
 {
		if (icon2 != null)
		{
			if (textmode == 2)
			{
				icon2.setPosition(bounds[0] + theIcon.width / 2 - icon2.width / 4,
                       bounds[2] + theIcon.height - icon2.height / 2);
			}
   else
   {
    if (textmode == 3)
    {
     icon2.setPosition(bounds[0] + theIcon.width / 2 - icon2.width * 3 / 4,
                       bounds[2] + theIcon.height - icon2.height / 2);
    }
    else
    {
     icon2.setPosition(bounds[0] + theIcon.width / 2 - icon2.width / 2,
                       bounds[2] + theIcon.height - icon2.height / 2);
    }
   }

   icon2.paint(g);
  }
 }

	public final int[] getLabelPosition()
 {
  if (icon2 != null)
  {
   if (textmode == 2)
   {
    return new int[]
    {
     bounds[0] + theIcon.width / 2 + icon2.width / 4,
     bounds[2] + theIcon.height
    };
   }
   else
   {
    if (textmode == 3)
    {
     return new int[]
     {
      bounds[0] + theIcon.width / 2 - icon2.width / 4,
      bounds[2] + theIcon.height
     };
    }
               
    return new int[]
    {
     bounds[0] + theIcon.width / 2,
     bounds[2] + theIcon.height
    };
   }
  }
  else
  {
   return new int[]
   {
    bounds[0] + theIcon.width / 2,
    bounds[2] + theIcon.height
   };
  }
 }

	public final void setBound(int which, int coord)
 {
		bounds[which] = coord;
	}

	public final int getBound(int which)
 {
		return bounds[which];
	}

	public final void setDelay(byte t)
 {
		te = t;

		ts = 0;
	}

	public final void dispose()
 {
  theIcon = icon2 = null;

  sel = null;

  bounds = null;
 }

	public byte mode, textmode;
 public byte loop = 0;
	private Sprite theIcon, icon2;

 private int[] sel;
 public int pos;

 private int[] bounds = new int[3];

	private boolean visible;

	private byte ts, te;
}
