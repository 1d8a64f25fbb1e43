/*
 * Shows one line of text naming a rendezvous error, with an OK button that disposes the whole
 * ChatUI frame. getErrorMsg chooses the text from the event's parameters.
 */
package module.rendezvous.buddyChat;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import snac.TLV;

import tool.icbm.RendezvousEvent;

import util.JUtil;

/**
 * Displays a rendezvous error message with an OK button that closes the frame.
 */
class ErrorPanel extends Panel implements ActionListener {

  /**
   * Indexed by TLV type: type 0 selects the first name and type 5 the last.
   */
  private static final String [] errorMsg = {
    "REQUEST_UNSUPPORTED",
    "REQUEST_DENIED",
    "REQUEST_IGNORED",
    "BUSTED_PARAMETERS",
    "REQUEST_TIMED_OUT",
    "ONLINE_BUT_NOT_AVAILABLE"
  };

  Button okButton;
  ChatUI chatUI;
  BuddyChat buddyChat;

  public ErrorPanel(BuddyChat buddyChat, ChatUI chatUI, RendezvousEvent event) {
    this.chatUI = chatUI;
    this.buddyChat = buddyChat;

    Container buttonPanel = new Panel();
    buttonPanel.add(okButton = new Button("OK"));
    okButton.addActionListener(this);

    setLayout(new BorderLayout());
    add("South", buttonPanel);
    add("Center", new Label(getErrorMsg(event)));
  }

  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource() == okButton) {
      // Disposing the frame also removes it from BuddyChat's list of windows.
      chatUI.dispose();
    }
  }

  private String  getErrorMsg(RendezvousEvent event) {
    event.getCookie();
    TLV rendezvousParams   = event.getRendezvousParams();

    if (rendezvousParams == null) {
      return "Unknown: Null Parameter";
    }

    // The first error type present in the parameters selects the message.
    int errorType = 0;
    // With types 3 and 4 both present it returns BUSTED_PARAMETERS; when none of types 0 to 5 is
    // present, errorType stays 0 and REQUEST_UNSUPPORTED is shown.
    for (int i = 0, len = errorMsg.length; i < len; ++i) {
      if (rendezvousParams.tlvTypePresent(i)) {
        errorType = i;
        JUtil.bytesToHexString(rendezvousParams.getTlvData(errorType));
        break;
      }
    }

    return errorMsg[errorType];
  } // getErrorMsg()

} // ErrorPanel
