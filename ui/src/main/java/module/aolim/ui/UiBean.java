/*
 * Acts as the IM user-interface module. At construction it loads one ImAttribute from the IM key
 * bindings and listens on the system bus for tool status; after initiate it also listens on the
 * named channel bus for IM events. Open ImUI windows live in a table keyed by the normalized
 * nickname plus the INITIATE or INTERACTIVE suffix; message and initiate events find or create a
 * window there, and removeUI deletes one. It also supplies the two IM settings pages and reapplies
 * the attribute to every window after ImWindowProps saves. initiate must run before removeUI or
 * sendMessage(String, String), since eventBus stays null until then.
 */
package module.aolim.ui;

import component.FolderInfo;
import component.SetupUI;

import java.awt.Font;
import java.util.Enumeration;
import java.util.Hashtable;

import main.Nickname;
import main.Oscar;

import tool.BlockEvent;
import tool.EvilEvent;
import tool.ToolStatusEvent;
import tool.ToolStatusListener;
import tool.icbm.AolImEvent;
import tool.icbm.AolImListener;
import tool.icbm.IcbmChannel;
import tool.icbm.IcbmEvent;
import tool.icbm.IcbmRateEvent;
import tool.icbm.IcbmSubModule;
import tool.icbm.IcbmTool;

import uiutil.ColorSelector;
import uiutil.PropertySheet;
import uiutil.UIPack;

import util.EventBus;
import util.JUtil;
import util.KeyBindings;

public class UiBean implements IcbmSubModule, AolImListener, UIPack, ToolStatusListener {

  private static final String MODULE = "ImUiBean";

  private static final String MODULE_NAME = "aolim.ui";
  private static final String[] UIPACK_NAMES = {MODULE_NAME, "icbm.aolim", "tool.icbm"};
  private static final String DISPLAY_NAME = "AOL IM UI";

  /**
   * A window's key is the normalized nickname followed by one of these values, so each nickname
   * has at most one window of each kind.
   */
  public static String INITIATE = "INITATE";
  public static String INTERACTIVE = "INTERACTIVE";

  private Hashtable uis = new Hashtable();

  private ImAttribute icbmAttribute;

	EventBus eventBus;
	EventBus systemBus;

  /**
   * Attributes are loaded before any window can exist, so every ImUI receives the same loaded
   * object.
   */
  public UiBean() {
    loadImAttribute();
    systemBus = EventBus.joinBus(EventBus.SYSTEM_BUS);
    systemBus.addListenerFor(this, ToolStatusEvent.class);
  }

  public void initiate(IcbmChannel channel, String eventBusName) {
    eventBus = EventBus.joinBus(eventBusName);
    eventBus.addListenerFor(this, AolImEvent.class);
  }

  /**
   * The key must be rebuilt exactly as at creation, from the normalized nickname and the same
   * action suffix.
   */
  void removeUI(ImUI ui, String action) {
     uis.remove(Nickname.normalize(ui.getNickname()) + action);

    systemBus.removeListenerFor(ui, IcbmRateEvent.class);

    eventBus.removeListenerFor(ui, AolImEvent.class);
  }

  ImAttribute getImAttribute() {
    return icbmAttribute;
  }

