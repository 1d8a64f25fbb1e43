package module.aolim.ui;

import java.awt.Color;
import java.awt.Font;

/**
 * The user's IM window settings: message font and colours, name and window
 * colours, sounds, time stamps and the Enter key. UiBean fills it from the
 * IM section of the config and every ImUI shares the one object.
 */
class ImAttribute {

  String fontName = "Helvetica";
  int fontStyle = Font.PLAIN;
  int fontSize = 12;

  Color textFgColor = Color.black;
  Color textBgColor = Color.white;
  Color myNameColor = Color.red;
  Color otherNameColor = Color.blue;
  Color windowColor = Color.white;

  boolean playSendSound = true;
  boolean playReceiveSound = true;
  boolean playRingSound = true;
  boolean viewTimeStamps = false;
  boolean enterKeyInserts = false;

  void setSoundAttribute(boolean send, boolean receive, boolean ring) {
    playSendSound = send;
    playReceiveSound = receive;
    playRingSound = ring;
  }

  void setSightAttribute(Color fg, Color bg, Color myName, Color otherName, Color window,
                         String font, int style, int size) {
    textFgColor = fg;
    textBgColor = bg;
    myNameColor = myName;
    otherNameColor = otherName;
    windowColor = window;
    fontName = font;
    fontStyle = style;
    fontSize = size;
  }
}
