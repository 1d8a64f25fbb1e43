package component;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import main.Oscar;

import uiutil.PropertySheet;
import uiutil.TransparentPanel;
import uiutil.UIPack;

/**
 * A tabbed folder panel that shows one property sheet per tab.
 */
public class Folders extends TransparentPanel implements MouseListener {

    // Tab section
    private int
        TAB_HEIGHT = 19,
        FOLDER_TOP = TAB_HEIGHT - 3,
        TAB_WIDTH = 80,
        BASELINE = 14;

    // Layout section
    private int
        WIDTH = 330,
        HEIGHT = 280,
        LEFT_INDENT = 3,
        BORDER = 3;

    // Tab image indices
    private int
        FG = 0,
        BG = 1;

    private FolderInfo folders[];
    private Image tabs[][], tabForeground, tabBackground;
    private int showing;

    private Font backgroundFont, foregroundFont;
    private CardLayout cardLayout;
    private SetupUI setupUI;

    /**
     * folders[] contains an element for each folder; property sheets that
     * are not yet created are added when their tab is selected.
     */
    public Folders(SetupUI setupUI, UIPack uiPack,
        FolderInfo[] folders, int showing) {

        this.folders = folders;
        this.showing = showing;
        this.setupUI = setupUI;

        addMouseListener(this);
        tabs = new Image[folders.length][2];
        tabForeground = Oscar.images.getImage(uiPack, "TabFG", this, true);
        tabBackground = Oscar.images.getImage(uiPack, "TabBG", this, true);

        // Container attributes
        setSize(WIDTH, HEIGHT);
        cardLayout = new CardLayout();
        setLayout(cardLayout);
        Component sheet;

        // Add the property sheets that already exist
        for (int i = 0; i < folders.length; i++) {
            sheet = folders[i].getPropertySheet();
            if (sheet != null) {
                add(folders[i].getFolderName(), sheet);
                // A sheet gets x 3, y 19, width 324 and height 258. Bounds are set by hand because
                // doLayout below never runs the layout manager.
                sheet.setBounds(BORDER, TAB_HEIGHT,
                    WIDTH - 2 * BORDER, HEIGHT - BORDER - TAB_HEIGHT);
            } // if
        } // for

        // Fall back to the first folder if the index is out of range
        if (showing < 0 || showing >= folders.length) this.showing = 0;
    } // Folders(SetupUI, UIPack, FolderInfo[], int)

    public void addNotify() {
        // Tab images are built here because createImage returns null until the component has a
        // peer.
        super.addNotify();
        for (int i = 0; i < folders.length; i++) {
            tabs[i][FG] = makeTab(folders[i].getFolderName(), getForegroundFont(), tabForeground);
            tabs[i][BG] = makeTab(folders[i].getFolderName(), getBackgroundFont(), tabBackground);
        } // for
    } // addNotify()

    /**
     * Returns true if any pieces have been changed.
     */
    public boolean changed() {

        boolean changed = false;

        PropertySheet sheet;
        for (int i = 0; i < folders.length; i++) {
            sheet = folders[i].getPropertySheet();
            // The loop stops at the first changed sheet. Sheets never created count as unchanged.
            if (sheet != null && sheet.changed()) {
                changed = true;
                break;
            } // if
        } // for

        return changed;
    } // changed()

    /**
     * This draws a 3-pixel bevel: a black outline, two white lines at the top and left, and two
     * black lines at the bottom and right. The horizontal extent is the fixed WIDTH while the
     * vertical extent follows the actual height.
     */
    public void drawBackdrop(Graphics g) {
        Dimension size = getSize();

        g.setColor(Color.black);
        g.drawLine(0, FOLDER_TOP, 0, size.height - 1);
        g.drawLine(WIDTH - 1, FOLDER_TOP, WIDTH - 1, size.height - 1);
        g.drawLine(0, size.height - 1, WIDTH - 1, size.height - 1);
        g.drawLine(0, FOLDER_TOP, WIDTH - 1, FOLDER_TOP);

        g.setColor(Color.white);
        g.drawLine(1, FOLDER_TOP + 1, 1, size.height - 2);
        g.drawLine(2, FOLDER_TOP + 2, 2, size.height - 3);
        g.drawLine(1, FOLDER_TOP + 1, WIDTH - 2, FOLDER_TOP + 1);
        g.drawLine(2, FOLDER_TOP + 2, WIDTH - 3, FOLDER_TOP + 2);

        g.setColor(Color.black);
        g.drawLine(WIDTH - 2, FOLDER_TOP + 1, WIDTH - 2, size.height - 2);
        g.drawLine(WIDTH - 3, FOLDER_TOP + 2, WIDTH - 3, size.height - 3);
        g.drawLine(1, size.height - 2, WIDTH - 2, size.height - 2);
        g.drawLine(2, size.height - 3, WIDTH - 3, size.height - 3);

        g.setColor(Color.lightGray);
        // With a height of 280 the fill starts at y 19 and is 258 pixels high, which fits inside
        // the bevel.
        g.fillRect(3, FOLDER_TOP + 3, WIDTH - 6, size.height - 6 - FOLDER_TOP);

        // Tabs are painted last so they cover the top border line.
        paintTabs(g);
    } // drawBackdrop(Graphics)

