/*
 * Frame that holds one rendezvous exchange: the constructor picks a panel from the event id, sets
 * the title and shows the frame at once. Panels may rewrite frameTitle while they are being built,
 * which is why setTitle comes after them. dispose hides the frame and removes it from BuddyChat's
 * list before releasing it.
 */
package module.rendezvous.buddyChat;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Panel;

import main.Oscar;

import tool.icbm.IcbmEvent;
import tool.icbm.RendezvousEvent;

import uiutil.BoundedPanel;
import uiutil.OFrame;

/**
 * Frame showing a sent or received chat invitation, an answer to one,
 * or an error.
 */
public class ChatUI extends OFrame {
  public static String MODULE = "RendezvousChatUI";

  // Member data.
  private BuddyChat         buddyChat;
  private SendPanel         sendPanel;
  private ReceivePanel      receivePanel;
  private ErrorPanel        errorPanel;
  /**
   * Rendezvous cookie of the event, handed back to BuddyChat when the user accepts or declines.
   */
  private byte              []  cookie;

  public ChatUI(BuddyChat buddyChat, RendezvousEvent event) {
    this.buddyChat = buddyChat;
    int eventID = event.getId();
    // The title starts as "nickname:" and is extended or replaced below.
    frameTitle = event.getNickname().nickname + ":";

    this.cookie = event.getRendezvousCookie();
    setBackground(Oscar.backgroundColor);

    setLayout(new BorderLayout());
    if (eventID == IcbmEvent.INITIATE_EVENT) {
      mainPanel.add("Center", new SendPanel(buddyChat, this, event));
    }
    else if (eventID == IcbmEvent.RECEIVE_EVENT) {
      mainPanel.add("Center", new ReceivePanel(buddyChat, this, event));
    }
    else if (eventID == IcbmEvent.CHANNEL_ERROR_IN) {
      frameTitle += " Error";
      mainPanel.add("Center", new ErrorPanel(buddyChat, this, event));
    }
    else {
      // Any other event id still gets an ErrorPanel, with a title marking the event type as
      // unknown.
      frameTitle += "Unknown Event Type";
      mainPanel.add("Center", new ErrorPanel(buddyChat, this, event));
    }
    setTitle(frameTitle);
    boundedPanel = new BoundedPanel(mainPanel);
    add("Center", boundedPanel);
    pack();
    setVisible(true);
  } // constructor

  /**
   * Field initializers run before the constructor body, so mainPanel already exists when the
   * constructor adds to it.
   */
  Panel mainPanel = new Panel(new BorderLayout());
  BoundedPanel boundedPanel;
  /**
   * Enables or disables the content and switches between the default cursor and the wait cursor.
   */
  public void setEnabled(boolean logicValue) {
    boundedPanel.setEnabled(logicValue);
    if (logicValue) {
      setCursor(Cursor.getDefaultCursor());
    }
    else {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }
  }

  public byte [] getCookie() { return cookie; }

  public void dispose() {
    setVisible(false);
    buddyChat.removeChatUI(this);
    super.dispose();
  }

  public void removeNotify() {
    super.removeNotify();
    // Runs once the native peer is gone and drops the references to the panels and to BuddyChat.
    boundedPanel = null;
    mainPanel = null;
    buddyChat = null;
    sendPanel = null;
    receivePanel = null;
    errorPanel = null;
  }

  String frameTitle;

} // ChatUI