  /**
   * Keys that are absent leave the ImAttribute's initial field values in place.
   */
  private final void loadImAttribute() {
    int fs;

    KeyBindings icbmKeyBindings = Oscar.config.getKeyBindingsOrAdd(IcbmTool.IM_KEY);
    icbmAttribute = new ImAttribute();
    String fName = icbmKeyBindings.getValue(IcbmTool.FONT_NAME_KEY);

    if (fName != null) {
      icbmAttribute.fontName = fName;
    }

    String fStyle = icbmKeyBindings.getValue(IcbmTool.FONT_STYLE_KEY);

    if (fStyle != null) {
      // Matches the item texts ImWindowProps saves; any other non-null text, such as Plain, gives
      // PLAIN.
      if (fStyle.equalsIgnoreCase("bold")) {
        icbmAttribute.fontStyle = Font.BOLD;
      }
      else
      if (fStyle.equalsIgnoreCase("italic")) {
        icbmAttribute.fontStyle = Font.ITALIC;
      }
      else
      if (fStyle.equalsIgnoreCase("bold italic")) {
        icbmAttribute.fontStyle = Font.BOLD | Font.ITALIC;
      } else {
        icbmAttribute.fontStyle = Font.PLAIN;
      }
    }

    String fSize = icbmKeyBindings.getValue(IcbmTool.FONT_SIZE_KEY);
    if (fSize != null) {
      // A non-numeric stored size throws NumberFormatException here.
      fs = Integer.parseInt(fSize);
    } else {
      fs = 0;
    }

		// Missing or out-of-range sizes fall back to 12: an absent key gives 0, then 12, and a
		// stored 30 also gives 12.
		if (fs < 8 || fs > 24)
			fs = 12;

    // Rounds down to an even size: 13 becomes 12 and 9 becomes 8, while 24 stays 24.
    icbmAttribute.fontSize = ((fs/2)*2);

    String fgColor = icbmKeyBindings.getValue(IcbmTool.FONT_FG_COLOR_KEY);

    if (fgColor != null) {
			icbmAttribute.textFgColor = ColorSelector.getColor(fgColor);
    }
    
    String bgColor = icbmKeyBindings.getValue(IcbmTool.FONT_BG_COLOR_KEY);

    if (bgColor != null) {
			icbmAttribute.textBgColor = ColorSelector.getColor(bgColor);
    }


    String myColor = icbmKeyBindings.getValue(IcbmTool.LOCAL_NAME_COLOR_KEY);

    if (myColor != null) {
			icbmAttribute.myNameColor = ColorSelector.getColor(myColor);
    }

    String otherColor = icbmKeyBindings.getValue(IcbmTool.REMOTE_NAME_COLOR_KEY);

    if (otherColor != null) {
			icbmAttribute.otherNameColor = ColorSelector.getColor(otherColor);
    }

    String winColor = icbmKeyBindings.getValue(IcbmTool.WINDOW_COLOR_KEY);

    if (winColor != null) {
			icbmAttribute.windowColor = ColorSelector.getColor(winColor);
    }


    String sendS = icbmKeyBindings.getValue(IcbmTool.SEND_SOUND_KEY);
    if (sendS != null) {
			// Sound, timestamp and enter-key flags are overwritten only when their key exists.
			icbmAttribute.playSendSound = JUtil.isTrue(sendS);
    }

    String recS = icbmKeyBindings.getValue(IcbmTool.RECEIVE_SOUND_KEY);
    if (recS != null) {
			icbmAttribute.playReceiveSound = JUtil.isTrue(recS);
    }

    String ringS = icbmKeyBindings.getValue(IcbmTool.RING_SOUND_KEY);
    if (ringS != null) {
			icbmAttribute.playRingSound = JUtil.isTrue(ringS);
    }


    String timeStamp = icbmKeyBindings.getValue(IcbmTool.TIMESTAMP_KEY);
    if (timeStamp != null) {
			icbmAttribute.viewTimeStamps = JUtil.isTrue(timeStamp);
    }

    String enterKey = icbmKeyBindings.getValue(IcbmTool.ENTER_KEY);
    if (enterKey != null) {
			icbmAttribute.enterKeyInserts = JUtil.isTrue(enterKey);
    }

  }

  /**
   * Each open window gets the same attribute object, so values saved into it reach all of them.
   */
  void attributeChanged() {
		for (Enumeration e = uis.keys(); e.hasMoreElements(); ) {
		  ((ImUI)uis.get(e.nextElement())).setImAttribute(icbmAttribute);
  	}
  }

  void sendEvil(String nickname, boolean anonymous) {
    systemBus.postEvent(new EvilEvent(this, 1110, new Nickname(nickname), anonymous));
  }

  void block(String nickname) {
    systemBus.postEvent(new BlockEvent(this, 1120, new Nickname(nickname)));
  }

