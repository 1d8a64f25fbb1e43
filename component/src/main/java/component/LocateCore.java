package component;

import java.util.Vector;

import main.BOSCore;
import main.LocateAPI;
import main.Nickname;
import main.Oscar;
import main.Rate;

import uiutil.PropertySheet;

import util.JUtil;
import util.KeyBindings;
import util.Log;

/*
    LocateCore

    The user information tool: asks the server about a user and shows the answer in a
    LocateUI window, one window a user. It also hands the local user's own profile to the
    server at sign-on.

*/
public class LocateCore implements LocateAPI {

    private static final String MODULE = "LocateCore";
    public static final String MODULE_NAME = "tool.locate";
    private static final String[] UIPACK_NAMES = {MODULE_NAME};
    private static final String DISPLAY_NAME = "Info";

    // Config section of the own profile, and the key in it that stops the missing profile warning
    public static String LOCATE_KEY = "Locate";
    public static String WARNING_KEY = "dontWarnMissingProfile";
    static String PROFILE_KEY = "profile";

    public static String LOCATE_INFO = "This user has no information available.";
    public static String DEFAULT_MIME_TYPE = "text/plain";
    public static String BLANK_NICKNAME = "";

    private BOSCore bosCore;
    private Tools tools;
    // the open windows
    private Vector uis = new Vector();
    private int maxSignatureSize = -1;

    public LocateCore(BOSCore bosCore, Tools tools) {
        this.bosCore = bosCore;
        this.tools = tools;
        tools.register(getModuleName(), this);
    }

    public void locate(String nickname) {
        bosCore.locate(nickname);
    }

    public Rate getRate() {
        return bosCore.getRate(BOSCore.Locate, System.currentTimeMillis());
    }

    void removeUI(LocateUI ui) {
        uis.removeElement(ui);
    }

    private LocateUI getUI(String nickname) {
        for (int i = 0; i < uis.size(); i++) {
            LocateUI ui = (LocateUI) uis.elementAt(i);
            if (Nickname.normalize(nickname).equals(Nickname.normalize(ui.getNickname())))
                return ui;
        }
        return null;
    }

    /*****
     * BEGIN LocateAPI
     *****/

    public void setMaxSignatureSize(int size) {
        maxSignatureSize = size;
    }

    /**
     * The server's answer: shown in the user's window, opened if need be.
     */
    public void setUserSignature(Nickname user, String mimeType, byte[] signature) {
        LocateUI ui = getUI(user.nickname);
        if (ui == null) {
            ui = new LocateUI(this, tools, user.nickname);
            uis.addElement(ui);
        }
        ui.showData(user, mimeType, signature);
    }

    public String getSignatureMimeType() {
        return DEFAULT_MIME_TYPE;
    }

    /**
     * The own profile from the config, cut to the size the server allows; null if there is none.
     */
    public byte[] getSignature() {
        String profile = Oscar.config.getValue(LOCATE_KEY + "." + PROFILE_KEY);
        if (profile == null)
            return null;
        byte[] data = profile.getBytes();
        if ((maxSignatureSize >= 0) && (data.length > maxSignatureSize)) {
            byte[] cut = new byte[maxSignatureSize];
            System.arraycopy(data, 0, cut, 0, maxSignatureSize);
            data = cut;
        }
        return data;
    }

    /*****
     * BEGIN UIAPI
     *****/

    public void updateUserInfo(Nickname info) {
        LocateUI ui = getUI(info.nickname);
        if (ui != null)
            ui.updateUserInfo(info);
    }

    public void updateUserEvil(String nickname, int evil) {
        LocateUI ui = getUI(nickname);
        if (ui != null)
            ui.updateUserEvil(evil);
    }

    public void updateRate() {
        Rate rate = getRate();
        for (int i = 0; i < uis.size(); i++)
            ((LocateUI) uis.elementAt(i)).updateRate(rate);
    }

    public void setEnabled(boolean enabled) {
        for (int i = 0; i < uis.size(); i++)
            ((LocateUI) uis.elementAt(i)).setEnabled(enabled);
    }

    public void connect() {
    }

    public void disconnect() {
    }

    /*****
     * BEGIN Tool
     *****/

    public int id() {
        return 1;
    }

    public int version() {
        return 1;
    }

    public FolderInfo[] configure(SetupUI setupUI) {
        return new FolderInfo[] {new FolderInfo(this, 0, DISPLAY_NAME, "Profile")};
    }

    public PropertySheet getPropertySheet(FolderInfo info, SetupUI setupUI) {
        return new ProfileProps(this, setupUI);
    }

    /**
     * The profile sheet saved a new profile; the server has it at once when online.
     */
    void setProfile(String profile) {
        Oscar.config.setValue(LOCATE_KEY + "." + PROFILE_KEY, profile);
        bosCore.sendInfo();
    }

    public void exportProperties(KeyBindings config, KeyBindings exportSettings) {
        String enabled = exportSettings.getValue(LOCATE_KEY);
        KeyBindings locate = Oscar.config.getKeyBindings(LOCATE_KEY);
        if (((enabled == null) || JUtil.isTrue(enabled)) && (locate != null))
            config.setValues(LOCATE_KEY, locate);
    }

    public void importProperties(KeyBindings imported, KeyBindings target,
                                 KeyBindings importSettings, boolean replace) {
        KeyBindings locate = Oscar.config.getKeyBindings(LOCATE_KEY);
        if (!replace && (locate != null))
            target.setValues(LOCATE_KEY, locate);
        String enabled = importSettings.getValue(LOCATE_KEY);
        locate = imported.getKeyBindings(LOCATE_KEY);
        if (((enabled == null) || JUtil.isTrue(enabled)) && (locate != null))
            target.setValues(LOCATE_KEY, locate);
    }

    /**
     * A window for each name: a query window for a null or empty name, else the server is asked.
     */
    public boolean initiate(Vector nicknames, KeyBindings props) {
        for (int i = 0; (nicknames != null) && (i < nicknames.size()); i++) {
            String nickname = (String) nicknames.elementAt(i);
            if ((nickname == null) || (nickname.length() == 0))
                new LocateUI(this, tools, null).setVisible(true);
            else
                locate(nickname);
        }
        return true;
    }

    public void shutdown() {
        Log.log(MODULE, Log.INFO, "got shutdown.");
    }

    public String getModuleName() {
        return MODULE_NAME;
    }

    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    public String[] getUIPackNames() {
        return UIPACK_NAMES;
    }
}
