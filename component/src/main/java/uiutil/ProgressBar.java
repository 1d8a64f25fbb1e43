/*
 * Draws a fixed-size transfer indicator: update(long) stores the received count and asks for a
 * repaint, and paint draws the file name, a gray 200-pixel track, a blue fill for the received
 * fraction, the counts and the percentage.
 */
package uiutil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

public class ProgressBar extends Component {

    String fileName;
    long fileSize;
    long received;

    public ProgressBar(String fileName, long fileSize) {
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    public void update( long dataRead ) {
        received = dataRead;
        repaint();
    }

    public Dimension getPreferredSize() {
        return new Dimension(250, 60);
    }

    public Dimension getMinimumSize() {
        return new Dimension(250, 60);
    }

    public void update( Graphics g ) {
        paint(g);
    }

    public void paint( Graphics g ) {
        if (g == null) return;
        g.drawString("File: " + fileName, 20, 10);
        g.drawString("Transferred: " + received + "  Total: " + fileSize,
                        20, 50);
        g.setColor( Color.gray );
        g.fillRect( 15, 20, 200, 15 );
        // The fraction done sets both the fill and the label: 37 received of 100 gives p 0.37, a
        // 74-pixel blue fill and the text 37%.
        float p = (float)received / fileSize;
        g.setColor( Color.blue );
        g.fillRect( 15, 20, (int)(p * 200), 15 );
        g.setColor( Color.white );
        g.drawString( (int)(p * 100) + "%", 105, 32 );
    }

    /**
     * Shows a bar for a total of 100 and advances it by one every 500 ms until it reads 100%.
     */
    public static void main(String[] args) {
        DBFrame f = new DBFrame("File Transfer");
        ProgressBar pm = new ProgressBar("Test", 100);
        f.add(pm);
        f.pack();
        f.show();
        for (int i = 1; i < 101; i++) {
            try{
                Thread.sleep(500);
            }
            catch(InterruptedException e){
                e.printStackTrace();
            }
            pm.update(i);
        }
    }
}
