/*
 * Window for one rendezvous session, tied to the rendezvous cookie of the event that created it.
 * It shows that cookie at the top, a SendPanel for outgoing messages and a ReceivePanel for the
 * latest incoming event. update forwards only events whose rendezvous cookie equals the stored
 * one. The static displayChannelError shows a dialog for an incoming channel error without needing
 * a window.
 */
package module.rendezvous.tester;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;

import main.Oscar;

import snac.TLV;

import tool.icbm.RendezvousEvent;

import uiutil.ChoiceUI;
import uiutil.OFrame;
import uiutil.Spacer;

import util.JUtil;

public class TestUI extends OFrame {

    public static String MODULE = "RendezvousTestUI";

    private Tester tester;
    private byte[] cookie;

    private Label cookieLabel;

    private SendPanel sendPanel;
    private ReceivePanel receivePanel;

    private Label statusLabel;

    /**
     * Indexed by the TLV type found in a channel error record; these positions match the codes
     * ReceivePanel passes to sendError, e.g. 3 gives BUSTED_PARAMETERS.
     */
    private static final String[] errorMsg = {
	"REQUEST_UNSUPPORTED",
	"REQUEST_DENIED",
	"REQUEST_IGNORED",
	"BUSTED_PARAMETERS",
	"REQUEST_TIMED_OUT",
	"ONLINE_BUT_NOT_AVAILABLE"
    };

    public TestUI(Tester tester, RendezvousEvent e) {
	this.tester = tester;
	// The event must be non-null; its rendezvous cookie is both the match key for update and the
	// cookie SendPanel sends.
	cookie = e.getRendezvousCookie();

	setTitle( "Rendezvous Tester" );
	setBackground( Oscar.backgroundColor );

	setLayout(new BorderLayout());

	// cookie

	Container cookiePanel = null;
	add(BorderLayout.NORTH, cookiePanel = new Panel());
	cookiePanel.setLayout(new FlowLayout(FlowLayout.LEFT));

	cookiePanel.add(new Label("Cookie:"));
	cookiePanel.add(cookieLabel = new Label(JUtil.bytesToHexString(cookie)));

	// center

	Container centerPanel = null;
	add(BorderLayout.CENTER, centerPanel = new Panel());
	centerPanel.setLayout(new BorderLayout());

	// send panel

	Container sendPanelContainer = null;
	centerPanel.add(BorderLayout.NORTH, sendPanelContainer = new Panel());
	sendPanelContainer.setLayout(new BorderLayout());
	sendPanelContainer.add(BorderLayout.NORTH, new Label("SEND"));
	sendPanelContainer.add(BorderLayout.WEST, new Spacer());

	sendPanel = new SendPanel(tester, this, e);
	sendPanelContainer.add(BorderLayout.CENTER, sendPanel);

	// receive panel

	Container receivePanelContainer = null;
	centerPanel.add(BorderLayout.CENTER, receivePanelContainer = new Panel());
	receivePanelContainer.setLayout(new BorderLayout());
	receivePanelContainer.add(BorderLayout.NORTH, new Label("RECEIVE"));
	receivePanelContainer.add(BorderLayout.WEST, new Spacer());

	receivePanel = new ReceivePanel(tester, this, e);
	receivePanelContainer.add(BorderLayout.CENTER, receivePanel);

	// south
	add(BorderLayout.SOUTH, statusLabel = new Label("MMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMM"));

	// The status label holds a long run of characters while pack() runs so the window is sized
	// wide enough for status text, and is emptied afterwards.
	pack();
	statusLabel.setText("");
	setVisible(true);
    }

    public byte[] getCookie() {
	return cookie;
    }

    private final boolean bytesMatch(byte[] one, byte[] two) {
	// Comparing lengths first keeps the loop inside both arrays; a null array throws
	// NullPointerException.
	if(one.length != two.length) return false;
	for(int i=0, g=one.length; i<g; i++) {
	    if(one[i] != two[i]) return false;
	}
	return true;
    }

    public void update(RendezvousEvent e) {
	if(bytesMatch(cookie, e.getRendezvousCookie())) {
	    // This UI checks for a match in cookies between
	    // itself and the RendezvousEvent passed to it from the
	    // dispatcher.
	    receivePanel.update(e);
	}
    }

    public static void displayChannelError(RendezvousEvent e) {
	String errorCookie = null;
	byte[] tlv = null;
	int errNum = 0;

	e.getCookie();
	TLV t = e.getRendezvousParams();
	// The first TLV type present among 0 to 5 is taken as the error code and its data as the
	// rejected rendezvous cookie; if none is present errNum stays 0 and the cookie line prints
	// null.
	for(int i=0; i<6; i++) {
	    if(t.tlvTypePresent(i)) {
		errNum = i;
		tlv = t.getTlvData(errNum);
		errorCookie = JUtil.bytesToHexString(tlv);
		break;
	    }
	}
	final String eol = "\n";
	ChoiceUI.newChoiceUI("Channel Error",
	    "Channel: " + e.getChannel() + eol 	+
	    "Cookie : " + JUtil.bytesToHexString(e.getCookie()) + eol 	+
	    "RCookie: " + errorCookie + eol 			  +
	    "Type   : " + errorMsg[errNum] + eol);
    }
}
