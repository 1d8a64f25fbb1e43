/*
 * Receives the timer event queued by ChoiceUI.newChoiceUI and builds the dialog from it. The event
 * parameter must be the 16-element Vector in the order newChoiceUI fills it; a null parameter or
 * one of any other size is ignored and no dialog is built.
 */
package uiutil;

import java.util.Vector;

import util.TimerListener;

class ChoiceUIHelper implements TimerListener {
    public void timerEvent(String name, int id, Object eventParam) {
        Vector param = (Vector) eventParam;
        if (param != null && param.size() == 16) {
         // Index 15 becomes the constructor's muiFrame, where -1 means no border.
         new ChoiceUI((OFrame) param.elementAt(0),
               (ChoiceListener) param.elementAt(1), ((Integer) param.elementAt(2)).intValue(), // choiceID
               param.elementAt(3), // callback
               (String) param.elementAt(4), // title
               (String) param.elementAt(5), // message
               (String) param.elementAt(6), // button1
               (String) param.elementAt(7), // button2
               (String) param.elementAt(8), // button3
               (String) param.elementAt(9), // button4
               (String) param.elementAt(10), // sound
               ((Boolean) param.elementAt(11)).booleanValue(), // visible
               ((Boolean) param.elementAt(12)).booleanValue(), // modal
               (String) param.elementAt(13), // checkLabel
               (String) param.elementAt(14), // checkResource
               ((Integer) param.elementAt(15)).intValue()); // border
         }
    }
}