  /**
   * Folder ids 0 and 1 set here are the ids getPropertySheet switches on.
   */
  public FolderInfo[] configure(SetupUI setupui) {
    FolderInfo[] foldersInfo = new FolderInfo[3];
    foldersInfo[0] = new FolderInfo(this, 0, "IM", "Visual");
    foldersInfo[1] = new FolderInfo(this, 1, "IM", "General");

    return foldersInfo;
  }

  public PropertySheet getPropertySheet(FolderInfo foldersInfo, SetupUI setupui) {
    switch (foldersInfo.getFolderId()) {
      case 0: {
        // setupui doubles as the ChangeListener that the page notifies of edits.
        return new ImWindowProps(this, setupui);
      }
      case 1: {
        return new ImProps(this, setupui);
      }
    }
		// Any other folder id yields no page.
		return null;
  }

  public String getModuleName() { return MODULE_NAME; }

  public String getDisplayName() { return DISPLAY_NAME; }

  public String[] getUIPackNames() { return UIPACK_NAMES; }

  public void receiveMessage(AolImEvent e) {
    // Incoming messages use only the INTERACTIVE window. One is created and subscribed to rate
    // events if absent. The direction argument INCOMMING marks a received message.
    ImUI ui = (ImUI)uis.get(e.getNickname().normalize() + INTERACTIVE);
    if (ui == null) {
      ui = new ImUI(this);
      systemBus.addListenerFor(ui, IcbmRateEvent.class);
      uis.put(e.getNickname().normalize() + INTERACTIVE, ui);
    }
    ui.receive(e.getNickname().nickname, e.getMessage(), ImUI.INCOMMING);
  }

  public void sendMessage(AolImEvent e) {
  	// Outgoing text is echoed only into an existing window, with OUTGOING marking it as sent.
  	ImUI ui = (ImUI)uis.get(e.getNickname().normalize() + INTERACTIVE);
  	if (ui != null)
      ui.receive(Oscar.nickname, e.getMessage(), ImUI.OUTGOING);
  }

  public void sendMessage(String nickname, String msg) {
     // Posts on the channel bus joined in initiate, so initiate must have run first.
     eventBus.postEvent(new AolImEvent(this, IcbmEvent.SEND_EVENT, 1, new Nickname(nickname), msg));
  }


  /**
   * Prefers an existing INITIATE window, then the INTERACTIVE one. A new window is stored under
   * INITIATE, which receiveMessage never looks up, so a later incoming message creates a separate
   * INTERACTIVE window.
   */
  public void initiateMessage(AolImEvent e) {
    ImUI ui = (ImUI)uis.get(e.getNickname().normalize() + INITIATE);
    if (ui == null) {
      ui = (ImUI)uis.get(e.getNickname().normalize() + INTERACTIVE);
    }
    if (ui == null) {
      ui = new ImUI(this);
      systemBus.addListenerFor(ui, IcbmRateEvent.class);
      uis.put(e.getNickname().normalize() + INITIATE, ui);
    }
    ui.initiate(e.getNickname().nickname);
  }

  public void payloadError(AolImEvent e) { } 

  public void channelError(AolImEvent e) { }

  public void connect(ToolStatusEvent e) { }
  public void disconnect(ToolStatusEvent e) { }

  public void enableUI(ToolStatusEvent e) {
    // Only status events from the tool named ICBM enable or disable the windows; disableUI applies
    // the same filter.
    if (!e.getToolName().equals("ICBM"))
      return;
    for (Enumeration en = uis.keys(); en.hasMoreElements(); ) {
      ((ImUI)uis.get(en.nextElement())).setEnabled(true);
    }
  }

  public void disableUI(ToolStatusEvent e) {
    if (!e.getToolName().equals("ICBM"))
      return;
    for (Enumeration en = uis.keys(); en.hasMoreElements(); ) {
      ((ImUI)uis.get(en.nextElement())).setEnabled(false);
    }
  }
}
