package module.aolim.ui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Shows how an IM conversation looks in the colours and font chosen on the
 * ImWindowProps sheet: the window colour behind two lines, each a coloured
 * name followed by message text on its background colour.
 */
class SampleTextPanel extends Canvas {
  private ImWindowProps props;

  SampleTextPanel(ImWindowProps props) {
    this.props = props;
  }

  public Dimension getPreferredSize() {
    return new Dimension(150, 60);
  }

  public void paint(Graphics g) {
    // fg, bg, my name, buddy's name, window
    Color[] c = props.getColors();
    g.setColor(c[4]);
    g.fillRect(0, 0, getSize().width, getSize().height);
    g.setFont(getFont());
    FontMetrics fm = g.getFontMetrics();
    line(g, fm, c[2], c[0], c[1], "Me:", " Hello", 2);
    line(g, fm, c[3], c[0], c[1], "Buddy:", " Hi there", 2 + fm.getHeight());
  }

  private void line(Graphics g, FontMetrics fm, Color name, Color fg, Color bg,
                    String who, String text, int top) {
    int x = 2 + fm.stringWidth(who);
    g.setColor(name);
    g.drawString(who, 2, top + fm.getAscent());
    g.setColor(bg);
    g.fillRect(x, top, fm.stringWidth(text), fm.getHeight());
    g.setColor(fg);
    g.drawString(text, x, top + fm.getAscent());
  }
}
