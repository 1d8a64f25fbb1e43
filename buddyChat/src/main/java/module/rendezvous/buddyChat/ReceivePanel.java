/*
 * Builds the body of a window for a received rendezvous message, chosen by rendezvous type. For an
 * invitation, extractInfo decodes the TLVs that BuddyChat.sendRequest writes, and the panel offers
 * Go, Send IM, Cancel and Help; an accept or a cancel shows a notice with OK. The button handlers
 * call back into BuddyChat and then close the ChatUI, except Send IM and Help, which leave it
 * open.
 */
package module.rendezvous.buddyChat;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import main.ChatRoomID;

import snac.TLV;

import tool.icbm.RendezvousConstants;
import tool.icbm.RendezvousEvent;

import uiutil.ChoiceUI;
import uiutil.IUtil;
import uiutil.MultiLineLabel;

import util.JUtil;

class ReceivePanel extends Panel implements  ActionListener {
  BuddyChat buddyChat;
  ChatUI chatUI;
  String nickname;  // sending user's nickname.
  ChatRoomID crid;
  Button goButton, sendIMButton,
    cancelButton, helpButton,
    okButton;
  String message;
  String ipAddress, roomName;
  int port;
  byte [] ccookie;
  /**
   * ICBM cookie of the incoming message, passed as the first cookie to sendAccept.
   */
  byte [] cookie;
  TLV params;

  /**
   * Only sets the default room name; no controls are built.
   */
  public ReceivePanel() {
    roomName = "chat";
  }

  public ReceivePanel(BuddyChat buddyChat, ChatUI chatUI, RendezvousEvent event) {
    this.buddyChat = buddyChat;
    this.chatUI = chatUI;
    int type = event.getRendezvousType();
    roomName = "chat";
    cookie = event.getCookie();

    setLayout(new BorderLayout());

    Container buttonPanel = new Panel();
    // Types other than request, accept or cancel get only the empty button row.
    if (type == RendezvousConstants.RENDEZVOUS_MESSAGE_REQUEST) {
      message = "Press 'Go' to join my chatroom";
      extractInfo(event);

      buttonPanel.add(goButton = new Button("Go"));
      buttonPanel.add(sendIMButton = new Button("Send IM"));
      buttonPanel.add(cancelButton = new Button("Cancel"));
      buttonPanel.add(helpButton = new Button("Help"));
      goButton.addActionListener(this);
      sendIMButton.addActionListener(this);
      cancelButton.addActionListener(this);
      helpButton.addActionListener(this);

      // The message shown here is what extractInfo set: the sender's tag 6 text, or the fallback
      // when tag 6 is absent.
      add("North", new MultiLineLabel(IUtil.format(message, 60), 0, 10));
      add("Center", new Label("Chat Room: " + roomName));
      // A request replaces the whole title; the two notices below append to the "nickname:"
      // prefix, giving for example "pat:Invitation accepted".
      chatUI.frameTitle = "Invitation from: " + nickname;
    }
    else  if (type == RendezvousConstants.RENDEZVOUS_MESSAGE_ACCEPT) {
      String toDisplay = 
        "User " + event.getNickname().nickname +
        "\nhas accepted your invitation to join a chat room.";
      add("Center",
          new MultiLineLabel(IUtil.format(toDisplay, 60), 0, 10));
      buttonPanel.add(okButton = new Button("OK"));
      okButton.addActionListener(this);
      chatUI.frameTitle += "Invitation accepted";
    }
    else  if (type == RendezvousConstants.RENDEZVOUS_MESSAGE_CANCEL) {
      String toDisplay = "User " + event.getNickname().nickname +
        "\nhas declined your invitation to join a chat room.";
      add("Center",
          new MultiLineLabel(IUtil.format(toDisplay, 60), 0, 10));
      buttonPanel.add(okButton = new Button("OK"));
      okButton.addActionListener(this);
      chatUI.frameTitle += "Invitation declined";
    }
    add("South", buttonPanel);
  } // ReceivePanel

