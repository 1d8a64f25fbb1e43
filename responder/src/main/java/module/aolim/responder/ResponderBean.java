package module.aolim.responder;

import component.FolderInfo;
import component.OscarLabelButton;
import component.SetupUI;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

import main.NativeMethods;
import main.Nickname;
import main.Oscar;

import tool.icbm.AolImEvent;
import tool.icbm.AolImListener;
import tool.icbm.IcbmChannel;
import tool.icbm.IcbmEvent;
import tool.icbm.IcbmSubModule;

import uiutil.ACheckbox;
import uiutil.AolRtfArea;
import uiutil.ImageButton;
import uiutil.ImagePanel;
import uiutil.MultiLineLabel;
import uiutil.OFrame;
import uiutil.PropertySheet;
import uiutil.Spacer;
import uiutil.TransparentPanel;
import uiutil.UIPack;

import util.EventBus;
import util.KeyBindings;
import util.Log;

/**
  * <code>ResponderBean.java</code> is the module responsible for auto responding
  * to incoming messages.  The auto-respond features are specified by a file
  * called Idle.msg which contains elements specifying your selected IM message
  * format.<BR>
  * <BR>
  * The Idle.msg may contain the following elements:<BR>
  *   All %-elements start with a % followed by one of the non-escaped characters
  * specified below.<BR>
  * <BR>
  * A conditional is written %(Xcvalue;then;else) where X is one of the element
  * characters below and c is any single character.  If the element's value
  * equals value (ignoring case) the then text is used, otherwise the else text.<BR>
  * For example,  %(n=Bob;Hi Bob;Hello) would translate to "Hello" for anyone
  * but Bob.<BR>
  * <BR>
  * A random choice is enclosed in %[...].  The
  * contents of the brackets is split up into options by the semi-colon.  The
  * number of semi-colons is then used to determine how many options exist.
  * When running a random is picked from the list of options and used.<BR>
  * For example,  %[One;Two] could resolve to  Two.<BR>
  * <BR>
  * <TT>%%</TT>  % sign.<BR>
  * <TT>%n</TT>  user nickname.<BR>
  * <TT>%N</TT>  my nickname.<BR>
  * <TT>%i</TT>  my idle time in minutes.<BR>
  * <TT>%t</TT>  the time in the format [HH/MM [AM/PM]].<BR>
  * <TT>%d</TT>  the date in the format [MM/DD/YY].<BR>
  * <TT>%D</TT>  the date and time in the format [MM/DD/YY HH/MM [AM/PM]].<BR>
  * <BR>
  * <TT>%h</TT>  local hostname.<BR>
  * <BR> */

