package uiutil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;

/**
 * Draws text broken at newlines, one string per line, with an optional border. In attribute mode
 * each line is also split at a separator into a left part and a right part, drawn as two columns.
 */
public class  MultiLineLabel extends Component {
  protected String[] lines;
  protected int num_lines;
  protected int margin_width;
  protected int margin_height;
  protected int line_height;
  protected int line_ascent;
  protected int[] line_widths;
  protected int max_width;

  public static int LEFT=0;
  public static int CENTER=1;
  public static int RIGHT=2;
  public static int BORDER_SIMPLE = 0;
  public static int BORDER_IN = BORDER_SIMPLE+1;
  public static int BORDER_OUT = BORDER_IN+1;

  protected int alignment = LEFT;
  private boolean dimmed = false;
  private int borderType = BORDER_OUT+1;  // make sure there is no border

  private boolean attribLabel = false; // is this an attribute label
  private int cmaxWidth;
  private char separator; // separator - labels  vals

  /** Break the label up into lines.  This internal utility method
   * is used by the constructor and by the setLabel() method */
  protected void newLabel(String label) {
    // StringTokenizer skips empty tokens, so blank lines vanish and an empty label gives zero
    // lines.
    StringTokenizer t = new StringTokenizer(label, "\n");
    num_lines = t.countTokens();
    // An attribute label keeps room for the right-hand parts, as its constructor does.
    lines = new String[attribLabel ? 2*num_lines : num_lines];
    line_widths = new int[num_lines];
    for(int i = 0; i < num_lines; i++) lines[i] = t.nextToken();
  }

  /**
   * Font metrics can be null before the component has a font. Sizes then keep their old values
   * until addNotify or setFont measures again.
   */
  protected void measure() {
    FontMetrics f = getFontMetrics(getFont());
    if (f == null) return;
    line_height = f.getHeight();
    line_ascent = f.getAscent();
    max_width = 0;
    for(int i = 0; i < num_lines; i++) {
      line_widths[i] = f.stringWidth(lines[i]);
      if (line_widths[i] > max_width) 
        max_width = line_widths[i];
    }
    // The split waits until here because column widths need font metrics.
    if (attribLabel)
        breakupLines();
  }

  public MultiLineLabel(String label, char lval_separator) {
    attribLabel = true;
    separator = lval_separator;
    StringTokenizer t = new StringTokenizer(label, "\n");
    num_lines = t.countTokens();
    // Slots num_lines to 2*num_lines-1 hold the right-hand parts. For "a:1\nb:2" the array is
    // {"a:1","b:2",null,null}, and after the split it is {"a","b","1","2"}.
    lines = new String[2*num_lines];  // 2 times more lines - spaces for l & r part
    line_widths = new int[num_lines];
    for(int i = 0; i < num_lines; i++) lines[i] = t.nextToken();

    margin_width = 10;
    margin_height = 10;
    alignment = LEFT;
  }

  private void breakupLines() {
    // A non-null right part marks the split as done, so calling measure again does not split the
    // left parts a second time. An empty label has nothing to split.
    if ( num_lines == 0 || lines[num_lines] != null )  // already done
      return;  
    //split each line into two parts
    for (int i = 0; i < num_lines; i++) {
       int ind = lines[i].indexOf(separator);
       if (ind != -1){
         lines[i+num_lines] = lines[i].substring(ind+1);  lines[i]=lines[i].substring(0,ind);
       } else {
         // "\0" marks a line with no separator. Paint skips its right part.
         lines[i+num_lines] = "\0";
       }
    }

    // calculate new max_width 
    // calculate cmaxwidth
    FontMetrics f = getFontMetrics(getFont());
    if (f == null) return;
    cmaxWidth = 0;  int rmaxWidth = 0;
    for(int i = 0; i < num_lines; i++) {
      cmaxWidth = Math.max(cmaxWidth, f.stringWidth(lines[i]));
      rmaxWidth = Math.max(rmaxWidth, f.stringWidth(lines[i+num_lines]));
    }

    // cmaxWidth is the x where the right column starts. With a left column 60 wide and two spaces
    // 8 wide, the right column starts at 68.
    cmaxWidth += f.stringWidth("  ");  // add blank space
    max_width = cmaxWidth + rmaxWidth +f.stringWidth("  ");  // s2+ 2spaces + s1
  }

  public MultiLineLabel(String label, int margin_width, int margin_height, 
			int alignment)
  {
    newLabel(label);
    this.margin_width = margin_width;
    this.margin_height = margin_height;
    this.alignment = alignment;
  }