    private Font getBackgroundFont() {
        if (backgroundFont == null) {
            Font def = getFont();
            // The font is cached after first use and keeps the component font's family and size.
            // Plain text marks unselected tabs and bold text the selected one.
            backgroundFont = new Font(def.getName(), Font.PLAIN, def.getSize());
        } // if
        return backgroundFont;
    } // getBackgroundFont()

    private Font getForegroundFont() {
        if (foregroundFont == null) {
            Font def = getFont();
            foregroundFont = new Font(def.getName(), Font.BOLD, def.getSize());
        } // if
        return foregroundFont;
    } // getForegroundFont()

    public void selectCard(int which) {
        // -1 means the folder currently showing.
        if (which == -1) which = showing;

        // If the panel isn't there yet, create it first
        if (folders[which].getPropertySheet() == null) {
            PropertySheet sheet = folders[which].getModule().
                getPropertySheet(folders[which], setupUI);
            // The created sheet is stored in the FolderInfo, so the module is asked for it only
            // once.
            folders[which].propertySheet = sheet;
            add(folders[which].getFolderName(), sheet);
            sheet.setBounds(BORDER, TAB_HEIGHT,
                WIDTH - 2 * BORDER, HEIGHT - BORDER - TAB_HEIGHT);
        } // if

        cardLayout.show(this, folders[which].getFolderName());
    } // selectCard(int)

    public boolean help() {
        // The showing folder's sheet must already exist, which selectCard guarantees once it has
        // run.
        return folders[showing].getPropertySheet().help();
    } // help()

    public Insets getInsets() {
        // The top inset reserves the tab strip above the cards.
        return new Insets(TAB_HEIGHT, BORDER, BORDER, BORDER);
    } // getInsets()

    /**
     * Draws a tab image with the given title centered over the backdrop.
     *
     * @see #drawBackdrop
     */
    private Image makeTab(String title, Font font, Image backdrop) {

        Image tab = createImage(TAB_WIDTH, TAB_HEIGHT);
        Graphics g = tab.getGraphics();

        g.drawImage(backdrop, 0, 0, this);

        FontMetrics fm = getFontMetrics(font);
        g.setFont(font);
        g.setColor(Color.black);
        // The title is centered; a 40-pixel title starts at x = (80 - 40) / 2 = 20.
        g.drawString(title, (TAB_WIDTH - fm.stringWidth(title)) / 2, BASELINE);
        g.dispose();
        g = null;

        return tab;
    } // makeTab(String, Font, Image)

    public Dimension getMinimumSize() {
        return new Dimension(WIDTH, HEIGHT);
    } // getMinimumSize()

    public void mouseClicked(MouseEvent e) {
    } // mouseClicked(MouseEvent)

    public void mouseEntered(MouseEvent e) {
    } // mouseEntered(MouseEvent)

    public void mouseExited(MouseEvent e) {
    } // mouseExited(MouseEvent)

    public void mousePressed(MouseEvent e) {
    } // mousePressed(MouseEvent)

    public void mouseReleased(MouseEvent e) {
        // Only clicks in the tab strip, y below 19, can switch folders.
        if (e.getY() < TAB_HEIGHT) {

            // Get the clicked tab
            int clicked =
                getTabClicked(e.getX());

            // Allow user to switch tabs
            if (clicked >= 0 && clicked < folders.length && clicked != showing) {

                // Show the folder
                showing = clicked;
                repaint();
                selectCard(showing);
            } // if
        } // if
    } // mouseReleased(MouseEvent)

