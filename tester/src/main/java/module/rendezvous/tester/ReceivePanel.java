/*
 * Shows the contents of one incoming rendezvous event in a text area and offers buttons that
 * answer it through the Tester. The constructor builds the buttons and the display, then
 * displayEventContents writes the text and copies the nickname, cookie, rendezvous cookie and
 * service from the event into fields. actionPerformed later reads those fields to build each
 * reply, so a reply carries event data only after a non-null event has been shown. update clears
 * the text and repeats the display for a newer event, replacing the stored fields.
 */
package module.rendezvous.tester;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import snac.TLV;

import tool.icbm.RendezvousEvent;

import util.JUtil;

class ReceivePanel extends Panel implements ActionListener {

    Tester tester;
    TestUI testUI;

    Button accept;
    Button ignore;
    Button warn;
    Button unsupported;
    Button denied;
    Button badParams;
    Button notAvail;

    TextArea display;

    /**
     * Filled from the last displayed non-null event and sent back with every reply; they stay null
     * until such an event has been displayed.
     */
    String nickname;
    byte[] cookie;
    byte[] rCookie;
    byte[] service;

    String ipAddress;
    int port;

    /**
     * Labels indexed by TLV type in the rendezvous params; displayEventContents only looks up
     * indices 1 to 7.
     */
    String[] renMsg = { "BEGIN_RESERVED_RANGE ",
			"RENDEZVOUS_CHANNEL",
			"RENDEZVOUS_IP_ADDR",
			"REQUESTER_IP_ADDR",
			"VERIFIED_IP_ADDR",
			"PORT",
			"INVITATION",
			"DOWNLOAD_URL",
			"VERIFIED_DOWNLOAD_URL" };

    /**
     * Both are read through nameFor, so a type or cancel reason beyond the array prints as its
     * number instead of failing.
     */
    String[] renType = { "REQUEST", "CANCEL", "ACCEPT" };

    String[] cancelType = { "NA or UNKNOWN", "USER_CANCEL", "TIMEOUT" };

    public ReceivePanel() {
    }

    public ReceivePanel(Tester tester, TestUI testUI, RendezvousEvent e) {
	this.tester = tester;
	this.testUI = testUI;

	setLayout(new BorderLayout());

	Container buttonPanel = new Panel();
	buttonPanel.add(accept = new Button("Accept"));
	buttonPanel.add(ignore = new Button("Ignore"));
	buttonPanel.add(warn = new Button("Warn"));
 	buttonPanel.add(unsupported = new Button("Unsupported"));
	buttonPanel.add(denied = new Button("Denied"));
	buttonPanel.add(badParams = new Button("Bad Params"));
	buttonPanel.add(notAvail = new Button("Not Avail"));

	accept.addActionListener(this);
	ignore.addActionListener(this);
	warn.addActionListener(this);
	unsupported.addActionListener(this);
	denied.addActionListener(this);
	badParams.addActionListener(this);
	notAvail.addActionListener(this);

	add(BorderLayout.SOUTH, buttonPanel);

	add(BorderLayout.CENTER, display = new TextArea(25, 50));

	displayEventContents(e);

	setSize(200, 300);
	setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
	// Events from anything other than a Button are ignored; each branch then compares by identity
	// against the stored buttons.
	if(! (e.getSource() instanceof Button) ) return;
	Button b =(Button) e.getSource();

	if(b == accept) {
	    // Accept sends the rendezvous cookie, nickname and service, but not the ICBM cookie.
	    tester.sendAccept(rCookie, nickname, service);
	} else if(b == warn) {
	    // Warn posts an anonymous warning for the nickname on the system bus.
	    tester.sendEvil(nickname, true);
	} else if(b == unsupported) {
	    // The code passed to sendError becomes the TLV type of the error record, and
	    // TestUI.displayChannelError maps it back through its errorMsg table, so 0 shows
	    // REQUEST_UNSUPPORTED and 5 shows ONLINE_BUT_NOT_AVAILABLE.
	    tester.sendError(cookie, rCookie, nickname, service, 0);
	} else if(b == denied) {
	    tester.sendError(cookie, rCookie, nickname, service, 1);
	} else if(b == badParams) {
	    tester.sendError(cookie, rCookie, nickname, service, 3);
	} else if(b == ignore) {
	    tester.sendError(cookie, rCookie, nickname, service, 2);
	} else if(b == badParams) {
	    tester.sendError(cookie, rCookie, nickname, service, 3);
	} else if(b == notAvail) {
	    tester.sendError(cookie, rCookie, nickname, service, 5);
	}
    }


