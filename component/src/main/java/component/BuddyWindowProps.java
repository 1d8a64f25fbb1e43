/*
 * Builds and runs a property sheet that edits the colors and font of the buddy window, with a
 * sample text panel that previews the edits. The constructor lays out three color buttons, a
 * sample panel and three font choices, then calls setValues to load them from the core's
 * BuddyAttribute. Each edited color lives only in the background of its own button. ColorSelector
 * dialogs write back to those buttons through setColor, and choice changes restyle the sample
 * through itemStateChanged. save copies the button colors and choice selections into the attribute
 * and the config store, then notifies the core. Any edit raises the changed flag and forwards it
 * to the listener.
 */
package component;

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

import uiutil.ChangeListener;
import uiutil.ChoiceUI;
import uiutil.ColorSelector;
import uiutil.ColorSelectorListener;
import uiutil.IUtil;
import uiutil.ImageButton;
import uiutil.PropertySheet;
import uiutil.Spacer;
import uiutil.TransparentPanel;

/**
 * Change the look of the buddy window - colors, fonts and font attributes.
 * @see uiutil.PropertySheet
 */
public class BuddyWindowProps extends PropertySheet implements ActionListener, ChangeListener, ColorSelectorListener, ItemListener {
    
    
    private static final String MODULE = "BuddyWindowProps";
    private BuddyCore core;
    private ChangeListener changeListener;
    /**
     * Set by any edit and cleared by setValues and save; only the rise to true is passed on to
     * changeListener.
     */
    private boolean changed = false;
    /**
     * The three color buttons double as the color store: save, getColor and the ColorSelector
     * calls all read the chosen colors back from each button's background.
     */
    private ImageButton textFgColor;
    private ImageButton textBgColor;
    private ImageButton textDimColor;
    private Choice fontName;
    private Choice fontStyle;
    private Choice fontSize;
    private SampleTextPanelB rightPanel;
    private BuddyAttribute attribute;
    /**
     * Indexed by the fontStyle choice position, so its order must match the items added in
     * setFontCharacteristics: Plain, Italic, Bold, Bold Italic.
     */
    private int[] fontStyleArray = {Font.PLAIN,Font.ITALIC,Font.BOLD,Font.ITALIC+Font.BOLD}; 
   
    
    /**
     * The core must already hold a BuddyAttribute, since every control is filled from it. The
     * listener is not called during construction because setValues ends with setChanged(false).
     */
    public BuddyWindowProps(BuddyCore core,ChangeListener listener) {
        this.core=core;
        attribute=core.getBuddyAttribute();
        changeListener=listener;
        setLayout(new BorderLayout()); 
       
        Container mainPanel;
        // The main panel takes the centre, spacers pad the north, west and east edges, and the
        // font panel is added to the south at the end of the constructor.
        add("Center",mainPanel = new TransparentPanel());
        
        // add space around the main panel
        add("North", new Spacer());
        add("West", new Spacer());
        add("East",new Spacer());
       
        // One row with two equal cells: the color buttons on the left and the labelled sample
        // panel on the right.
        mainPanel.setLayout(new GridLayout(1,2,0,0));
             
        Container leftPanel = new TransparentPanel();
        // add component for colors
        leftPanel.setLayout(new GridLayout(6,1,0,0));
        
        // create the sample text panel
        rightPanel = new SampleTextPanelB(this);        

        leftPanel.add(new Label("Text Color:"));
        Container leftPanel2 = new TransparentPanel();
        leftPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));
        leftPanel2.add(textFgColor=new ImageButton(16,16));
        textFgColor.addActionListener(this);
        leftPanel2.add(new Label("Foreground"));
        leftPanel.add(leftPanel2);
        
        leftPanel2 = new TransparentPanel();
        leftPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));
        leftPanel2.add(textBgColor=new ImageButton(16,16));
        textBgColor.addActionListener(this);
        leftPanel2.add(new Label("Background"));
        leftPanel.add(leftPanel2);

        leftPanel2 = new TransparentPanel();
        leftPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));
        leftPanel2.add(textDimColor=new ImageButton(16,16));
        textDimColor.addActionListener(this);
        leftPanel2.add(new Label("Dimmed"));     
        leftPanel.add(leftPanel2);
     
        // add a panel for the font characteristics
        Container flowPanel = new TransparentPanel();
        flowPanel.setLayout(new BorderLayout());
        flowPanel.add("West", new Spacer());
        flowPanel.add("North",new Spacer());
        flowPanel.add("East", new Spacer());
        
        // add list for font attributes
        Container gridPanel = new TransparentPanel();
        // Three columns with a 30 pixel gap: the first row holds the headings, the second holds
        // the three choices under them, and a spacer starts the third.
        gridPanel.setLayout(new GridLayout(3,3,30,0));
        gridPanel.add(new Label("Font Name"));
        gridPanel.add(new Label("Font Style"));
        gridPanel.add(new Label("Font Size"));
        gridPanel.add(fontName=new Choice());
        fontName.addItemListener(this);       
        gridPanel.add(fontStyle=new Choice());
        fontStyle.addItemListener(this);        
        gridPanel.add(fontSize=new Choice());
        fontSize.addItemListener(this);
        gridPanel.add(new Spacer());
       
        // add panel with font attributes                         
        flowPanel.add("Center", gridPanel);
             
        // add panel with color
        mainPanel.add(leftPanel);
        // add sample panel    
        Container rightPanelParent = new TransparentPanel();
        rightPanelParent.setLayout(new BorderLayout());
        rightPanelParent.add("North",new Label("Sample Text"));
        rightPanelParent.add("Center",rightPanel);
        mainPanel.add(rightPanelParent);
                
        // add panel with font choices
        add("South", flowPanel);  
                             
        // This must run last, because it fills the choices and colors the buttons, and all of them
        // must exist by then.
        setValues();
      
    }
	
	/**
	 * Each button opens a ColorSelector with this sheet as the listener and the button itself as
	 * the source id, so the picked color returns through setColor to that same button. The dimmed
	 * selector is given the dimmed color where the other two are given the foreground.
	 */
	public void actionPerformed(ActionEvent e) {
        Object source=e.getSource();
        if(source.equals(textFgColor))
        {
            new ColorSelector(this,source,
            "Text Foreground Color",
            textFgColor.getBackground(),
            textBgColor.getBackground(),true);
           
        }  else if (source.equals(textBgColor))
        {
            new ColorSelector(this,source,
            "Text Background Color",
            textFgColor.getBackground(),
            textBgColor.getBackground(),false);
        } else if (source.equals(textDimColor))
        {
            new ColorSelector(this,source,
            "Text Dimmed Color",
            textDimColor.getBackground(),
            textBgColor.getBackground(),true);
        }
        // This runs for every action event as soon as a selector is opened, not when a color later
        // comes back through setColor.
        setChanged(true);
    }

    public boolean changed() {
        return changed; 
    }

    public boolean help() {
        ChoiceUI.newChoiceUI("BuddyWindow Help",
        "You can change the appearance of your buddy list using this setup screen. " +
            "Press on the color button to change the color of the names in the buddy list and use the choice boxes " +
            "to change the font name, style, and size. ");
        return true;
    }

    /**
     * Builds the preview font from all three choices together, whichever of them fired. For
     * example, Bold (index 2) and size index 4 give a Font.BOLD font of size 12.
     */
    public void itemStateChanged(ItemEvent e) {
       Object source = e.getSource();
       if(source.equals(fontName) || source.equals(fontStyle) || source.equals(fontSize))
       {
            rightPanel.setFont(new Font(fontName.getSelectedItem(),fontStyleArray[fontStyle.getSelectedIndex()],fontSize.getSelectedIndex()+8));
            setChanged(true);
       }
    }

    /**
     * Destroys the image buttons and drops the references before the superclass detaches the peer.
     * After this, save, setValues and setColor would find null fields.
     */
    public void removeNotify() {
        removeAll();
        core=null;
        changeListener=null;
        rightPanel=null;
        if(textFgColor!=null)
        {
            textFgColor.destroy();
            textFgColor=null;
        }
        if(textBgColor!=null)
        {
            textBgColor.destroy();
            textBgColor=null;
        }
        if(textDimColor!=null)
        {    
            textDimColor.destroy();
            textDimColor=null;
        }
        super.removeNotify();
        
    }
    
    
  /**
   * Saves text colors and font attributes to buddy attribute. Also saves
   * attributes to config module.
   */
  public boolean save() {
    // The attribute receives the numeric style and size. The config entries below store the choice
    // labels instead, so index 3 puts Font.BOLD+Font.ITALIC into the attribute but "Bold Italic"
    // into the config.
    attribute.setValues(textFgColor.getBackground(),textBgColor.getBackground(),textDimColor.getBackground(),
                       fontName.getSelectedItem(),
                       fontStyleArray[fontStyle.getSelectedIndex()],
                       fontSize.getSelectedIndex()+8);
    Oscar.config.setValue(BuddyCore.FONT_NAME_KEY, fontName.getSelectedItem());
    Oscar.config.setValue(BuddyCore.FONT_STYLE_KEY, fontStyle.getSelectedItem());
    Oscar.config.setValue(BuddyCore.FONT_SIZE_KEY, fontSize.getSelectedItem());
    Oscar.config.setValue(BuddyCore.TEXT_FGCOLOR_KEY,IUtil.getStringFromColor(textFgColor.getBackground())); 
    Oscar.config.setValue(BuddyCore.TEXT_BGCOLOR_KEY,IUtil.getStringFromColor(textBgColor.getBackground()));
    Oscar.config.setValue(BuddyCore.TEXT_DIMCOLOR_KEY,
                          IUtil.getStringFromColor(textDimColor.getBackground()));        
    // The core is told only after both the attribute and the config hold the new values.
    // setChanged(false) then clears the flag without calling the listener.
    core.attributeChanged();
    setChanged(false);
    return true;
  }
  
  /**
   * Only a true value reaches changeListener, so the listener must be non-null whenever an edit
   * happens.
   */
  public void setChanged(boolean changed) {
        this.changed=changed;
        if(changed)
            changeListener.setChanged(true);
    }
    
  /* fill the font name, style and size choices and select
   * the current attribute values
   */
  private final void setFontCharacteristics() {
        // Items are appended to whatever each choice already holds; the list of font names is
        // fixed here rather than queried from the system.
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
        
        
        // Adds 17 sizes from 8 to 24, so a choice index is always the size minus 8, which
        // itemStateChanged and save rely on. For example, index 4 is "12".
        for(int i=8; i<=24; i++) fontSize.addItem(String.valueOf(i));
            
        // select values 
        fontName.select(attribute.fontName);
        // Maps the attribute's style back to the choice position that fontStyleArray uses; any
        // style value outside the three checked falls back to Plain.
        if (attribute.fontStyle == Font.ITALIC) fontStyle.select(1);
        else if  (attribute.fontStyle == Font.BOLD) fontStyle.select(2);
        else if  (attribute.fontStyle == Font.BOLD+Font.ITALIC) fontStyle.select(3);
        else fontStyle.select(0);
            
        // Selects by label, so an attribute size of 12 selects the item "12".
        fontSize.select(String.valueOf(attribute.fontSize));
      
  }
  
  /**
   * Calls setFontCharacteristics, sets colors and the sample font
   */
  public void setValues() {
        setFontCharacteristics(); 
        textFgColor.setBackground(attribute.textFgColor);
        textBgColor.setBackground(attribute.textBgColor);
        textDimColor.setBackground(attribute.textDimColor);
        // The preview starts from the attribute's own font rather than from a font rebuilt out of
        // the choices.
        rightPanel.setFont(attribute.getFont());
        setChanged(false);
    }
	
	/**
	 * Repaints the sample panel so that it redraws with the button colors just set.
	 */
	void colorChanged() {
		rightPanel.repaint();
	}


  /**
   *
   * @return Color representing foreground and background text color
   */
  Color[] getColor() {
    Color[] color = new Color[2];  
    color[0]=textFgColor.getBackground(); 
    color[1]=textBgColor.getBackground();
    return color;         
  }
  
  /**
   * fgOrBg is ignored. sourceId is the button that was handed to ColorSelector, so the color
   * always lands on the button that opened the dialog.
   */
  public void setColor(Object sourceId,boolean fgOrBg,Color color) {
      Component source = (Component)sourceId;
      source.setBackground(color);
      colorChanged();
  }


}
