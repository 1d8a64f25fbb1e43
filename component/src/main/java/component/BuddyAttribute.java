/*
 * Holds the colours and font settings for buddy text as public fields. setValues writes all six
 * fields at once, while setTextColors and setFontAttribute write smaller groups. The no-argument
 * constructor gives black text on white, light grey dim text and 12-point plain Dialog. getFont
 * builds a Font from whatever the fields hold at the time of the call.
 */
package component;

import java.awt.Color;
import java.awt.Font;

public class BuddyAttribute {

  public Color textFgColor, textBgColor, textDimColor;
  public String fontName;
  public int fontStyle, fontSize;

  public BuddyAttribute() {
    setValues(Color.black, Color.white, Color.lightGray, "Dialog", Font.PLAIN, 12);
  }

  /**
   * Copies field by field, so the copy shares the same Color and String instances as ba; both
   * types are immutable, so later setters on either object do not affect the other.
   */
  public BuddyAttribute(BuddyAttribute ba) {
    setValues(ba.textFgColor, ba.textBgColor, ba.textDimColor, ba.fontName, ba.fontStyle,
        ba.fontSize);
  }

  public BuddyAttribute(Color textFgColor, Color textBgColor, Color textDimColor, String fontName,
      int fontStyle, int fontSize) {
    setValues(textFgColor, textBgColor, textDimColor, fontName, fontStyle, fontSize);
  }

  public String toString() {
    return new StringBuffer("textFgColor = ").append(textFgColor).append("\n").append(
        "textBgColor = ").append(textBgColor).append("\n").append("textDimColor = ").append(
        textDimColor).append("\n").append("fontName = ").append(fontName).append("\n").append(
        "fontStyle = ").append(fontStyle).append("\n").append("fontSize = ").append(fontSize)
        .append("\n").toString();
  }

  public void setValues(Color textFgColor, Color textBgColor, Color textDimColor, String fontName,
      int fontStyle, int fontSize) {
    this.textFgColor = textFgColor;
    this.textBgColor = textBgColor;
    this.textDimColor = textDimColor;
    this.fontName = fontName;
    this.fontStyle = fontStyle;
    this.fontSize = fontSize;
  }

  /**
   * Leaves textDimColor as it was; only setValues and the constructors replace it.
   */
  public void setTextColors(Color textFgColor, Color textBgColor) {
    this.textFgColor = textFgColor;
    this.textBgColor = textBgColor;
  }

  public void setFontAttribute(String fontName, int fontStyle, int fontSize) {
    this.fontName = fontName;
    this.fontStyle = fontStyle;
    this.fontSize = fontSize;
  }

  /**
   * A new Font is created on every call, so changes to the fields affect only fonts requested
   * afterwards.
   */
  public Font getFont() {
    return new Font(fontName, fontStyle, fontSize);
  }

}