  public MultiLineLabel(String label, int margin_width, int margin_height) {
    this(label, margin_width, margin_height, LEFT);
  }

  public MultiLineLabel(String label, int alignment) {
    this(label, 10, 10, alignment);  // default margins 10
  }

  public MultiLineLabel(String label) {
    this(label, 10, 10, LEFT);
  }

  public void destroy() { lines = null;
  }

  public void setLabel(String label) {
    newLabel(label);
    measure();
    repaint();
  }

  /**
   * Widths depend on the font, so they are measured again.
   */
  public void setFont(Font f) { super.setFont(f); measure(); repaint(); }
  public void setForeground(Color c) { super.setForeground(c); repaint(); }

  public void setDim(boolean newval) {
     dimmed = newval;
     repaint(); 
  }
  public void setAlignment(int alignment) { 
    this.alignment = alignment; 
    repaint();
  }

  public void setMarginWidth(int margin_width) { 
    this.margin_width = margin_width; 
    repaint(); 
  }

  public void setMarginHeight(int margin_height) { 
    this.margin_height = margin_height; 
    repaint(); 
  }

  public int getAlignment() { return alignment; }
  public int getMarginWidth() { return margin_width; }
  public int getMarginHeight() { return margin_height; }
 
  public void addNotify() { super.addNotify(); measure(); }

  /**
   * Margins apply on both sides. max_width 80 with margin_width 10 gives a width of 100.
   */
  public Dimension getPreferredSize() { 
    return new Dimension(max_width + 2*margin_width, 
			 num_lines * line_height + 2*margin_height); 
  }
  public Dimension getMinimumSize() {
    return new Dimension(max_width, num_lines * line_height); 
  }

  public void setBorder(int newval) {
    borderType = newval;
    repaint();
  }

  public void paint(Graphics g) { 
	if (dimmed == true) 
		g.setColor(Color.gray);
    Dimension d = getSize();
    int x, y;
    
    /* Start at the top of the component and draw each line of text,
       aligned as specified by the user.  The ascent is the height above
       the baseline that text extends.  The lines of text are centered
       vertically within the component. */
    y = line_ascent + (d.height - num_lines * line_height) / 2;

    // With height 100, three lines 15 high and ascent 12, the first baseline is at 12+(100-45)/2 =
    // 39.
    for(int i = 0; i < num_lines; i++, y += line_height) {
      if (alignment == LEFT)   // For LEFT alignment:
	   x = margin_width;
      else if (alignment == RIGHT)  // for RIGHT alignment
	   x = d.width - margin_width - line_widths[i];
      else                          // for CENTER alignment
	   x = (d.width - line_widths[i]) / 2;

       if (! attribLabel )
           g.drawString(lines[i], x, y);
       else {
           g.drawString(lines[i], x, y); 
           // The right part is drawn at cmaxWidth no matter what the alignment or margin is.
           if ((lines[i+num_lines]!=null) && (!lines[i+num_lines].equals("\0")))
               g.drawString("  :  "+lines[i+num_lines], cmaxWidth, y);
       }
    }
    // The default borderType is BORDER_OUT+1, so no border is drawn unless setBorder is called.
    if ((borderType > BORDER_OUT ) || (borderType < 0))
        return;

    if (borderType == BORDER_SIMPLE) {
        drawBorderSimple(g, d);
        return;
    }
    if (borderType == BORDER_IN) { 
		drawBorderIn(g, d);
        return;
	}
    if (borderType == BORDER_OUT )
        drawBorderOut(g, d);
  }

  private void drawBorderSimple(Graphics g, Dimension d) {
    g.setColor(Color.black);
    g.drawRect(0, 0, d.width-1, d.height-1);
  }
   
  /**
   * Dark top and left edges with light bottom and right edges look sunken. drawBorderOut swaps the
   * colours to look raised.
   */
  private void drawBorderIn(Graphics g, Dimension d) {
    g.setColor(Color.black);
    g.drawLine(0,0,d.width, 0);
    g.drawLine(0,0,0, d.height);
    g.setColor(Color.white);
    g.drawLine(0, d.height-1, d.width-1, d.height-1);
    g.drawLine(d.width-1, 0, d.width-1, d.height-1);
  }

  private void drawBorderOut(Graphics g, Dimension d) {
    g.setColor(Color.white);
    g.drawLine(0,0, d.width, 0);
    g.drawLine(0,0, 0, d.height);
    g.setColor(Color.black);
    g.drawLine(0, d.height-1, d.width-1, d.height-1);
    g.drawLine(d.width-1, 0, d.width-1, d.height-1);
  }
    
}
