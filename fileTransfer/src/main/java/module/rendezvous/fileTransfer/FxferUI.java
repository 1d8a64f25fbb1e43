/*
 * Shows a window for one rendezvous file-transfer event, choosing a send, receive or error panel
 * by the event's id and wrapping it in a BoundedPanel. The window keeps the event's cookie and
 * unregisters itself from its FileTransfer when disposed.
 */
package module.rendezvous.fileTransfer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Panel;

import main.Oscar;

import tool.icbm.IcbmEvent;
import tool.icbm.RendezvousEvent;

import uiutil.BoundedPanel;
import uiutil.OFrame;

public class FxferUI extends OFrame
{
  public static String MODULE = "RendezvousFxferUI";

  public FxferUI(FileTransfer fileTransfer, RendezvousEvent event)
  {
    this.fileTransfer = fileTransfer;

    // A nickname of bob gives the title "bob:", and with no nickname the title is "File Transfer
    // "; an error event later appends " Error", giving "bob: Error".
    frameTitle = (event.getNickname().nickname == null)?
      "File Transfer " : (event.getNickname().nickname) + ":";

    cookie = event.getRendezvousCookie();

    setBackground(Oscar.backgroundColor);
    setLayout(new BorderLayout());

    // mainPanel's initializer has already run here, since Java runs field initializers before the
    // constructor body.
    update(event);
  } 

  String frameTitle;
  Panel mainPanel = new Panel(new BorderLayout());
  BoundedPanel boundedPanel;
  private FileTransfer fileTransfer;
  private SendPanel sendPanel;
  private ReceivePanel receivePanel;
  private ErrorPanel errorPanel;

  private byte[] cookie;

  private void update(RendezvousEvent event)
  {
    if(boundedPanel != null) boundedPanel.removeAll();

    if(mainPanel != null) mainPanel.removeAll();

    removeAll();

    int eventType = event.getId();

    if(eventType == IcbmEvent.INITIATE_EVENT)
    {
      mainPanel.add(BorderLayout.CENTER, new SendPanel(fileTransfer, this, event));
    }
    else if(eventType == IcbmEvent.RECEIVE_EVENT)
    {
      mainPanel.add(BorderLayout.CENTER, new ReceivePanel(fileTransfer, this, event));
    }
    else if(eventType == IcbmEvent.CHANNEL_ERROR_IN)
    {
      System.out.println("**** FxferUI.. CHANNEL_ERROR_IN *** ");
      frameTitle += " Error";
      mainPanel.add(BorderLayout.CENTER, new ErrorPanel(fileTransfer, this, event));
    }
    else
    {
      // An unrecognized event replaces the whole title rather than appending to it.
      frameTitle = "Unknown Event Type";
      mainPanel.add(BorderLayout.CENTER, new ErrorPanel(fileTransfer, this, event));
    }

    setTitle(frameTitle);
    boundedPanel = new BoundedPanel(mainPanel);

    add(BorderLayout.CENTER, boundedPanel);
    pack();
    setVisible(true);
  }

  public void setEnabled(boolean truth)
  {
    boundedPanel.setEnabled(truth);

    // Disabling shows the wait cursor over the frame; enabling restores the default one.
    if(truth) this.setCursor(Cursor.getDefaultCursor());
    else this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  public byte[] getCookie() { return cookie; }

  public void dispose()
  {
    setVisible(false);

    // This must come before super.dispose, since Window.dispose releases the peer through
    // removeNotify, which sets fileTransfer to null.
    fileTransfer.removeFxferUI(this);

    mainPanel = null;

    boundedPanel = null;

    super.dispose();
  }

  public void removeNotify()
  {
    super.removeNotify();
    boundedPanel = null;
    mainPanel = null;
    fileTransfer = null;
    sendPanel = null;
    receivePanel = null;
    errorPanel = null;
  }
}