public class ResponderBean implements IcbmSubModule,
                                      AolImListener, ActionListener,
                                      UIPack {
  private static final String MODULE = "ResponderBean";

  private static final String MODULE_NAME = "aolim.responder";
  private static final String[] UIPACK_NAMES = { MODULE_NAME, "icbm.aolim", "tool.icbm" };
  private static final String DISPLAY_NAME = "IM Responder";
  /**
   * Message being expanded. process, find and getString all read from it, and receiveMessage sets
   * it to awayMessage or idleMessage before each response.
   */
  byte[] currentMessage;
  byte[] idleMessage; //One message per idle time.
  byte[] awayMessage; //One message for all away time.

  /**
   * Idle seconds seen at the last message received after 20 idle minutes. A smaller reading later
   * means the user was active in between, so the sent list is cleared. The large start value makes
   * the first such message clear it too.
   */
  int lastIdleTime = 99999999;
  /**
   * Nicknames already answered, with the nickname as both key and value. Each nickname gets one
   * response until this table is replaced after activity or by a new away message.
   */
  Hashtable sentUsers = new Hashtable(); //keep track of users who have already been sent a response.

  DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT),
             dateFormat = DateFormat.getDateInstance(DateFormat.SHORT),
         dateTimeFormat = DateFormat.getDateTimeInstance(
             DateFormat.SHORT, DateFormat.SHORT);

  EventBus eventBus;

  NewAwayUI newAwayUI;
  AwayUI awayUI;

  Menu awayMenu;
  KeyBindings keys;

  //Constructors

  /** Responder constructor loads the Idle.msg file. */
  public ResponderBean() {
    //read the Idle.msg file
    try {
      FileInputStream fis;
      DataInputStream din;
      File msgFile = new File(Oscar.CONFIG_DIR + "Idle.msg");

      fis = new FileInputStream(msgFile);
      din = new DataInputStream(new BufferedInputStream(fis));
      // The whole file is held as bytes. Any failure here, such as a missing file, leaves
      // idleMessage null, and then no idle responses are sent.
      idleMessage = new byte[(int)msgFile.length()];
      din.readFully(idleMessage); //read the whole thing
      din.close();
    }
    catch(Exception e) {
      idleMessage = null;
    } //if it won't load, just skip it.

    timeFormat.setTimeZone(TimeZone.getDefault());
    dateFormat.setTimeZone(TimeZone.getDefault());
    dateTimeFormat.setTimeZone(TimeZone.getDefault());

    awayMenu = new Menu("Away");
    awayMenu.addActionListener(this);
    createMenu();
    Oscar.addMenuItem("People", awayMenu);
  }

  void createMenu() {
    MenuItem menuItem;

    // Cleared first so ResponderProps.save can call this again without duplicating items.
    awayMenu.removeAll();

    menuItem = new MenuItem("New Message");
    menuItem.setActionCommand("NEWMESSAGE");
    awayMenu.add(menuItem);

    awayMenu.addSeparator();

    keys = Oscar.config.getKeyBindingsOrAdd("im.responder.messages");
    int messageCount = keys.size();
    // Saved messages are the keys themselves. The separator is '\1' only while they are read and
    // goes back to '.' afterwards, the same switch ResponderProps and NewAwayUI make when writing
    // them.
    keys.setKeySeparator('\1');
    for(int i = 0; i < messageCount; i++) {
      awayMenu.add(keys.getKeyAt(i));
    }
    keys.setKeySeparator('.');
  }

  //IcbmSubModule Methods

  /** The master IM will work with this module. */
  public void initiate(IcbmChannel icbmChannel, String busName) {
    eventBus = EventBus.joinBus(busName);
    eventBus.addListenerFor(this, AolImEvent.class);
  }

  /** @return the text the given %-element character expands to. */
  String getValue(byte value, Nickname nick) {
    switch(value) {
    case 'n':
      return nick.nickname;
    case 'N':
      return Oscar.nickname;

    case 'i':
      //give user idle time in minutes.
      return String.valueOf(NativeMethods.getIdleTime()/60);

    case 't':
      return timeFormat.format(new Date());
    case 'd':
      return dateFormat.format(new Date());
    case 'D':
      return dateTimeFormat.format(new Date());

    case 'h':
      // A failed host lookup yields an empty string rather than abandoning the response.
      try {
        return InetAddress.getLocalHost().getHostName();
      }
      catch(Exception e) { return ""; }

    default:
      // Any other character stands for itself without the '%', so %% gives % and an unknown %q
      // gives q.
      return String.valueOf((char) value);
    }
  }

  //file reading/parsing

  /** find the first occurence of a char starting at index */
  int find(int start, char mChar) {
    // Returns the index of the first mChar at bracket depth 0 that is not escaped, or -1. Depth
    // rises on %( or %[ and falls on a ) or ] not preceded by '%'. The search ends at the ) or ]
    // that closes the bracket it started in.
    int parenNestCount = 0;

    for(int i = start; i < currentMessage.length; i++) {
      // The match test comes before the depth update, so the closing bracket being searched for is
      // found while depth is still 0.
      if(currentMessage[i] == mChar && parenNestCount == 0) {
        if(i == start) {
          return i;
        } else {
          //count the number of escape chars in front of it.
          int count = 0;
          // An even run of '%' before the character leaves it live: in a%;b the ';' is escaped, in
          // a%%;b it is not. The run is counted no further back than start.
          for(int a = (i - 1); a >= start && currentMessage[a] == '%'; a--) {
            count++;
          }
          if(count % 2 == 0) {
            return i;
          }
        }
      }
      if((currentMessage[i] == '(' || currentMessage[i] == '[') &&
          currentMessage[i - 1] == '%') {
        parenNestCount++;
      }
      if((currentMessage[i] == ')' || currentMessage[i] == ']') &&
          currentMessage[i - 1] != '%') {
        parenNestCount--;
        if(parenNestCount < 0) {
          return -1;
        }
      }
    }
    return -1;
  }

  /** Convert part of the array into a string. */
  String getString(int startIndex, int endIndex) {
    // Bytes are decoded with the platform default charset, the one the message text was turned
    // into bytes with.
    return new String(currentMessage, startIndex, endIndex - startIndex);
  }

  /** Process with the String. */
  void process(StringBuffer buffer, Nickname nick, String message, int startIndex, int lastIndex) {
    int i, a;

    try {
      // Expands currentMessage from startIndex up to lastIndex into buffer. Bracketed parts
      // recurse on their inner ranges.
      for(i = startIndex; i < lastIndex; i++) {
        if(currentMessage[i] == '%') {
          switch(currentMessage[++i]) {
          case '(':
            // After %( come X, one compare character, then value;then;else). Here i is on X and
            // the value starts at i + 2, so in %(n=Bob;Hi Bob;Hello) the value is Bob.
            i++;
            //find parenthisis bounds
            String match = getValue(currentMessage[i], nick);
            int semi1 = find(i + 2, ';');
            int semi2 = find(semi1 + 1, ';');
            int closeIndex = find(semi2 + 1, ')');
            if(semi2 == -1 || closeIndex == -1) {
              throw new ArrayIndexOutOfBoundsException(-1); //no else part or no closing bracket
            }
            if(getString(i + 2, semi1).equalsIgnoreCase(match)) {
              process(buffer, nick, message, semi1 + 1, semi2);
            }
            else {
              process(buffer, nick, message, semi2 + 1, closeIndex);
            }
            i = closeIndex;
            break;

          case '[':
            //find which one to use
            closeIndex = find(i + 1, ']');
            if(closeIndex == -1) {
              throw new ArrayIndexOutOfBoundsException(closeIndex); //no closing bracket
            }
            int semi = i;
            int count = 1; //one more than the #semis
            while((semi = find(semi + 1, ';')) != -1) {
              count++;
            }
            //0 to count - 1
            int s = (int)(Math.random()*count);
            int offsetStart = i, offsetStop = i;
            // Option s begins after the s-th semicolon and ends at the next one, or at ] when
            // there is none.
            for(a = 0; a < s; a++) {
              offsetStart = find(offsetStart + 1, ';');
            }
            offsetStop = find(offsetStart + 1, ';');
            if(offsetStop == -1) {
              offsetStop = closeIndex;
            }

            process(buffer, nick, message, offsetStart + 1, offsetStop );
            i = closeIndex;
            break;

          default:
            buffer.append(getValue(currentMessage[i], nick));
            break;
          }
        }
        else {
          // Line feeds are dropped, so a multi-line file gives one line of text. Other text runs
          // up to the next '%' or line feed and is decoded as a whole.
          if(currentMessage[i] != 10) {
            a = i + 1;
            while(a < lastIndex && currentMessage[a] != '%' && currentMessage[a] != 10) {
              a++;
            }
            buffer.append(getString(i, a));
            i = a - 1;
          }
        }
      }
    }
    catch(Exception e) {
      // Malformed syntax, such as a trailing %, an unclosed bracket or a conditional without its
      // else part, surfaces as an index exception. Text already appended stays and is still sent,
      // and a failure inside a nested part stops only that part.
      System.err.println("Idle.msg's syntax is incorrect");
    }
  }

  /** @return the auto response folder's infos. */
  public FolderInfo[] configure(SetupUI setupUI) {
    FolderInfo[] folderInfo = new FolderInfo[1];
    folderInfo[0] = new FolderInfo(this, 0, "IM", "Responder");
    return folderInfo;
  }

  /** @return the responder's property sheet. */
  public PropertySheet getPropertySheet(FolderInfo folderInfo, SetupUI setupUI) {
    return new ResponderProps(this, setupUI);
  }

  /** @return module's info. */
  public String getModuleName() {
    return MODULE_NAME;
  }

  public String getDisplayName() {
    return DISPLAY_NAME;
  }

  public String[] getUIPackNames() {
    return UIPACK_NAMES;
  }

  public void receiveMessage(AolImEvent event) {
    // No reply is sent to an automatic reply.
    if(event.isAutoResponse()) {
      return;
    }

    int idleTime = NativeMethods.getIdleTime();
    // While away, the away message goes out at any idle time. The 20-minute rule and idle tracking
    // apply only otherwise.
    if(awayUI != null) {
      currentMessage = awayMessage;
    }
    else {
      currentMessage = idleMessage;
      // 60*20 = 1200 seconds.
      if(idleTime < (60*20)) {
        return; //user hasn't been idle for 20 minutes yet.
      }

      if(idleTime < lastIdleTime) {
        //user has done something since last
        sentUsers = new Hashtable();  //so clear the list of users who have been sent a response.
      }
      lastIdleTime = idleTime; //remember
    }

    // Checked after the idle bookkeeping, so activity since the last idle reading clears an
    // answered nickname too.
    if(sentUsers.get(event.getNickname().nickname) != null) {
      Log.log(MODULE, Log.DB2, "Already sent " + event.getNickname().nickname + " a message.");
      return;
    }

    if(currentMessage == null) {
      return; //no message to send.
    }

    // Recorded before expansion, so a message that fails to parse is still not retried for this
    // nickname.
    sentUsers.put(event.getNickname().nickname, event.getNickname().nickname);

    StringBuffer buff = new StringBuffer("<HTML>");
    process(buff, event.getNickname(), event.getMessage(), 0, currentMessage.length);
    buff.append("</HTML>");

    // The reply goes back on the sender's channel to the sender's nickname.
    event = new AolImEvent(this, IcbmEvent.SEND_EVENT, event.getChannel(), event.getNickname(),
        buff.toString(), null, true);
    eventBus.postEvent(event);
  }

  public void sendMessage(AolImEvent event) { }

  public void initiateMessage(AolImEvent event) { }

  public void payloadError(AolImEvent event) { }

  public void channelError(AolImEvent event) { }

  public void actionPerformed(ActionEvent event) {
    if(event.getActionCommand().equals("NEWMESSAGE")) {
      // Only one NewAwayUI exists at a time. NewAwayUI clears this field when it closes.
      if(newAwayUI == null) {
        newAwayUI = new NewAwayUI(this, this);
      }
    }
    else {
      // Any other command is a saved message from the menu. AWT uses the item label as its command
      // when none is set, so the text itself becomes the away message and is expanded like
      // Idle.msg.
      awayMessage = event.getActionCommand().getBytes();
      if(awayUI == null) {
        awayUI = new AwayUI(this, this);
      }
      awayUI.setMessage(event.getActionCommand());
      sentUsers = new Hashtable(); //clear the who was sent
    }
  }

  /** New Away message UI element. */
  static class NewAwayUI extends OFrame implements ActionListener {
    private ResponderBean responder;

    AolRtfArea dataDisplay;
    OscarLabelButton awayButton;
    ACheckbox saveCheck;
    UIPack uipack;

    NewAwayUI(ResponderBean responder, UIPack uipack) {
      super("New Away Message");
      this.responder = responder;
      this.uipack = uipack;

      ImagePanel mainPanel = new ImagePanel(new BorderLayout(5, 5));
      mainPanel.setTile(Oscar.images.getImage(null, Oscar.BG_TILE, mainPanel,
          true));
      add(mainPanel);

      mainPanel.setLayout(new BorderLayout(5, 5));
      mainPanel.add("East", new Spacer());
      mainPanel.add("West", new Spacer());

      Container topPanel;
      mainPanel.add("North", topPanel = new TransparentPanel(new FlowLayout()));
      topPanel.add(new MultiLineLabel("Enter new Away Message:"));
      topPanel.add(new Spacer());
      topPanel.add(saveCheck = new ACheckbox("Save for later use."));
      mainPanel.add("Center", dataDisplay = new AolRtfArea("New Away Message", null, true, true, -1, 0));
      Container bottomPanel;
      mainPanel.add("South", bottomPanel = new TransparentPanel(new FlowLayout()));
      awayButton = new OscarLabelButton("I'm Away", uipack, bottomPanel);
      awayButton.addActionListener(this);
      bottomPanel.add(awayButton);

      ImageButton cancelButton = new OscarLabelButton("Cancel", uipack, bottomPanel);
      cancelButton.addActionListener(this);
      bottomPanel.add(cancelButton);

      pack();
      setVisible(true);
    }

    public void actionPerformed(ActionEvent event) {
      // Cleared for both buttons so the menu can open a fresh window.
      responder.newAwayUI = null;
      setVisible(false);

      if(event.getSource() == awayButton) {

        responder.awayMessage = dataDisplay.getText().getBytes();  //the away message
        if(responder.awayUI == null) {
          responder.awayUI = new AwayUI(responder, uipack);
        }
        responder.awayUI.setMessage(dataDisplay.getText());
        responder.sentUsers = new Hashtable(); //clear the who was sent

        //Save new away message?
        if(saveCheck.getState()) {
          // This item has no action command, so its label reaches ResponderBean.actionPerformed as
          // a saved message. The same text is stored as a key with an empty value under the '\1'
          // separator.
          responder.awayMenu.add(dataDisplay.getText());
          responder.keys.setKeySeparator('\1');
          responder.keys.setValue(dataDisplay.getText(), "");
          responder.keys.setKeySeparator('.');
        }
      }
    }

    /**
     * Hides instead of disposing and clears the reference, so the menu builds a new window next
     * time.
     */
    public void dispose() {
      responder.newAwayUI = null;
      setVisible(false);
    }

    void setMessage(String message) {
      dataDisplay.setHTML(message);
    }
  }

  /** Away UI window element. */
  static class AwayUI extends OFrame implements ActionListener {
    private ResponderBean responder;
    AolRtfArea dataDisplay;

    AwayUI(ResponderBean responder, UIPack uipack) {
      super("Away");
      this.responder = responder;

      ImagePanel mainPanel = new ImagePanel(new BorderLayout(5, 5));
      mainPanel.setTile(Oscar.images.getImage(null, Oscar.BG_TILE, mainPanel,
          true));
      add(mainPanel);

      mainPanel.add("East", new Spacer());
      mainPanel.add("West", new Spacer());
      mainPanel.add("North", new MultiLineLabel("The following Away message will be sent\n" +
          "to any member who sends you an IM."));
      mainPanel.add("Center", dataDisplay = new AolRtfArea("Display Away Message", null, true, false, -1, 0));
      Container bottomPanel;
      mainPanel.add("South", bottomPanel = new TransparentPanel(new FlowLayout()));
      ImageButton backButton = new OscarLabelButton("I'm back!", uipack, bottomPanel);
      backButton.addActionListener(this);
      bottomPanel.add(backButton);

      pack();
      setVisible(true);
    }

    public void actionPerformed(ActionEvent event) {
      // With awayUI null, receiveMessage goes back to the idle-message rules. awayMessage keeps
      // its value but is not used.
      responder.awayUI = null;
      setVisible(false);
    }

    void setMessage(String message) {
      dataDisplay.setHTML(message);
    }

    public void dispose() {
      responder.awayUI = null;
      setVisible(false);
    }
  }
}