    // Turns an 8 digit hex string into a dotted decimal address.
    private final String getQuad(String id) {
	if(id.length() != 8) return "xx.xx.xx.xx";

	String retval = "";

	for(int i=0; i<8; i+=2) {
	    String numHexString = id.substring(i, i+2);
	    int numFromHex = -1;
	    try {
		numFromHex = Integer.parseInt(numHexString, 16);
	    } catch(NumberFormatException nfe) {}

	    retval = retval + (numFromHex);
	    if(i+2 < 8) retval = retval +  ".";
	}
	return retval;
    }


    // Returns the name for a code, or the code itself if it has no name.
    private static String nameFor(String[] names, int index) {
	if(index >= 0 && index < names.length) return names[index];
	return String.valueOf(index);
    }

    private void displayEventContents(RendezvousEvent e) {
	final String eol = "\n";

	// A null event still prints every label, only without values, and leaves the stored reply
	// fields untouched.
	if(e == null) {
	    display.append("Got NULL rendezvous event." + eol + eol);
	}

	String sCh = "Channel : ";
	if(e != null) sCh += e.getChannel();
	display.append(sCh + eol);

	String sNn = "Nickname : ";
	if(e != null) {
	    nickname = e.getNickname().nickname;
	    sNn += nickname;
	}
	display.append(sNn + eol);

	String sCo = "Cookie : ";
	if(e != null) {
	    cookie = e.getCookie();
	    sCo += JUtil.bytesToHexString(cookie);
	}
	display.append(sCo + eol);

	String sAr = "AutoResponse : ";
	if(e != null) sAr += e.isAutoResponse();
	display.append(sAr + eol + eol);

	String sRt = "RendezvousType : ";
	if(e != null) sRt += nameFor(renType, e.getRendezvousType());
	display.append(sRt + eol);

	String sRc = "Cancel Reason : ";
	if(e != null) sRc += nameFor(cancelType, e.getRendezvousCancelReason());
	display.append(sRc + eol);

	String sCk = "RendezvousCookie : ";
	if(e != null) {
	    rCookie = e.getRendezvousCookie();
	    sCk += JUtil.bytesToHexString(rCookie);
	}
	display.append(sCk + eol);

	String sRs = "RendezvousService : ";
	if(e != null) {
	    service = e.getRendezvousService();
	    sRs += JUtil.bytesToHexString(service);
	}
	display.append(sRs + eol);

	String sTs ="RendezvousParams : " + "\n";
	if(e != null) {
	    display.append(sTs);

	    TLV t = e.getRendezvousParams();
	    if(t != null) {
		// Walks TLV types 1 to 7 and skips absent ones; type 4 is shown as a dotted address, types
		// 1 and 5 as unsigned 16-bit numbers, and the rest as text decoded with the platform
		// default charset.
		for(int i=1; i<8; i++) {
		    byte[] d = t.getTlvData(i);
		    if(d == null) continue;

		    if(i==4) {
			// The raw bytes go through hex so getQuad can split them into pairs; data that is not
			// exactly four bytes prints the placeholder.
			String ip = getQuad(JUtil.bytesToHexString(d));
			display.append("    " + renMsg[i] + " :\t" +  ip + eol);
		    } else if (i==1 || i==5) {
			String cha = String.valueOf(t.getTlvDataAsU16(i));
			display.append("    " + renMsg[i] + " :\t" + cha + eol);
		    } else {
			String tlv2Ascii = new String(d);
			display.append("    " + renMsg[i] + " :\t" + tlv2Ascii + eol);
		    }
		}
	    }
	} else {
	    display.append(sTs);
	}
    }

    public void update(RendezvousEvent e) {
	// The no-argument constructor builds no components, so the area is created here before it is
	// used.
	if(display == null) {
	    display = new TextArea(25, 50);
	}
	// Clearing first keeps text from piling up across events; a null event leaves the area empty
	// and keeps the previous reply fields.
	display.setText("");

	if(e != null) {
	    displayEventContents(e);
	}
    }
}