    /**
     * Returns the folder index clicked given a pointer left-right position,
     * or the number of folders if no tab was hit.
     */
    private int getTabClicked(int x) {
        // Hidden tabs take no slot, so slot positions do not match folder indexes. The returned
        // value is the folder index.
        int show = 0, left;
        int i;
        for (i = 0; i < folders.length; i++)
            if (folders[i].isEnabled()) {
                left = LEFT_INDENT + show * TAB_WIDTH;
                // Slot k covers x from 3 + 80k to 81 + 80k, so slot 0 covers x 3 to 81.
                if (x > left - 1 &&
                    x < left + TAB_WIDTH - 1)
                    break;

                show++;
            } // if
        return i;
    } // getTabClicked(int)

    public void paint(Graphics g) {
        drawBackdrop(g);
        // The sheets are lightweight, so they are drawn here, over the backdrop.
        super.paint(g);
    } // paint(Graphics)

    public void doLayout() {
        // The layout manager is not run here, which is why sheet bounds are set explicitly.
        repaint();
    } // doLayout()

    public void paintTabs(Graphics g) {
        int show = 0;
        for (int i = 0; i < folders.length; i++) {
            if (folders[i].isEnabled()) {
                // If the showing folder is hidden, no tab is drawn in the foreground style.
                if (i == showing)
                    g.drawImage(tabs[i][FG], LEFT_INDENT + show * TAB_WIDTH, 0, this);
                else
                    g.drawImage(tabs[i][BG], LEFT_INDENT + show * TAB_WIDTH, 0, this);
                show++;
            } // if
        } // for
    } // paintTabs(Graphics)

    public Dimension getPreferredSize() {
        return getMinimumSize();
    } // getPreferredSize()

    public void removeNotify() {
        removeAll();
        // After this the component cannot be shown again because its folders and images are gone.
        if (folders != null && tabs != null) {
            for (int i = 0; i < folders.length; i++)
                if (tabs[i] != null) {
                    tabs[i][FG] = null;
                    tabs[i][BG] = null;
                    folders[i] = null;
                } // if
            tabs = null;
            folders = null;
        } // if
        tabForeground = null;
        tabBackground = null;
        backgroundFont = null;
        foregroundFont = null;
        cardLayout = null;
        setLayout(null);
        super.removeNotify();
    } // removeNotify()

    public void reset() {
        // Reset all components back to their initial (or default) values
        PropertySheet sheet;
        for (int i = 0; i < folders.length; i++) {
            sheet = folders[i].getPropertySheet();
            // Only sheets that were created are reloaded.
            if (sheet != null) sheet.setValues();
        } // for
    } // reset()

    /**
     * Saves every changed piece and returns the result of the last save.
     */
    public boolean save() {
        boolean saved = false;
        PropertySheet sheet;
        for (int i = 0; i < folders.length; i++) {
            sheet = folders[i].getPropertySheet();
            // Unchanged and never-created sheets are skipped. The result comes from the last sheet
            // that was saved, and is false when none had changed.
            if (sheet != null && sheet.changed()) saved = sheet.save();
        } // for
        return saved;
    } // save()

    public void update(Graphics g) {
        // This paints directly without the default clear to the background color.
        paint(g);
    } // update(Graphics)

    /**
     * Shows the disabled tab given its index position.
     */
    public void showTab(int pos) {
        folders[pos].setEnabled(true);
        // The foreground font is only set once addNotify has built the tabs, so no repaint happens
        // before that.
        if (this.foregroundFont != null) repaint();
    } // showTab(int)

    /**
     * Shows the disabled tab given its folder name.
     */
    public void showTab(String folder) {
        if (folder == null) return;
        else for (int i = 0; i < folders.length; i++)
            if (folder.equals(folders[i].getFolderName())) {
                showTab(i);
                return;
            } // if
    } // showTab(String)

    /**
     * Hides the showing tab given its index position.
     */
    public void hideTab(int pos) {
        // Hiding a tab does not change showing, so the hidden folder's card stays displayed.
        folders[pos].setEnabled(false);
        if (this.foregroundFont != null) repaint();
    } // hideTab(int)

    /**
     * Hides the showing tab given its folder name.
     */
    public void hideTab(String folder) {
        if (folder == null) return;
        else for (int i = 0; i < folders.length; i++)
            if (folder.equals(folders[i].getFolderName())) {
                hideTab(i);
                return;
            } // if
    } // hideTab(String)

} // Folders
