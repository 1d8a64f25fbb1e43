/*
 * Makes image buttons whose faces are built from pictures in a UI pack held by Oscar.images. An
 * OscarLabelButton joins a left piece, repeated center pieces and a right piece wide enough for
 * its label, then draws the label in white on the normal, pressed and highlighted faces. It makes
 * red areas transparent, caches each face under its cache key plus the label, and uses a dimmed
 * copy of the normal face as the disabled one. The faces are rebuilt when the button is added to a
 * container and whenever changeButton swaps label, pack or observer. Two static helpers build or
 * restyle a plain ImageButton from the three images of a single key.
 */
package component;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import main.Oscar;

import uiutil.ImageButton;
import uiutil.ImagePanel;
import uiutil.ImageStore;
import uiutil.UIPack;

public class OscarLabelButton
	extends ImageButton
{
	/**
	 * One font both measures and draws the label, so the computed button width fits the drawn
	 * text.
	 */
	private static final Font font =
		new Font("Dialog", Font.PLAIN, 12);

	//--- --- --- --- --- --- OscarLabelButton --- --- --- --- --- --- --- --- --- --- --- ---
	public OscarLabelButton()
	{
	}

	//--- --- --- --- --- --- OscarLabelButton --- --- --- --- --- --- --- --- --- --- --- ---
	public OscarLabelButton(
		String label,
		UIPack pack,
		Component observer)
	{
		this.label = label;
		// etchedLabel keeps the text for rebuilding, because createImages clears label once the
		// images are done.
		this.etchedLabel = label;

		this.pack = pack;
		this.observer = observer;
	}

	//--- --- --- --- --- getLabel() --- --- --- --- --- --- --- --- --- --- --- ---
	public String getLabel()
	{
		// label is null after each build, so the kept etchedLabel is returned. Both are null only
		// for a button made without a label, and then null is returned.
		if (label == null)
		{
			return etchedLabel;
		}
		else
		{
			return label;
		}
	}

	//--- --- --- --- --- addNotify() --- --- --- --- --- --- --- --- --- --- --- ---
	public void addNotify()
	{
		super.addNotify();

		// A button added again draws its text anew from etchedLabel.
		label = etchedLabel;
		createImages();
	}

	//--- --- --- --- --- destroy() --- --- --- --- --- --- --- --- --- --- --- ---
	public void destroy()
	{
		// pack and observer are cleared before the superclass releases its own resources.
		pack = null;
		observer = null;
		super.destroy();
	}

	//--- --- --- --- --- removeNotify() --- --- --- --- --- --- --- --- --- --- --- ---
	public void removeNotify()
	{
		// pack and observer stay for addNotify, which builds the images again when the button is
		// added again; destroy releases them.
		super.removeNotify();
	}

	//--- --- --- --- --- changeButton() --- --- --- --- --- --- --- --- --- --- --- ---
	public void changeButton(
		String label,
		UIPack pack,
		Component observer)
	{
		this.pack = pack;
		this.observer = observer;

		this.label = label;
		this.etchedLabel = label;

		createImages();
	}

	//--- --- --- --- --- changeImageButton() --- --- --- --- --- --- --- --- --- --- --- ---
	/**
	* Sets the button's images.
	*/
	public static void changeImageButton(
		ImageButton button,
		UIPack pack,
		Component observer,
		String key)
	{
		// The fourth key slot stays null; that slot is filled below with a dimmed copy of the
		// normal image.
		String[] keys = new String[4];
		String[] cacheKeys = new String[4];

		keys[0] = (key + ImageStore.NORMAL       );
		keys[1] = (key + ImageStore.PRESSED      );
		keys[2] = (key + ImageStore.HIGHLIGHTED  );
		keys[3] = null;

		Image[] images =
			Oscar.images.getImages(
				pack,
				keys,
				observer,
				true,
				false,
				cacheKeys);

		Image[] buttonImages =
			Oscar.images.getMissingButtonImages(
				images,
				observer);

		buttonImages[3] =
			Oscar.images.makeDimImage(
				buttonImages[0],
				observer,
				cacheKeys[0] + ImageStore.DISABLED);

		// setImages takes normal, pressed, disabled and highlighted in that order, so slots 3 and
		// 2 are passed swapped.
		button.setImages(
			buttonImages[0],
			buttonImages[1],
			buttonImages[3],
			buttonImages[2]);
	}

	//--- --- --- --- --- makeImageButton() --- --- --- --- --- --- --- --- --- --- --- ---
	/**
	* Creates a button from the images defined by key in pack in Oscar.images.
	*/
	public static ImageButton makeImageButton(
		UIPack pack,
		Component observer,
		String key)
	{
		String[] keys = new String[4];
		String[] cacheKeys = new String[4];

		keys[0] = (key + ImageStore.NORMAL       );
		keys[1] = (key + ImageStore.PRESSED      );
		keys[2] = (key + ImageStore.HIGHLIGHTED  );
		keys[3] = null;

		Image[] images =
			Oscar.images.getImages(
				pack,
				keys,
				observer,
				true,
				false,
				cacheKeys);

		Image[] buttonImages =
			Oscar.images.getMissingButtonImages(
				images,
				observer);

		buttonImages[3] =
			Oscar.images.makeDimImage(
				buttonImages[0],
				observer,
				cacheKeys[0] + 4);

		return new ImageButton(
			buttonImages[0],
			buttonImages[1],
			buttonImages[3],
			buttonImages[2]);
	}

	//--- --- --- --- --- createImages() --- --- --- --- --- --- --- --- --- --- --- ---
	/**
	* Builds the normal, pressed, highlighted and disabled images with the label drawn on them.
	*/
	private void createImages()
	{
		final int LEFT    = 0;
		final int CENTER  = 4;
		final int RIGHT   = 8;

		// Three groups of four keys cover the left, center and right pieces. Each group holds
		// normal, pressed and highlighted states plus a null slot that is never loaded.
		String[] keys = new String[12];
		String[] cacheKeys = new String[12];

		keys[LEFT         ] = ("BlankL" + ImageStore.NORMAL       );
		keys[LEFT   + 1   ] = ("BlankL" + ImageStore.PRESSED      );
		keys[LEFT   + 2   ] = ("BlankL" + ImageStore.HIGHLIGHTED  );
		keys[LEFT   + 3   ] = null;

		keys[CENTER       ] = ("BlankC" + ImageStore.NORMAL       );
		keys[CENTER + 1   ] = ("BlankC" + ImageStore.PRESSED      );
		keys[CENTER + 2   ] = ("BlankC" + ImageStore.HIGHLIGHTED  );
		keys[CENTER + 3   ] = null;

		keys[RIGHT        ] = ("BlankR" + ImageStore.NORMAL       );
		keys[RIGHT  + 1   ] = ("BlankR" + ImageStore.PRESSED      );
		keys[RIGHT  + 2   ] = ("BlankR" + ImageStore.HIGHLIGHTED  );
		keys[RIGHT  + 3   ] = null;

		Image[] images =
			Oscar.images.getImages(
				pack,
				keys,
				observer,
				true,
				false,
				cacheKeys);

		Image[] buttonImages =
			Oscar.images.getMissingButtonImages(
				images,
				observer);

		// determine number of center images
		if (label == null)
		{
			// A missing label is drawn and cached as Unknown, while etchedLabel is left unchanged.
			label = "Unknown";
		}

		FontMetrics fm = observer.getFontMetrics(font);
		Rectangle rect = new Rectangle(0, 0, 0, 0);
		rect.width  = fm.stringWidth(label);
		rect.height = (fm.getAscent() + fm.getDescent());
		// The baseline centers the text in the left piece's height less 4. With height 24, ascent
		// 12 and descent 3 the text is 15 high, (24 - 4 - 15) / 2 = 2, so the baseline is 2 + 15 -
		// 3 = 14.
		rect.y      = ((buttonImages[LEFT].getHeight(observer) - 4 - rect.height) / 2) + rect.height - fm.getDescent();

		int leftW    = buttonImages[LEFT     ].getWidth(observer);
		int rightW   = buttonImages[RIGHT    ].getWidth(observer);

		int centerCount = 0;
		int buttonWidth;
		// Center pieces are added until the width reaches the text width. With leftW 10, rightW 8,
		// BUTTON_MARGIN 2 and text 30 wide, the width goes 16, 24, 32, so centerCount ends at 2
		// and buttonWidth at 32.
		while ((buttonWidth = (leftW - (2 * ImageStore.BUTTON_MARGIN)) + leftW + (rightW * centerCount)) < rect.width)
		{
			++centerCount;
		}
		// The text is centered in the full image width, buttonWidth plus both margins; in that
		// example (32 + 4 - 30) / 2 = 3.
		rect.x = ((buttonWidth + (2 * ImageStore.BUTTON_MARGIN)) - rect.width) / 2;

		Image tile = null;
		Image[] labelImages = new Image[4];

		if (observer instanceof ImagePanel)
		{
			tile = ((ImagePanel) observer).getTile();
		}

		// create images
		for (int j = 0; j < 3; ++j)
		{
			// Faces are shared through Oscar.images by cache key and label, so buttons with the
			// same state image and label reuse one face and skip drawing.
			Image image = (Image) Oscar.images.get(cacheKeys[j] + " " + label);

			if (image == null)
			{
				image =
					observer.createImage(
						buttonWidth + (ImageStore.BUTTON_MARGIN * 2),
						buttonImages[j].getHeight(observer));

				Graphics g = image.getGraphics();

				if (tile != null)
				{
					// put down background tile
					g.drawImage(tile, 0, 0, observer);
				}
				else
				{
					// Without a tile the background is filled red, which makeTransparent below
					// turns see-through.
					g.setColor(Color.red);
					g.fillRect(0, 0, image.getWidth(observer), image.getHeight(observer));
				}

				// draw button images 
				g.drawImage(buttonImages[LEFT + j], 0, 0, observer);

				for (int i = 0; i < centerCount; ++i)
				{
					// Center pieces are spaced by the right piece's width, matching the width loop
					// above.
					g.drawImage(buttonImages[CENTER + j], leftW + (i * rightW), 0, observer);
				}
				g.drawImage(buttonImages[RIGHT + j], leftW + (centerCount * rightW), 0, observer);

				// draw text
				g.setColor(Color.white);
				g.setFont(font);
				if (j == 1)
				{
					// The pressed face moves the text 3 pixels right and 3 pixels down.
					g.drawString(label, rect.x + 3, rect.y + 3);
				}
				else
				{
					g.drawString(label, rect.x, rect.y);
				}

				image = ImageStore.makeTransparent(image, Color.red, this);

				Oscar.images.put(cacheKeys[j] + " " + label, image);
			}

			labelImages[j] = image;
		}

		labelImages[3] =
			Oscar.images.makeDimImage(
				labelImages[0],
				observer,
				cacheKeys[0] + ImageStore.DISABLED + " " + label);

		// After the build, etchedLabel is the only copy of the text; getLabel and addNotify read
		// it from there.
		label = null;

		setImages(
			labelImages[0],
			labelImages[1],
			labelImages[3],
			labelImages[2]);
	}

	private UIPack pack;

	/**
	 * The observer supplies font metrics and creates the images; when it is an ImagePanel, its
	 * tile becomes the background.
	 */
	Component observer;
	private String etchedLabel;
}
