package uiutil;

import java.awt.Container;

/**
 * Handles a layout command. All of its arguments arrive as a single string.
 */
public interface SLCommandListener {
    /*** Processes a command with the arguments for the command
    passed in a string.
    ***/

    boolean processCommand(SuperLayout smgr, UIPack uipack, 
        Container parent, String args);
}
