package component;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import main.Nickname;
import main.Oscar;
import main.Rate;

import uiutil.AolRtfArea;
import uiutil.ChoiceUI;
import uiutil.ErrorMgr;
import uiutil.IUtil;
import uiutil.IconMeter;
import uiutil.ImageLabel;
import uiutil.ImagePanel;
import uiutil.LedBar;
import uiutil.OFrame;
import uiutil.SuperLayout;
import uiutil.TransparentPanel;

import util.JUtil;

//*******************************
//
//	"LocateUI.java"
//
//	    "Key" Window Component (displays OSCAR member's info)
//
//*******************************
class LocateUI extends OFrame implements ActionListener, KeyListener {

    // PRIVATE CLASS VARIABLES
    private static String MODULE = "LocateUI";
    private static int WIDTH = 350;
    private static int HEIGHT = 350;

    // PRIVATE GLOBAL VARIABLE DECLARATIONS
    private LocateCore core;
    private Tools tools;
    private String nickname;
    private Component sendButton, cancelButton, imButton;
    private TransparentPanel userInfoPanel;
    private IconMeter classIcon;
    private ImageLabel classLabel, memberLabel;
    private PaintedIcon evilIcon;
    private ImageLabel evilLabel;
    private PaintedIcon idleIcon;
    private ImageLabel idleLabel;
    private ImageLabel logonLabel;
    private TextField nicknameField;
    private AolRtfArea dataDisplay;
    private boolean fullDataDisplay, firstShow;
    private String[] classStrings = Oscar.images.CLASS_ICON_FILES;
    private String[] classLabels = Oscar.images.CLASS_ICON_LABELS;
    private LedBar rateIndicator;
    private boolean enabled;



    // PUBLIC CONSTRUCTORS

