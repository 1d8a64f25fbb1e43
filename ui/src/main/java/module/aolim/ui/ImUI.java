package module.aolim.ui;

import component.SLCommandHandler;
import component.Tool;
import component.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import main.Oscar;

import tool.RateEvent;
import tool.RateListener;

import uiutil.AolRtfArea;
import uiutil.AolRtfListener;
import uiutil.ColorSelector;
import uiutil.ColorSelectorListener;
import uiutil.ErrorMgr;
import uiutil.IUtil;
import uiutil.ImageButton;
import uiutil.ImagePanel;
import uiutil.LedBar;
import uiutil.OFrame;
import uiutil.SuperLayout;
import uiutil.TransparentPanel;

import util.Log;

/**
 * The client-side user interface for an interactive im.
 */

public class ImUI extends OFrame
                       implements AolRtfListener, ColorSelectorListener,
                       			  RateListener, ActionListener
{
	private static String MODULE = "ImUI";

	protected static final int START = 0;
	protected static final int INITIATE = 1;
	protected static final int RECEIVE = 2;
	protected static final int INTERACTIVE = 3;
	
	public static final int OUTGOING = -1;
	public static final int SYSTEM = 0;
	public static final int INCOMMING = 1;
	
	private UiBean uibean;      // pointer back to UI bean
	private TextField nicknameField; // Field for next entering nickname for outgoing IM
	private String nickname;    // Nickname of correspondent
	private AolRtfArea inputArea; // Input window
	private AolRtfArea dialogArea; // Display window
	private ImagePanel mainPanel; // Main panel for all content
	private TransparentPanel center;
	private TransparentPanel upper;
	private ImagePanel lower;
	private Component sendButton;          // Send button
	private Component cancelButton;      // Cancel button
	private Component locateButton;  // Locate button	
	private Component foregroundButton; // Foreground button
	private Component backgroundButton; // Background button
	private Component smallerButton;  // Smaller button
	private Component normalButton;  // Normal button
	private Component largerButton;  // Larger button
	private ImageButton boldButton;  // Bold button
	private ImageButton italicsButton;  // Italic button
	private ImageButton underlineButton; // Underline button
	private SuperLayout sl; // Layout
	private Component zapButton; // Zap button
	private ZapUI zapUI; // Zap user interface 
	private LedBar rateIndicator = new LedBar(); // RateBar
	private Image tile;          
	private int mode;
	private boolean disabled = false;
	private int height;
	private ImAttribute attribute; // user configuration for color, font, etc.
	private String localNameColor;
	private String remoteNameColor;
	private int htmlSize = 1;
	
	DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT); 

	//--------------------------------------------------------------------------------
	/**
	 * Creates a Im interactive session UI.  No actual
	 * "layout" occurs until initiate or receive methods are invoked.
	 *
	 * @param ib  interface to the bean that is the "controller" for this UI.
	 */
	public ImUI(UiBean ib)
	{
		super();
		setBackground(Oscar.backgroundColor);
		uibean = ib;
		mode = START;
		setTitle("IM");
		setLayout(new BorderLayout());
		add("Center",mainPanel = new ImagePanel());
		mainPanel.setLayout(new BorderLayout());			
		attribute = ib.getImAttribute();
	    effectAttributeChange();
		timeFormat.setTimeZone(TimeZone.getDefault());
	}

	//--------------------------------------------------------------------------------
	//                                                overrides method in Component
	/**
	 * Enable/disable the UI.  Maintain a disabled flag to track this
	 * for cursor notation.
	 *
	 * @param enb  If true, enable the UI.
	 */
	public void setEnabled(boolean enb)
	{
		disabled = !enb;
		if (sendButton != null)
		{
			sendButton.setEnabled(enb);
		}
		if (zapButton != null)
		{
		    zapButton.setEnabled(enb);
		}
		
		if (zapUI != null)
		{
		    zapUI.setEnabled(enb);
		}

		if (locateButton != null)
		{
			locateButton.setEnabled(enb);
		}

		if (disabled)
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		else
		{
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Sets attribute for ui
	 * @param attr the new im attribute
	 */
	public void setImAttribute(ImAttribute attr)
	{
		attribute = attr;
		effectAttributeChange();
	}	
	
	//--------------------------------------------------------------------------------
	/**
	 * Handles user initiated action events.
	 *
	 * @param ev The event.
	 */
	public void actionPerformed(ActionEvent ev)
	{         
		Object source = ev.getSource();
		
		if (source == zapButton)
		{
			zapButtonAction();
		}
		else if (source == sendButton)
		{
			sendButtonAction();
		}
		else if (source == cancelButton)
		{
			dispose();
		}
		else if (source == locateButton)
		{
			locateButtonAction();
		}
		else if (source == nicknameField)
		{
			// Move focus to data entry component when nickname is entered
			nicknameField.transferFocus();
		}
		else if (source == foregroundButton)
		{
			new ColorSelector(this, "Set the forground color",
								  Color.black, Color.white, true);
		}
		else if (source == backgroundButton)
		{
			new ColorSelector(this, "Set the background color",
								  Color.black, Color.white, false);
		}
		else if (source == smallerButton)
		{
			inputArea.shrinkFont();
		}
		else if (source == normalButton)
		{
			inputArea.resetFontSize();
		}
		else if (source == largerButton)
		{
			inputArea.enlargeFont();
		}
		else if (source == boldButton)
		{
			if (boldButton.isDown())
			{
				inputArea.setStyle('b',true);
			}
			else
			{
				inputArea.setStyle('b',false);
			}
		}
		else if (source == italicsButton)
		{
			if (italicsButton.isDown())
			{
				inputArea.setStyle('i',true);
			}
			else
			{
				inputArea.setStyle('i',false);
			}
		}
		else if (source == underlineButton)
		{
			if (underlineButton.isDown())
			{
				inputArea.setStyle('u',true);
			}
			else
			{
				inputArea.setStyle('u',false);
			}
		}
	}
		
	/**
	 * Effects any attribute changes affecting the local ui
	 */
	private final void effectAttributeChange()
	{
		localNameColor = IUtil.getStringFromColor(attribute.myNameColor);
		remoteNameColor = IUtil.getStringFromColor(attribute.otherNameColor);  
      
      	// base on font size attribute attempt to create relatively sized
      	// html font sizes.
      	if (attribute.fontSize < 14)
      	{
      		htmlSize = attribute.fontSize/8 + (attribute.fontSize%8)/2;
      	}
      	else if (attribute.fontSize >=14 && attribute.fontSize < 20)
      	{
      		htmlSize = 4;
      	}
      	else
      	{
      		htmlSize = 5;
      	}
      	alterAolRtfAreas();
	}      
   
	/**
	 * Alters aolRtfAreas based on attribute changes
	 */
	private final void alterAolRtfAreas()
	{
	   if (dialogArea != null)
	   {		
			dialogArea.setWindowColor(attribute.windowColor);
	   }
		
	   AolRtfArea.setDefaultFont(attribute.fontName,attribute.fontSize);
	   AolRtfArea.setDefaultColor(attribute.textFgColor,attribute.textBgColor);
		
	   if (inputArea != null)
	   {
			inputArea.setWindowColor(attribute.windowColor);
			if (attribute.fontStyle == Font.BOLD)
			{
				inputArea.setStyle('b',true);
			}
			else if (attribute.fontStyle == Font.ITALIC)
			{
				inputArea.setStyle('i',true);
			}
			else if (attribute.fontStyle == (Font.BOLD | Font.ITALIC))
			{
				inputArea.setStyle('b',true);
				inputArea.setStyle('i',true);
			}
			else
			{
				inputArea.setStyle('b',false);
				inputArea.setStyle('i',false);
			}
		}
	}	
		
   //--------------------------------------------------------------------------------
/**
   * Adds a message to the next "line" of text to display.
   *
   * @param nickname The nickname of the correspondent.
   * @param message The message.
   * @param messageType OUTGOING, SYSTEM or INCOMMING.
   */
    
	public void addMessage(String nickname, String message, int messageType)
	{ 
		String openTag = "";
		String closeTag = "";	
		
		String nameColor = "#0000FF";
		if (messageType == INCOMMING)
		{
			if (attribute.playReceiveSound)
		    {
	    		// Play sound
			    IUtil.playSound(uibean, "Receive");
		    }
			nameColor = remoteNameColor;
		}
		else if (messageType == OUTGOING)
		{
			if (attribute.playSendSound)
		    {
	    		// Play sound
			    IUtil.playSound(uibean, "Send");
		    }
		    nameColor = localNameColor;
		}    
		else if (messageType == SYSTEM)
		{
			if (attribute.playReceiveSound)
		    {
	    		// Play sound
			    IUtil.playSound(uibean, "Receive");
		    }  		
			nameColor = "#00FF00";
		}    

	
		String timeStamp = "";
		if (attribute.viewTimeStamps)
		{
			StringBuffer sb = new StringBuffer(" (");
			sb.append(timeFormat.format(new Date()));
			sb.append(")");
			timeStamp = sb.toString();	
		}  		
		if (attribute.fontStyle == Font.BOLD)
		{
			// Bold
			openTag = "<B>";
			closeTag = "</B>";
		}
		else if (attribute.fontStyle == Font.ITALIC)
		{
			// Italics
			openTag = "<I>";
			closeTag = "</I>";
		}
		else if (attribute.fontStyle == (Font.BOLD | Font.ITALIC))
		{
			// Bold and Italics
			openTag = "<B><I>";
			closeTag = "</I></B>";
		}
		
		StringBuffer sb = new StringBuffer("<FONT COLOR=\"");
	    sb.append(nameColor);	
	    sb.append("\" SIZE=");
	    sb.append(htmlSize);
		sb.append(">");
	    sb.append(openTag);
		sb.append(nickname);
		sb.append(timeStamp);
		sb.append(closeTag);
		
		sb.append(":   ");
		sb.append("</FONT>");
		sb.append(message);
		sb.append("<BR>");
		dialogArea.appendHTML(sb.toString());
	}

	/**
	 * Place bold italics or underline tags in the html if there are no tags
	 * already present.
	 * HTML string components will always be the sum of the plain text string
	 * plus the tags so it is not necessary to map the plain text position to
	 * the html text position, since they are the same
	 *
	 * @param html The html string which potentionally contains tags
	 * @param plain The user inputted string which must match tagged string (html)
	 * @param open The open tag will be inserted before plain string found in html
	 * @param close The close tag will be inserted after plain string found in html
	 * @return The html string with or without tags inserted dependinging test
	 */   
	private String bedeck(String html, String plain, String open, String close)
	{  
		if (plain == null)
		{
			return html;
		}
		
		if (html.indexOf("<B>") >= 0 ||
			html.indexOf("<I>") >= 0 ||
			html.indexOf("<U>") >= 0)
		{
			return html;					
		}	
		
		String openTag = "";
		int index0;
		
		if ((index0 = html.indexOf(plain))>=0)
		{
			int index1 = index0 + plain.length();
			StringBuffer result = new StringBuffer(html.substring(0,index0));
			result.append(open);
			result.append(plain);
			result.append(close);
			result.append(html.substring(index1,html.length()));				
			return result.toString();
		}		
		return html;
	}		
	
   /**
	 * Identifies add AWT components with action button functionality.
	 */
	public void getControlButtons()
	{
		foregroundButton = sl.getLayoutComponent("Fg");
		SLCommandHandler.addActionListener(foregroundButton, this);
		backgroundButton = sl.getLayoutComponent("Bg");
		SLCommandHandler.addActionListener(backgroundButton, this);	
		smallerButton = sl.getLayoutComponent("Small");
		SLCommandHandler.addActionListener(smallerButton, this);
		normalButton = sl.getLayoutComponent("Normal");
		SLCommandHandler.addActionListener(normalButton, this);
		largerButton = sl.getLayoutComponent("Big");
		SLCommandHandler.addActionListener(largerButton, this);		
	
		boldButton = (ImageButton)sl.getLayoutComponent("Bold");
		boldButton.setFocusTraversable(false);
		boldButton.addActionListener(this);
		boldButton.setSticky(true);
		italicsButton = (ImageButton)sl.getLayoutComponent("Italic");
		italicsButton.setFocusTraversable(false);
		italicsButton.addActionListener(this);
		italicsButton.setSticky(true);
		underlineButton = (ImageButton)sl.getLayoutComponent("Under");
		underlineButton.setFocusTraversable(false);
		underlineButton.addActionListener(this);
		underlineButton.setSticky(true);
	}	
		 
  
   //--------------------------------------------------------------------------------
   /**
    * Dispose of this Frame.
    */
	public void dispose()
	{
		// hide the frame
		setVisible(false);

		if (mode == INITIATE)
		{
			uibean.removeUI(this, UiBean.INITIATE);
		}
		else
		{
			uibean.removeUI(this, UiBean.INTERACTIVE);  
		}

		super.dispose();
	}
		
	//--------------------------------------------------------------------------------
	public String getNickname()
	{
		return nickname;
	}
   
   //--------------------------------------------------------------------------------
   /**
    * Layout the initial im window, waiting for the user to type a screen name
	 * and message.
    */
   public void initiate(String name)
   {
		if (mode == START)
		{		
			// Set and extract layout
			sl = new SuperLayout(mainPanel, uibean);
			mainPanel.setLayout(sl);
					
			// Create nickname field
			nickname = name;
			if (name == null)
			{
				name = "";
			}
			mainPanel.add("Nickname", nicknameField = new TextField(name, 16));
			nicknameField.addActionListener(this);			
			mainPanel.add("InputArea", inputArea = 
			  new AolRtfArea("InputArea", this, true, true, 10, 
			  (attribute.enterKeyInserts)? 2 : 0));
			inputArea.setWindowColor(attribute.windowColor);
			mainPanel.add("RateBar", rateIndicator);
			rateIndicator.setSize(170,22); // Workaround: size the rate bar explicitly
			sl.loadLayout("initiate.lay");	
			
			// Add action listeners for buttons
			locateButton = sl.getLayoutComponent("Info");
			SLCommandHandler.addActionListener(locateButton, this);
			sendButton = sl.getLayoutComponent("Send");
			SLCommandHandler.addActionListener(sendButton, this);  
			cancelButton = sl.getLayoutComponent("Cancel");
			SLCommandHandler.addActionListener(cancelButton, this);  
			getControlButtons();
				 
			mode = INITIATE;
			pack();
		}
		
		setVisible(true);
		
		// Move focus to data entry component only after frame becomes visible
		if (nicknameField != null && name != null && name.length() > 0)
		{
			nicknameField.transferFocus();
		}		
	}


	//--------------------------------------------------------------------------------
	private void locateButtonAction()
	{
		// Give warning if the locate tool is not active        
		Tool tool = Tools.getTool("tool.locate");
		if(tool == null)
		{
			ErrorMgr.warn(MODULE, "The Info service is currently unavailable.");
			return;
		}
    	
		Vector nicknames = new Vector();
		String newNickname = Oscar.makeValidNickname((nicknameField == null ? "" : nicknameField.getText()));
		if (newNickname == null || newNickname.length() < 1)
		{
			newNickname = nickname;
		}	
		
		if (newNickname != null && !newNickname.equals(""))
		{			
			nicknames.addElement(newNickname);
			tool.initiate(nicknames, null);
		}
		else
		{
			ErrorMgr.warn("icbm", "Please enter a valid nickname.");	
		}
	}
     
	//------------------------------------------------------------------------------
	/**
	 * Returns the prefered size of the window.
	 */
	public Dimension getPreferredSize()
	{
		if (mode == INITIATE)
		{
			return new Dimension(300, 200);
		}
		else if (mode == RECEIVE) 
		{
		    return new Dimension(300, 200);
		}
		else
		{
			return new Dimension(300, 300);
		}
	}

   //--------------------------------------------------------------------------------
   /**
    * Lay out this screen for a new received window.
    *
    * @param name The nickname of the correspondent.
    * @param message The message.
    */
   private void makeReceiveWindow(String name, String message)
   {
		setTitle("IM From: " + name);		
			
		// Set and extract layout
		sl = new SuperLayout(mainPanel, uibean);
		mainPanel.setLayout(sl);
		
		// Remember correspondent and create display area
		nickname = name;
		dialogArea = new AolRtfArea("DialogArea", null, true, false, -1, 0); 
		dialogArea.setWindowColor(attribute.windowColor);
		mainPanel.add("DisplayArea", dialogArea);   
		      
        addMessage(name, message, INCOMMING);
		
		mainPanel.add("RateBar", rateIndicator);
		rateIndicator.setSize(170,22); // Workaround: size the rate bar explicitly			
		sl.loadLayout("receive.lay");		
		
		// Add action listeners for buttons
		sendButton = sl.getLayoutComponent("Respond");
		SLCommandHandler.addActionListener(sendButton, this);  
		cancelButton = sl.getLayoutComponent("Cancel");
		SLCommandHandler.addActionListener(cancelButton, this);  
		locateButton = sl.getLayoutComponent("Info");
		SLCommandHandler.addActionListener(locateButton, this);  
		zapButton = sl.getLayoutComponent("Zap");
		SLCommandHandler.addActionListener(zapButton, this);  				
		
		// And layout the components
        mode = RECEIVE;
		pack();
		height = getSize().height;
   }

   //--------------------------------------------------------------------------------
   /**
    * Lay out this screen for a new interaction window.
    *
    */
   private void makeInteractiveWindow()
   {
	   int fullHeight = getSize().height;
	   
	   // hide the respond button; the interactive layout supplies its own send button
	   if (sendButton != null)
	   {
	   	sendButton.setVisible(false); 
	   } 
	   inputArea = new AolRtfArea("InputArea", this, true, true, 10, 
			  (attribute.enterKeyInserts)? 2 : 0);
       inputArea.setWindowColor(attribute.windowColor);
	   mainPanel.add("InputArea", inputArea);
		// And layout the components
		sl.loadLayout("interactive.lay");		
		
		// Add action listeners for buttons
		sendButton = sl.getLayoutComponent("Send");
		SLCommandHandler.addActionListener(sendButton, this);  
		getControlButtons();
			 
		mode = INTERACTIVE;
		// Only repack if the window has not been enlarged since the receive layout
		if (fullHeight <= height)
		{
			pack();		
		}
		else
		{
			invalidate();
			validate();
		}	
   }
   
   //--------------------------------------------------------------------------------
   /**
    * Post an incoming message to be displayed to the client. If called from the
	* "start" state of the UI, create the receive frame.  If called from the
	* "receive" or "interactive" state, display the message in the text window.
    *
    * @param nickname The nickname of the correspondent.
    * @param message The message.
	* @param messageType OUTGOING, SYSTEM or INCOMMING.
    */

   public void receive(String nickname, String message, int messageType)
   {
		if (mode == START)
		{
			// Create the starting window
			    
  	        makeReceiveWindow(nickname, message);
  		    
  		    // Open starting window
		    setVisible(true);   
		}
		else if (mode == RECEIVE || mode == INTERACTIVE)
		{		    
			addMessage(nickname, message, messageType);
		}
		else
		{
			// Error
			ErrorMgr.diag(MODULE, Log.NOTICE,
						  "Invalid mode " + mode + " during receive.");
		}

   }
   
	//------------------------------------------------------------------------------
	/// called by send button 
	private void sendButtonAction()
	{
		String openTag = "";
		String closeTag = "";
		if (attribute.fontStyle == Font.BOLD)
		{
			// Bold
			openTag = "<B>";
			closeTag = "</B>";
		}
		else if (attribute.fontStyle == Font.ITALIC)
		{
			// Italics
			openTag = "<I>";
			closeTag = "</I>";
		}
		else if (attribute.fontStyle == (Font.BOLD | Font.ITALIC))
		{
			// Bold and Italics
			openTag = "<B><I>";
			closeTag = "</I></B>";
		}
		
		switch (mode)
		{
			case INITIATE:
				// Send initial message
				if (inputArea.isEmpty())
				{
					ErrorMgr.warn("icbm", "Please enter a message to send.");
					return;
				}
				String firstHtml = inputArea.getTextAsHTML();
				String firstPlain = inputArea.getText();

				String recipient = Oscar.makeValidNickname(nicknameField.getText());
				if (recipient == null || recipient.equals(""))
				{
					ErrorMgr.warn("icbm", "Please enter a valid nickname.");	
					return;
				}

                		if (attribute.playSendSound)
                		{
                			IUtil.playSound(uibean, "Send");
                		}
				String htmlMessage = bedeck(firstHtml, firstPlain, openTag, closeTag);				
				uibean.sendMessage(recipient, htmlMessage);	
				dispose();
				break;
			case RECEIVE:
				// Need to go to interactive mode
				makeInteractiveWindow();
				break;
			case INTERACTIVE:
				// Send subsequent message
				if (inputArea.isEmpty())
				{
					ErrorMgr.warn("icbm", "Please enter a message to send.");
					return;
				}
				String secondHtml = inputArea.getTextAsHTML();
				String secondPlain = inputArea.getText();
				inputArea.setHTML("");

                		String htmlMsg = bedeck(secondHtml, secondPlain, 
                     		                openTag, closeTag);		                   
				uibean.sendMessage(nickname, htmlMsg);
				break;
			default:
				ErrorMgr.diag(MODULE, Log.NOTICE, "Unknown mode " + mode);
				break;
		}
	}
	
	//------------------------------------------------------------------------------
	/// called when Enter key pressed
	public void sendKeyPressed()
	{
	   if (discardingKeyEvents)
	   {
		  return;	
	   }
	   sendButtonAction();
	}

 	//------------------------------------------------------------------------------
	public void setColor(Object source, boolean isText, Color color)
	{
		if (inputArea != null)
		{
			if (isText)
			{
				inputArea.setFG(color);
			}
			else
			{
				inputArea.setBG(color);
			}
		}
	}  
		
	//------------------------------------------------------------------------------
	public void styleUpdate()
	{
		if (inputArea.selectionIsInStyle('u'))
		{
			underlineButton.setPushed();
		}
		else
		{
			underlineButton.setNormal();
		}

		if (inputArea.selectionIsInStyle('i'))
		{
			italicsButton.setPushed();
		}
		else
		{
			italicsButton.setNormal();
		}

		if (inputArea.selectionIsInStyle('b'))
		{
			boldButton.setPushed();
		}
		else
		{
			boldButton.setNormal();
		}
	}
	
	//------------------------------------------------------------------------------
	/**
	 * Updates the rate indicator
	 */
	public void setRate(RateEvent event)
	{
		if (rateIndicator != null)
		{
			if (event.isLimited())
			{
				// Limited onto limit, clear or max
				rateIndicator.setLimits(event.getDisconnect(), event.getLimit(),
								        event.getClear(), event.getMaxAve());
			}
			else
			{
				// Unlimited onto limit, alert or max
				rateIndicator.setLimits(event.getDisconnect(), event.getLimit(),
					                    event.getAlert(), event.getMaxAve());
			}
			
			rateIndicator.setValue(event.getRate());
		}
	}
   
   	//------------------------------------------------------------------------------
   	public void zapRemove()
   	{
   	    zapUI = null;
   	}
	
	//------------------------------------------------------------------------------
	/**
	 * Invokes Zap dialog
	 */
	public void zapButtonAction()
	{
		if (zapUI == null)
		{
			zapUI = new ZapUI(uibean, this, nickname);	
		}  
		else
		{
			zapUI.toFront();	
		}  
	}
}
