package component;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

import main.Oscar;

import uiutil.ImageButton;
import uiutil.ImageStore;
import uiutil.UIPack;

/**
 * message LabelButton
 *
 *  A LabelButton is an ImageButton with a text label drawn below its image.
 */
public class LabelButton
	extends ImageButton
{
	/** The default label font. */
	public static Font font = new Font("Dialog", Font.BOLD, 11);

	/** (final label */
	private String etchedLabel;
	/** (just the label portion */
	private String llabel;
	/** (the constructed image */
	private Image image;
	/** (pad extra in the y-direction due to bullet/dialog combination. */
	private int ypadding;

	/** (standard image */
	private Image standard;
	/** (pushed image */
	private Image pushed;
	/** (disabled image */
	private Image disabled;
	/** (rollover image */
	private Image rollover;
	/** (define a label color other than black */
	private Color dColor;
	
	/**
	 * message LabelButton()
	 *
	 *   Create a default button.
	 */
	public LabelButton() {
	}
	
	/**
	 * message LabelButton(image, label)
	 *
	 *   Create a button which derives all button images from "image".
	 */
	public LabelButton(Image image, String label) {
		this(image, image, image, image, label, 0);
	}
	
	/**
	 * message LabelButton(image, label, ypadding)
	 *
	 *   Create a button which derives all button images from "image" but with
	 * ypadding to correct for bullet and dialog font problems.
	 */
	public LabelButton(Image image, String label, int ypadding) {
		this(image, image, image, image, label, ypadding);
	}
	
	/**
	 * message LabelButton(standard, pushed, disabled, rollover, label)
	 *
	 *   Create a button where specific images are defined.
	 */
	public LabelButton(
		Image standard,
		Image pushed,
		Image disabled,
		Image rollover,
		String label
	) {
		this(standard, pushed, disabled, rollover, label, 0);
	}
	
	/**
	 * message LabelButton(baseName, label, llabel, dColor, UIPack, component)
	 */
	public LabelButton(
		String baseName,
		String label,
		String llabel,
		Color dColor,
		UIPack uiPack,
		Component component
	)
	{
		Image standard;
		Image pushed;
		Image rollover;
		
		// Image names are baseName plus a state letter: "N" standard, "D" pushed, "H" rollover.
		// Only the first three results are used.
		Image[] images =
			Oscar.images.getImages(
				uiPack,
				new String[] {
					// standard
					new StringBuffer(String.valueOf(baseName)).append("N").toString(),
					// pushed
					new StringBuffer(String.valueOf(baseName)).append("D").toString(),
					// rollover
					new StringBuffer(String.valueOf(baseName)).append("H").toString(),
					// disabled state uses standard, dimmed
					null
				},
				component,
				true
			);
		
		this.label = label;
		this.llabel = llabel;
		etchedLabel = label;
		this.dColor = dColor;

		if (llabel != null)
			etchedLabel = etchedLabel.concat(llabel);
		
		standard = images[0];
		pushed = images[1];
		// The disabled image is a dimmed copy of the standard one, under the name baseName plus
		// "S".
		disabled =
			Oscar.images.makeDimImage(
				images[0], component,
				new StringBuffer(String.valueOf(baseName)).append("S").toString()
			);
		rollover = images[2];
		
		this.standard = standard;
		this.pushed = pushed;
		this.disabled = disabled;
		this.rollover = rollover;
	}

	/**
	 * message LabelButton(baseName, label, UIPack)
	 */
	public LabelButton(
		String baseName,
		String label,
		UIPack uiPack,
		Component component
	)
	{
		this(baseName, label, null, Color.black, uiPack, component);
	}

	/**
	 * message LabelButton(baseName, label, Color, UIPack)
	 */
	public LabelButton(
		String baseName,
		String label,
		Color color,
		UIPack uiPack,
		Component component
	)
	{
		this(baseName, label, null, color, uiPack, component);
	}

	/**
	 * message LabelButton(standard, pushed, disabled, rollover, label, ypadding)
	 *
	 *   Create a button where specific images are defined and with
	 * ypadding to correct for bullet and dialog font problems.
	 */
	public LabelButton(
		Image standard,
		Image pushed,
		Image disabled,
		Image rollover,
		String label,
		int ypadding
	) {
		this.label = label;
		this.etchedLabel = label;
		this.ypadding = ypadding;
		this.standard = standard;
		this.pushed = pushed;
		this.disabled = disabled;
		this.rollover = rollover;
	}
	
	/**
	 * message String getLabel()
	 *
	 *   Override getLabel since we are manipulating the label.
	 */
	public String getLabel() {
		// Before the images are built, label holds the text; afterwards it is null and etchedLabel
		// is used.
		if (label == null)
			return etchedLabel;
			
		return label;
	}

	public void addNotify() {
		// The peer must exist first; createImage and getFontMetrics used by makeLabelImage need a
		// displayable component.
		super.addNotify();
		
		// after this point, the label is embedded in button
		// images; getLabel falls back to etchedLabel. A button added
		// again keeps the images it has.
		if (label != null)
			makeButtonImages();
	}
	
	public void destroy() {
		// etchedLabel is kept so that 'getLabel()' will
		// work after the button has been destroyed.
		image = null;
		standard = null;
		pushed = null;
		disabled = null;
		rollover = null;

		super.destroy();
	}
	public void removeNotify() {
		// The images stay for a button added again; destroy releases them.
		super.removeNotify();
	}
	
	/**
	 * Replace the button images and label.
	 */
	public void changeImage(
		String baseName,
		String label,
		String llabel,
		Color dColor,
		UIPack uiPack,
		Component component
	)
	{
		Image standard;
		Image pushed;
		Image rollover;
		
		Image[] images =
			Oscar.images.getImages(
				uiPack,
				new String[] {
					// standard
					new StringBuffer(String.valueOf(baseName)).append("N").toString(),
					// pushed
					new StringBuffer(String.valueOf(baseName)).append("D").toString(),
					// rollover
					new StringBuffer(String.valueOf(baseName)).append("H").toString(),
					// disabled state uses standard, dimmed
					null
				},
				component,
				true
			);
		
		standard = images[0];
		pushed = images[1];
		disabled =
			Oscar.images.makeDimImage(
				images[0],
				component,
				new StringBuffer(String.valueOf(baseName)).append("S").toString()
			);
		rollover = images[2];
		
		this.standard = standard;
		this.pushed = pushed;
		this.disabled = disabled;
		this.rollover = rollover;

		this.label = label;
		this.llabel = llabel;
		etchedLabel = label;
		this.dColor = dColor;
		
		if (llabel != null)
			etchedLabel = etchedLabel.concat(llabel);
			
		// The images are rebuilt at once, so the button should already be displayable when this is
		// called.
		makeButtonImages();
	}

	/**
	 * Replace the button images and label.
	 */
	public void changeImage(
		String baseName,
		String label,
		UIPack uiPack,
		Component component
	)
	{
		changeImage(baseName, label, null, Color.black, uiPack, component);
	}

	/**
	 * Replace the button images and label, with a pushed label color.
	 */
	public void changeImage(
		String baseName,
		String label,
		Color color,
		UIPack uiPack,
		Component component
	)
	{
		changeImage(baseName, label, null, color, uiPack, component);
	}

	/**
	 * message Image makeLabelImage(img, color)
	 *
	 *   Draw the label text below the given image and return the combined
	 * image with its cyan background made transparent.
	 */
	private Image makeLabelImage(Image img, Color color) {
		// A missing state image stays null instead of getting a label.
		if (img == null)
			return null;
		this.image = img;

		Graphics g;
		
		int sWidth = 0;
		int lWidth = 0;
		int lineHeight = 0;
		int fontHeight = 0;
		
		FontMetrics fontMetrics = getFontMetrics(font);
		// Without metrics, all text sizes stay 0 and the image is just the icon's size.
		if (fontMetrics != null) {
			sWidth = fontMetrics.stringWidth(label);
			lWidth = llabel == null ? 0 : fontMetrics.stringWidth(llabel);
			lineHeight = fontMetrics.getHeight();
			// Half the glyph height, used to place each baseline that far above the bottom of its
			// line.
			fontHeight = (fontMetrics.getDescent() + fontMetrics.getAscent()) / 2;
		}

		// Now that the font size has been computed, compute sizes for the
		// button and label.
		int imageWidth = img.getWidth(this);
		int imageHeight = img.getHeight(this);

		// Find the bigger of label/value and then that with the button icon
		// to determine true width.
		width = Math.max(lWidth, Math.max(sWidth, imageWidth));
		// One text line below the icon, plus one more for llabel. With line height 14, icon height
		// 32 and no padding, height is 46.
		height = lineHeight + ypadding + imageHeight + (llabel == null ? 0 : lineHeight);  

		// Create an image with the proper size
		Image image = createImage(width, height);
		g = image.getGraphics();

		// Set font and fill image with transparent color
		g.setColor(Color.cyan);
		g.setFont(font);
		// Cyan is only the key color; makeTransparent below turns it see-through around the icon
		// and text.
		g.fillRect(0, 0, width, height);

		// Draw centered on imageGraphics.
		int imageOffset = 0;
		
		int maxLabelWidth = Math.max(sWidth, lWidth);
		if (maxLabelWidth > imageWidth)
			imageOffset = (maxLabelWidth - imageWidth)/2;
		g.drawImage(img, imageOffset, 0, this);

		// Center the label on imageGraphics even though this goes below the button
		int stringCorner = 0;
		if (sWidth < width) 
			stringCorner = (width - sWidth) / 2;
		
		g.setColor(color);
		
		if (llabel == null) {
			g.drawString(
				label,
				stringCorner, height - fontHeight
			);
		}
		else {
			g.drawString(
				label,
				stringCorner, height - lineHeight - fontHeight
			);
		}

		if (llabel != null) {
			stringCorner = 0;
			if (lWidth < width) 
				stringCorner = (width - lWidth) / 2;
			g.drawString(
				llabel,
				stringCorner, height - fontHeight
			);
		}
		
		return ImageStore.makeTransparent(image, Color.cyan, this);
	}

	private void makeButtonImages() {
		standard = makeLabelImage(standard, Color.black);
		pushed = makeLabelImage(pushed, dColor);
		disabled = makeLabelImage(disabled, Color.gray);
		rollover = makeLabelImage(rollover, Color.black);
		
		// From here on, label is null and getLabel answers from etchedLabel.
		label = null;
		setImages(standard, pushed, disabled, rollover);
	}

}
