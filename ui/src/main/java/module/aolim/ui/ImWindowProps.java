/*
 * Builds the IM visual settings page: five color buttons whose background colors hold the chosen
 * colors, three font choice boxes, and a sample text preview. The constructor lays out the widgets
 * and then calls setValues, which fills the choices and button colors from the ImAttribute it gets
 * from the UiBean. Font choices rebuild the preview font. Color buttons open a ColorSelector,
 * which calls back setColor to recolor the button and repaint the preview. Each such edit raises
 * the changed flag. save copies the widget state into the ImAttribute and the IM key bindings,
 * then asks the UiBean to push it to open windows.
 */
package module.aolim.ui;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import main.Oscar;

import tool.icbm.IcbmTool;

import uiutil.ChangeListener;
import uiutil.ChoiceUI;
import uiutil.ColorSelector;
import uiutil.ColorSelectorListener;
import uiutil.IUtil;
import uiutil.ImageButton;
import uiutil.PropertySheet;
import uiutil.Spacer;
import uiutil.TransparentPanel;

import util.KeyBindings;

public class ImWindowProps extends PropertySheet
                           implements ChangeListener,
	                                  ColorSelectorListener,
				                      ActionListener,
				                      ItemListener {

  private static final String MODULE = "ImWindowProps";

  private UiBean          uibean;
  private ChangeListener  changeListener;
  private boolean         changed          = false;

  /**
   * Index order is shared with colorButtons, save, setTextColors and getColors: 0 foreground, 1
   * background, 2 my name, 3 buddy's name, 4 IM window background.
   */
  private String[] colorButtonLabels = {"Foreground", "Background", "My Name",
                                        "My Buddy's Name", "IM Background"};
  /**
   * Each button's background color is the stored value of that color; no separate color field
   * exists.
   */
  private ImageButton[] colorButtons = new ImageButton[colorButtonLabels.length];

  private Choice fontName  = new Choice();
  private Choice fontStyle = new Choice();
  private Choice fontSize  = new Choice();

  private SampleTextPanel rightPanel;

  /**
   * Maps the fontStyle choice index to AWT style bits, matching the item order Plain, Italic,
   * Bold, Bold Italic in setFontCharacteristics; for example index 3 gives BOLD|ITALIC.
   */
  private int[] fontStyleArray = {Font.PLAIN, Font.ITALIC, Font.BOLD, Font.BOLD | Font.ITALIC };

  private ImAttribute attribute;

  public ImWindowProps (UiBean uibean, ChangeListener changeListener) {
    super();

    this.uibean         = uibean;
    // The attribute object is the one UiBean hands to every open window, so save changes what they
    // all read.
    this.attribute      = uibean.getImAttribute();
    this.changeListener = changeListener;

    setLayout(new BorderLayout());
    Container container;
    add("Center", container = new TransparentPanel());

    add("North", new Spacer());
    add("West", new Spacer());
    add("East", new Spacer());

    container.setLayout(new GridLayout(1, 2, 0, 0));

    Container colorPanel = new TransparentPanel();
    colorPanel.setLayout(new GridLayout(2, 1, 0, 20));



    // Created before setValues runs so the preview exists when its font is set.
    rightPanel =  new SampleTextPanel(this);


    Container colorMessage = new TransparentPanel();
    colorMessage.setLayout(new GridLayout(3, 1, 0, 0));
    colorMessage.add(new Label("Message Colors:"));

    // Buttons 0 and 1 go in the message group and 2 and 3 in the names group; button 4 is placed
    // under the sample text.
    for (int i=0; i<2; i++) {
      Container cp = new TransparentPanel();
      cp.setLayout(new FlowLayout(FlowLayout.LEFT));
      cp.add(colorButtons[i] = new ImageButton(12, 12));
      colorButtons[i].addActionListener(this);
      cp.add(new Label(colorButtonLabels[i]));
      colorMessage.add(cp);
    }
    colorPanel.add(colorMessage);


    Container colorBuddy = new TransparentPanel();
    colorBuddy.setLayout(new GridLayout(3, 1, 0, 0));
    colorBuddy.add(new Label("Names Colors:"));

    for (int i=2; i<4; i++) {
      Container cp = new TransparentPanel();
      cp.setLayout(new FlowLayout(FlowLayout.LEFT));
      cp.add(colorButtons[i] = new ImageButton(12, 12));
      colorButtons[i].addActionListener(this);
      cp.add(new Label(colorButtonLabels[i]));
      colorBuddy.add(cp);
    }
    colorPanel.add(colorBuddy);

    Container fontPanel = new TransparentPanel();
    fontPanel.setLayout(new BorderLayout());

    fontPanel.add("West", new Spacer());
    fontPanel.add("North", new Spacer());
    fontPanel.add("East", new Spacer());

    Container fontC = new TransparentPanel();
    // The first row holds the labels and the second the choice boxes; the trailing spacer starts
    // the third row.
    fontC.setLayout(new GridLayout(3, 3, 30, 0));


    fontC.add(new Label("Font Name"));
    fontC.add(new Label("Font Style"));
    fontC.add(new Label("Font Size"));

    fontC.add(fontName = new Choice());
    fontC.add(fontStyle = new Choice());
    fontC.add(fontSize = new Choice());

    fontName.addItemListener(this);
    fontStyle.addItemListener(this);
    fontSize.addItemListener(this);

    fontC.add(new Spacer());

    fontPanel.add("Center", fontC);

    add("South", fontPanel);

    Container cp = new TransparentPanel();
    cp.setLayout(new FlowLayout(FlowLayout.LEFT));
    cp.add(colorButtons[4] = new ImageButton(12, 12));
    colorButtons[4].addActionListener(this);
    cp.add(new Label(colorButtonLabels[4]));

    container.add(colorPanel);


    Container samplePanel = new TransparentPanel();
    samplePanel.setLayout(new BorderLayout());
    samplePanel.add("North", new Label("Sample Text"));
    samplePanel.add("Center", rightPanel);
    samplePanel.add("South", cp);
    container.add(samplePanel);

    // Runs last because it needs the choice boxes, all five buttons and rightPanel already built.
    setValues();
  }

  public void itemStateChanged(ItemEvent ie) {
    setChanged(true);
  	// Rebuilds the preview font from all three boxes, whichever one changed; the size items are
  	// numeric strings, so Bold with size 14 gives new Font(name, BOLD, 14).
  	rightPanel.setFont(new Font(fontName.getSelectedItem(),  fontStyleArray[fontStyle.getSelectedIndex()], Integer.parseInt(fontSize.getSelectedItem())));
  }


  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    // Marks the page changed before matching the source, so opening the palette counts as a change
    // even if no color is picked.
    setChanged(true);
    for (int i=0; i<colorButtons.length; i++) {
      if (colorButtons[i] == source) {
        // Foreground is edited against the current text background; the flag is true here and for
        // names, where the edited color is the first color argument.
        if (i == 0) {
            new ColorSelector(this, source, colorButtonLabels[0] + " Color",
                         colorButtons[0].getBackground(),
                         colorButtons[1].getBackground(), true);
        } else if (i != 1 && i != 4) {
          // Name colors, buttons 2 and 3, are edited against the IM window background from button
          // 4.
          new ColorSelector(this, source, colorButtonLabels[i] + " Color",
                          colorButtons[i].getBackground(),
                          colorButtons[4].getBackground(), true);
        } else {
          // background colors are chosen against the foreground color
          new ColorSelector(this, source, colorButtonLabels[i] + " Color",
                          colorButtons[0].getBackground(),
                          colorButtons[i].getBackground(), false);
        }
         // The buttons are distinct objects, so the first match ends the search.
         return;
       }
    }
  }

  public boolean changed() {
    return changed;
  }


  public boolean help() {
    ChoiceUI.newChoiceUI("ImWindow Help", "You can alter the appearances of the names of the sender and the receiver" +
                                          " by changing the font or colors. To change the font, simply choose a new font" +
                                          " characteristic (name, style, or size) in the choice boxes below the color" +
                                          " buttons. Clicking on any of the color button brings up a color palette from" +
                                          " which you can choose a color to apply to a text. In likewise manners, you can" +
                                          " change the visual characteristics of the message you send.");
    return true;
  }

  /**
   * Drops references and destroys the buttons when the sheet leaves its parent; afterwards the
   * fields that save and getColors read are null.
   */
  public void removeNotify() {
    removeAll();
    uibean = null;
    changeListener = null;
    rightPanel = null;
    attribute = null;
    for (int i=0; i<colorButtonLabels.length; i++) {
      if (colorButtons[i] != null) {
        colorButtons[i].destroy();
        colorButtons[i] = null;
      }
    }
    colorButtons = null;
    super.removeNotify();
  }

  public boolean save() {
    // Same bindings group that UiBean.loadImAttribute reads at startup.
    KeyBindings icbmKeyBindings = Oscar.config.getKeyBindingsOrAdd(IcbmTool.IM_KEY);

    // Updates the in-memory attribute first so that attributeChanged below hands the new values to
    // open windows.
    attribute.setSightAttribute(colorButtons[0].getBackground(),
                                colorButtons[1].getBackground(),
                                colorButtons[2].getBackground(),
                                colorButtons[3].getBackground(),
                                colorButtons[4].getBackground(),
	  			                    fontName.getSelectedItem(),
				                      fontStyleArray[fontStyle.getSelectedIndex()],
				                      Integer.parseInt(fontSize.getSelectedItem()));

    icbmKeyBindings.setValue(IcbmTool.FONT_NAME_KEY, fontName.getSelectedItem());
    // Style is stored as its item text, such as Bold Italic, which loadImAttribute matches
    // case-insensitively; Plain falls into its default branch and becomes PLAIN.
    icbmKeyBindings.setValue(IcbmTool.FONT_STYLE_KEY, fontStyle.getSelectedItem());
    icbmKeyBindings.setValue(IcbmTool.FONT_SIZE_KEY, fontSize.getSelectedItem());

    // Colors are stored as strings made by IUtil and read back with ColorSelector.getColor.
    icbmKeyBindings.setValue(IcbmTool.FONT_FG_COLOR_KEY, IUtil.getStringFromColor(colorButtons[0].getBackground()));
    icbmKeyBindings.setValue(IcbmTool.FONT_BG_COLOR_KEY, IUtil.getStringFromColor(colorButtons[1].getBackground()));
    icbmKeyBindings.setValue(IcbmTool.LOCAL_NAME_COLOR_KEY, IUtil.getStringFromColor(colorButtons[2].getBackground()));
    icbmKeyBindings.setValue(IcbmTool.REMOTE_NAME_COLOR_KEY, IUtil.getStringFromColor(colorButtons[3].getBackground()));
    icbmKeyBindings.setValue(IcbmTool.WINDOW_COLOR_KEY, IUtil.getStringFromColor(colorButtons[4].getBackground()));

    uibean.attributeChanged();


    // Resets the page's own flag once the values are written.
    setChanged(false);

    return true;

  }

  /**
   * Only a true value is forwarded, so the listener is told of edits but never cleared from here.
   */
  public void setChanged(boolean changed) {
    this.changed = changed;
    if (changed)
      changeListener.setChanged(true);
  }

  private final void setFontCharacteristics() {
    fontName.addItem("Helvetica");
    fontName.addItem("TimesRoman");
    fontName.addItem("Courier");
    fontName.addItem("Dialog");
    fontName.addItem("DialogInput");
    fontName.addItem("ZapfDingbats");
    fontName.addItem("default");


    fontStyle.addItem("Plain");
    fontStyle.addItem("Italic");
    fontStyle.addItem("Bold");
    fontStyle.addItem("Bold Italic");

    fontSize.addItem("8");
    fontSize.addItem("10");
    fontSize.addItem("12");
    fontSize.addItem("14");
    fontSize.addItem("18");
    fontSize.addItem("24");

    fontName.select(attribute.fontName);

    // Inverse of fontStyleArray: any style other than the three listed, PLAIN included, selects
    // Plain at index 0.
    if (attribute.fontStyle == Font.ITALIC) {
      fontStyle.select(1);
    } else
    if (attribute.fontStyle == Font.BOLD) {
      fontStyle.select(2);
    }
    else if (attribute.fontStyle == (Font.BOLD | Font.ITALIC)) {
      fontStyle.select(3);
    }
    else {
      fontStyle.select(0);
    }
    // UiBean keeps the size even and between 8 and 24, so 14 selects item 14; 16 or 20 also pass
    // that rule but are not among the six items.
    fontSize.select(String.valueOf(attribute.fontSize));
  }


  private final void setTextColors() {
    colorButtons[0].setBackground(attribute.textFgColor);
    colorButtons[1].setBackground(attribute.textBgColor);
    colorButtons[2].setBackground(attribute.myNameColor);
    colorButtons[3].setBackground(attribute.otherNameColor);
    colorButtons[4].setBackground(attribute.windowColor);
  }

  public void setValues() {
    setFontCharacteristics();
    setTextColors();
    // The preview font comes straight from the attribute, not from the choice boxes.
    rightPanel.setFont(new Font(attribute.fontName, attribute.fontStyle, attribute.fontSize));
    // Filling the widgets counts as loading, not editing, so the flag is reset.
    setChanged(false);
  }

  void colorChanged() {
    rightPanel.repaint();
  }

  /**
   * Returns a new array in button index order on each call, read from the buttons' current
   * backgrounds.
   */
  Color[] getColors() {
    return (new Color[] {colorButtons[0].getBackground(),
                         colorButtons[1].getBackground(),
                         colorButtons[2].getBackground(),
                         colorButtons[3].getBackground(),
                         colorButtons[4].getBackground()});
  }

  /**
   * Callback from ColorSelector. button is the one passed as the source in actionPerformed.
   * isValid is not consulted.
   */
  public void setColor (Object button, boolean isValid, Color color) {
    ((Component)button).setBackground(color);
    colorChanged();
  }
}
