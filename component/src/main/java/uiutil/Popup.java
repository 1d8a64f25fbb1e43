package uiutil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.Window;

// This class displays a window that pops up to temporarily show a text
public class Popup {

    /**
     * One window shared by every caller and owned by OFrame.defaultFrame, so only one popup can
     * show at a time.
     */
    private static Window popup = new Window(OFrame.defaultFrame);

    private static String lastText;

    private static Color fgColor = SystemColor.infoText;
    private static Color bgColor = SystemColor.info;

    static {
        popup.setForeground(fgColor); 
        popup.setBackground(bgColor);
    }

    private Popup() {}

    public static void restoreColors() {
        popup.setForeground(fgColor); 
        popup.setBackground(bgColor);
    }

    // If the text is the same as the last text displayed,
    // then we do not need to rebuild the popup window,
    // otherwise its contents are rebuilt to display the new text
    public static void showPopup( String text, int x, int y,
            boolean useSeparator) {
        // The label is rebuilt only when the text changes. Repeated calls with the same text just
        // move the window.
        if (lastText == null || !lastText.equals(text)) {
            popup.removeAll(); 
            MultiLineLabel label;
            if (useSeparator)
                label = new MultiLineLabel(text, ':');
            else
                label = new MultiLineLabel(text, 2 , 2);
            label.setBorder(MultiLineLabel.BORDER_SIMPLE);
            popup.add("Center", label);
            Dimension size = label.getPreferredSize();
            popup.setSize(size.width, size.height);
            // pack resizes the window to its layout's preferred size.
            popup.pack();
            lastText = text;
        }
        popup.setLocation( x, y );
        popup.setVisible(true);
    }

    public static void showPopup( String text, int x, int y, Color fg, Color bg,
            boolean useSeparator) {
        // These colours stay on the shared window for later calls until restoreColors is called.
        popup.setForeground(fg);
        popup.setBackground(bg);
        showPopup(text, x, y, useSeparator);
    }


    public static void showPopup( String text, int x, int y) {
        showPopup(text, x, y, false);
    }

    // the text parameter is unused
    public static void hidePopup( String text ) {
        hidePopup();
    }

    public static void hidePopup() {
        popup.setVisible(false);
    }
}