  /**
   * Fills nickname, params, message, ipAddress, port, crid and roomName, using a default for each
   * optional tag that is missing.
   */
  private final void extractInfo(RendezvousEvent event) {
    // First, extract the user's nickname from the event.
    nickname = event.getNickname().nickname;

    // Second, extract the chat info. from the event and store it
    // in this new Chat Window.
    params = event.getRendezvousParams();

    // Extract invitation message.
    int criteria = 6;
    if (params.tlvTypePresent(criteria)) {
      message = new String(params.getTlvData(criteria));
    }
    else {
      message = "No invitation message sent";
    }

    criteria = 2;
    if (params.tlvTypePresent(criteria)) {
      ipAddress = new String(params.getTlvData(criteria));
    }
    else {
      System.out.println("No IP Address found in rendezvous event");
      ipAddress = "127.0.0.1";  // default: localhost
    }

    // Tag 5 is read as an unsigned 16-bit port and defaults to 1024 when absent.
    criteria = 5;
    if (params.tlvTypePresent(criteria)) {
      port = params.getTlvDataAsU16(criteria);
    }
    else {
      System.out.println("No port info. found in rendezvous event");
      port = 1024;
    }

    criteria = BuddyChat.roomTlvTag;
    byte [] data = null;
    // crid stays null when the room tag is missing or its bytes fail to parse.
    crid = null;
    if (params.tlvTypePresent(criteria)) {
      data = params.getTlvData(criteria);
      System.out.println("ChatUI: data = " + JUtil.bytesToHexString(data));
      ByteArrayInputStream bais = new ByteArrayInputStream(data);
      DataInputStream dais = new DataInputStream(bais);
      try {
        // These bytes were packed by sendInvitation as exchange, cookie length, cookie and
        // instance.
        crid = new ChatRoomID(dais);
      }
      catch (IOException ioExcept) {
        System.out.println("BUSTED_PARAMETERS error!");
        ioExcept.printStackTrace();
        // A parse failure sends a busted-parameters error back to the sender with both cookies
        // from the event, and the window still opens.
        buddyChat.sendError(event.getCookie(),
                                  event.getRendezvousCookie(), // returned cookie
                                  event.getNickname().nickname,
                                  RendezvousConstants.RENDEZVOUS_NAK_BUSTED_PARAMETERS);
      }
    }

    // Extract room name.
    criteria = BuddyChat.roomNameTlvTag;
    // Without this tag the room name stays "chat".
    if (params.tlvTypePresent(criteria)) {
      roomName = params.getTlvDataAsString(criteria);
    }

    if (crid != null) {
      String sCookie = JUtil.bytesToHexString(crid.getCookie());
      System.out.println("exchange = " + crid.getExchange());
      System.out.println("instance = " + crid.getInstance());
      System.out.println("room cookie = " + sCookie);
    }

    System.out.println("nickname = " + nickname);
    System.out.println("ipAddress = " + ipAddress);
    System.out.println("port = " + port);
  } // extractInfo()

  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource() instanceof Button) {
      Button button = (Button)  evt.getSource();
      // Go hides the window, then sends the accept, which also joins the room through the chat
      // tool, and then disposes the frame.
      if (button == goButton) {
        chatUI.setVisible(false);
        buddyChat.sendAccept(cookie, chatUI.getCookie(),
                               nickname, params, crid);
        chatUI.dispose();
      }
      else if (button == cancelButton) {
        chatUI.setVisible(false);
        // Declining passes the window's rendezvous cookie as the invitation's cookie.
        buddyChat.sendExplicitIgnore(chatUI.getCookie(), nickname);
        chatUI.dispose();
      }
      else if (button == sendIMButton) {
        // Opens an IM session and keeps this window open.
        buddyChat.sendIM(nickname);
      }
      else if (button == helpButton) {
        ChoiceUI.newChoiceUI("Help",
                               "Press 'Go' to join the chatroom\n" +
                               "or press 'Cancel' to decline the invitation.");
      }
      else if (button == okButton) {
        chatUI.dispose();
      }
    }
  } // actionPerformed()

} // ReceivePanel
