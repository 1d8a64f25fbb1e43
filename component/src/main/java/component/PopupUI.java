/*
 * Opens a frame that renders the popup's HTML data in a layout loaded from popupwindow.lay, with
 * MoreInfo and Cancel controls. Either control hides and disposes the window, and MoreInfo first
 * opens the url in a UrlViewer. Width and height hints set the content size, and hints below 16
 * make the window size itself to the text.
 */
package component;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import main.Oscar;

import uiutil.AolRtf;
import uiutil.BoundedPanel;
import uiutil.ImagePanel;
import uiutil.OFrame;
import uiutil.SuperLayout;
import uiutil.UrlViewer;

public class PopupUI extends OFrame implements ActionListener {
  
  Component moreInfo;
  Component cancel;
  String url;
  Tool tool;
  int width;
  int height;
    
  public PopupUI(
    String data,String url,Tool tool) {
    
    // Zero hints make displayPopup size the window from its content.
    this(data,url,0,0,tool);
  }
  
  public PopupUI(
    String data,String url,int width,int height,Tool tool) {
    
    this.width = width;
    this.height = height;
    displayPopup(data,url,tool);
  }
  
  public void displayPopup(
    String data,String url,Tool tool) {
    
    this.url = url;
    this.tool = tool;
    
    setTitle(Oscar.SHORT_NAME);
    
    Container top;
    add(top = new ImagePanel());
    SuperLayout superLayout = new SuperLayout(top,tool);
    top.setLayout(superLayout);
    
    AolRtf rtf = new AolRtf("Popup",null,null,false,-1,-1);
    rtf.appendHTML(data);
    top.add("DisplayArea",new BoundedPanel(rtf));
    
    superLayout.loadLayout("popupwindow.lay");
    moreInfo = superLayout.getLayoutComponent("MoreInfo");
    SLCommandHandler.addActionListener(moreInfo,this);
    
    cancel = superLayout.getLayoutComponent("Cancel");
    SLCommandHandler.addActionListener(cancel,this);
   
    // Without usable size hints, size the window to the content
    if (width < 16 || height < 16) {
      // getBoundingBox(400) supplies the size, widened to at least 150: a 120 by 80 box gives 150
      // by 80 content and a 180 by 170 window.
      Dimension d = rtf.getBoundingBox(400);
      width = Math.max(d.width,150);
      height = d.height;
    }
    
    setSize(width+30,height+90);
    Dimension d = getToolkit().getScreenSize();
    // Centres the window on screen; it is then shown and sent behind other windows.
    setLocation((d.width-getSize().width)/2,(d.height-getSize().height)/2);
    setVisible(true);
    toBack();
  }
  
  public void actionPerformed(ActionEvent ae) {
    if (ae.getSource() == moreInfo) {
      new UrlViewer(url);
    }
    
    setVisible(false);
    dispose();
  }
  
  public void paint(Graphics g) {
    super.paint(g);
    // Resizing is switched off again on every repaint.
    setResizable(false);
  }
}