    public
    LocateUI(LocateCore core, Tools tools, String nickname) {
        enabled = true;
        this.core = core;
        this.tools = tools;
        firstShow = true;
        ImagePanel mainPanel;
        add("Center", mainPanel = new ImagePanel());
        SuperLayout layout = new SuperLayout(mainPanel, core);
        mainPanel.setLayout(layout);
        mainPanel.add("RateBar", rateIndicator = new LedBar());
        rateIndicator.setSize(170, 22);
        if (nickname == null) {
            setTitle("Info");
            this.nickname = "";
            fullDataDisplay = false;
            mainPanel.add("Nickname", nicknameField = new TextField(16));
            nicknameField.addActionListener(this);
            layout.loadLayout("infoquery.lay");
            // Query UI:
            sendButton = layout.getLayoutComponent("Send");
            SLCommandHandler.addActionListener(sendButton, this);
            cancelButton = layout.getLayoutComponent("Cancel");
            SLCommandHandler.addActionListener(cancelButton, this);
        } else {
            setTitle("Info: " + nickname);
            this.nickname = nickname;
            fullDataDisplay = true;
            mainPanel.add("Warnings", evilIcon = new PaintedIcon(Oscar.images.MINI_ICON_SIZE,
                    Oscar.images.MINI_ICON_SIZE,
                    1));
            mainPanel.add("WarningsT", evilLabel = new ImageLabel("       ",
                    2, 5, 1));
            evilLabel.setTextStyle(0);
            mainPanel.add("IdleTime", idleIcon = new PaintedIcon(Oscar.images.MINI_ICON_SIZE, Oscar.images.MINI_ICON_SIZE, 2));
            mainPanel.add("IdleTimeT", idleLabel = new ImageLabel("MMMMMMM",
                    2, 5, 1));
            idleLabel.setTextStyle(0);
            Image[] smallClassIcons = Oscar.images.getImages(core, classStrings, mainPanel, true);
            mainPanel.add("Class", classIcon = new IconMeter("locate-class", smallClassIcons));
            mainPanel.add("ClassT", classLabel = new ImageLabel("          ",
                    2, 5, 1));
            classLabel.setTextStyle(0);
            mainPanel.add("MemberSince", memberLabel = new ImageLabel("MM MMM MMMMM",
                    2, 0, 1));
            memberLabel.setTextStyle(0);
            mainPanel.add("OnSince", logonLabel = new ImageLabel("MM MMM MMMMM",
                    2, 0, 1));
            logonLabel.setTextStyle(0);
            mainPanel.add("DisplayArea", dataDisplay = new AolRtfArea("Info", null,
                    true, false, -1, 0));
            layout.loadLayout("infowindow.lay");
            // Display UI:
            imButton = layout.getLayoutComponent("IM");
            SLCommandHandler.addActionListener(imButton, this);
            cancelButton = layout.getLayoutComponent("Close");
            SLCommandHandler.addActionListener(cancelButton, this);
        }
        updateRate(core.getRate());
        pack();

    } /* END CONSTRUCTOR */

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (sendButton != null) sendButton.setEnabled(enabled);
        if (imButton != null) imButton.setEnabled(enabled);
        if (enabled)
            setCursor(Cursor.getDefaultCursor());
        else
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    /*****
     * BEGIN Listener Interface Methods
     *****/
    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();
        if (source.equals(sendButton) || source.equals(nicknameField)) {
            locateButtonAction();
        } else if (source.equals(imButton)) {
            icbmButtonAction();
        } else if (source.equals(cancelButton)) {
            setVisible(false);
            dispose();
        }
    } /* END ACTION_PERFORMED */

    /* *****
    * BEGIN KeyListener Interface Methods
    ******* */
    public void keyPressed(KeyEvent e) {
    } /* END KEY_PRESSED() */

    public void keyReleased(KeyEvent e) {
        char key = e.getKeyChar();
        if (key != '\u0002' && key == KeyEvent.VK_TAB) {
            icbmButtonAction();
        }
    } /* END KEY_RELEASED() */

    public void keyTyped(KeyEvent e) {
    } /* END KEY_TYPED() */

    /*****
     * END Listener Interface Methods
     *****/

    public String getNickname() {
        return nickname;
    } /* END GET_NICKNAME() */

    /*****
     * BEGIN Tool's User Interface Methods
     *****/
    public void removeNotify() {

        // Be gone all ye minions!!
        removeAll();

        if (core != null)
            core.removeUI(this);
        core = null;
        tools = null;
        nickname = null;
        sendButton = null;
        cancelButton = null;
        imButton = null;
        userInfoPanel = null;
        classIcon = null;
        classLabel = null;
        memberLabel = null;
        evilIcon = null;
        evilLabel = null;
        idleIcon = null;
        idleLabel = null;
        logonLabel = null;
        nicknameField = null;
        if (dataDisplay != null)
            dataDisplay.destroy();
        dataDisplay = null;
        classStrings = null;
        classLabels = null;
        rateIndicator = null;

        super.removeNotify();
    } /* END REMOVE_NOTIFY() */

    /*****
     * END Tool's User Interface Methods
     *****/

    /*****
     * BEGIN Doers
     *****/
    private void
    locateButtonAction() {
        String newNickname = nicknameField.getText();
        if ((newNickname == null) || (newNickname.length() <= 0)) {
            ChoiceUI.newChoiceUI("Locate Alert", "Please provide the name of the member you wish to locate.", Oscar.WARNING_SOUND);
        } else {
            nickname = newNickname;
            setVisible(false);
            core.locate(nickname);
            dispose();
        }
    } /* END LOCATE_BUTTON_ACTION() */

    private void
    icbmButtonAction() {
        Tool icbmTool = tools.get("tool.icbm");
        if (icbmTool != null) {
            Vector nicknames = new Vector(1);
            nicknames.addElement(nickname);
            icbmTool.initiate(nicknames, null);
        } else
            ErrorMgr.warn(MODULE, "The IM service is currently unavailable.");
    } /* END ICBM_BUTTON_ACTION() */

    /*****
     * END Doers
     *****/

    /*****
     * BEGIN Convenience Methods
     *****/
    public void
    showData(Nickname nickInfo, String mimeType, byte[] data) {
        if (fullDataDisplay) {
            String userData;
            if (data != null)
                userData = new String(data);
            else
                userData = LocateCore.LOCATE_INFO;
            if (!(userData.toUpperCase().startsWith("<HTML>")))
                userData = JUtil.htmlize(userData);
            if (mimeType == null)
                mimeType = LocateCore.DEFAULT_MIME_TYPE;
            if (nickInfo.nickname == null) {
                nickInfo.nickname = LocateCore.BLANK_NICKNAME;
            }
            if ((!(mimeType.toLowerCase().startsWith("text/plain")))
                    && (!(mimeType.toLowerCase().startsWith("text/x-aolrtf")))
                    && (!(mimeType.toLowerCase().startsWith("text/aolrtf")))
                    && (!(mimeType.toLowerCase().startsWith("text/html")))) {
                String errorMsg = "Unsupported MIME type \"" + mimeType + "\".";
                ErrorMgr.warn(MODULE, errorMsg + "Will try to display as HTML.");
            }
            if (userData != null) {
                dataDisplay.setHTML(userData);
            }
            if (firstShow) {
                pack();
                Rectangle bounds = getBounds();
                if (bounds.width > WIDTH)
                    WIDTH = bounds.width;
                if (bounds.height > HEIGHT)
                    HEIGHT = bounds.height;
                setSize(WIDTH, HEIGHT);
            }
            updateRate(core.getRate());
            updateUserInfo(nickInfo);
            // Display window
            setVisible(true);
            if (firstShow) {
                IUtil.playSound(core, "Info");
                firstShow = false;
            }
        }
    } /* END SHOW_DATA() */

    public void
    updateRate(Rate rateInfo) {
        if ((rateInfo != null)
                && (rateIndicator != null)) {
            if (rateInfo.limited)
                rateIndicator.setLimits(rateInfo.disconnect, rateInfo.clear, rateInfo.clear, rateInfo.maxAve);
            else
                rateIndicator.setLimits(rateInfo.disconnect, rateInfo.limit, rateInfo.alert, rateInfo.maxAve);
            rateIndicator.setValue(rateInfo.rate);
        }
    } /* END UPDATE_RATE() */

    public void
    updateUserEvil(int evil) {
        evilIcon.set(evil);
        evilLabel.setText(String.valueOf(evil));
    } /* END UPDATE_USER_EVIL() */

    public void
    updateUserInfo(Nickname nickInfo) {
        int classCode = nickInfo.getClassCode();
        classIcon.set(classCode + 1);
        String className = classLabels[classCode + 1];
        while (className.length() < 8)
            className += "  ";
        classLabel.setText(className);
        String createdDate = nickInfo.memberSinceAsString();
        if (createdDate == null) {
            createdDate = "Unknown";
        }
        memberLabel.setText(createdDate);
        evilIcon.set(nickInfo.evil);
        evilLabel.setText(String.valueOf(nickInfo.evil));
        idleIcon.set(nickInfo.idleTime);
        idleLabel.setText(JUtil.timeString(nickInfo.idleTime));
        logonLabel.setText(JUtil.shortDate(nickInfo.signonTOD));
    } /* END UPDATE_USER_INFO() */
/*****
 * END Convenience Methods
 *****/

}
