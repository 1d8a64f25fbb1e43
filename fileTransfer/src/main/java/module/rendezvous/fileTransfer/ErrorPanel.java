/*
 * Shows a received rendezvous error as a label naming its error code, with an OK button that calls
 * dispose on the FxferUI passed in.
 */
package module.rendezvous.fileTransfer;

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

class ErrorPanel extends Panel implements ActionListener {
    /**
     * Indexed by the TLV type found in the error parameters; getErrorMsg checks only types 0 to 5,
     * so the table must keep six entries.
     */
    private static final String[] errorMsg = {
      /* 0x00 */  "REQUEST_UNSUPPORTED",
      /* 0x01 */  "REQUEST_DENIED",
      /* 0x02 */  "REQUEST_IGNORED",
      /* 0x03 */  "BUSTED_PARAMETERS",
      /* 0x04 */  "REQUEST_TIMED_OUT",
      /* 0x05 */  "ONLINE_BUT_NOT_AVAILABLE"
    };

    Button okButton;
    FxferUI fxferUI;
    FileTransfer fileTransfer;

    public ErrorPanel(FileTransfer fileTransfer, FxferUI fxferUI, RendezvousEvent event) {
        super();
        this.fxferUI = fxferUI;
        this.fileTransfer = fileTransfer;
        Container bPanel = new Panel();
        bPanel.add(okButton = new Button("OK"));
        okButton.addActionListener(this);

        setLayout(new BorderLayout());
        add("South", bPanel);
        add("Center", new Label(getErrorMsg(event)));
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            fxferUI.dispose();
        }
    }

    private String getErrorMsg(RendezvousEvent event) {
            byte cookie[] = event.getCookie();
            TLV tlv = event.getRendezvousParams();
            // Without parameters there is no type to look up, so fixed text is returned instead of
            // a table entry.
            if (tlv == null) return "Unknown: Null Parameter";
            int errCode = 0;
            String errString = null;
            // The lowest type present wins: if types 3 and 4 are both present, the loop stops at
            // 3, giving BUSTED_PARAMETERS. If none is present, errCode stays 0 and
            // REQUEST_UNSUPPORTED is shown.
            for (int i = 0; i < 6; i++) {
                if (tlv.tlvTypePresent(i)) {
                    errCode = i;
                    errString = JUtil.bytesToHexString(tlv.getTlvData(errCode));
                    break;
                }
            }
            return errorMsg[errCode];
        }

}
