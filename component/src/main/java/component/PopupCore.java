/*
 * Shows popups only after the user has been idle for each popup's delay in seconds. displayPopup
 * opens a popup at once when the idle time already meets its delay; otherwise it queues the popup
 * in delay order and arms one timer for the head of the queue. When the timer fires, timerEvent
 * opens the head if the user is still idle long enough, then reschedules for whatever is now
 * first. The queue and the single pending timer event are shared state, used inside synchronized
 * methods. The service, setup and identification methods do nothing or return fixed values.
 */
package component;

import java.util.Vector;

import main.BOSCore;
import main.Nickname;
import main.PopupAPI;

import uiutil.IUtil;
import uiutil.PropertySheet;

import util.KeyBindings;
import util.Log;
import util.Timer;
import util.TimerEvent;
import util.TimerListener;

/**
 * Shows popups once the user has been idle for the
 * popup's delay, queueing them sorted by delay until then.
 */
public class PopupCore
  implements PopupAPI,TimerListener
{
  
  private static final String MODULE = "Popup";
  private static final String MODULE_NAME = "tool.popup";
  private static final String UIPACK_NAMES[] = {
    MODULE_NAME
  };
  private static final String DISPLAY_NAME = "Popup";
  
  /**
   * Pending popups in ascending delay order; the timer only ever checks or shows the first
   * element.
   */
  private Vector popupQueue = new Vector();
  private boolean idle = false;
  /**
   * The one armed timer, or null when none is pending.
   */
  private TimerEvent timerEvent;
  
  /**
   * Both arguments are ignored and no reference to them is kept.
   */
  public PopupCore(BOSCore boscore,Tools tools) {
  }
  
  public void displayPopup(String data,String url,int widthHint,int heightHint,int delay) {
    
    Log.log(
      MODULE,Log.INFO,
      "got popup: delay="+delay+"s width="+widthHint+" height="+heightHint
      +" url="+url+" data="+data);
    
    int idleSecs = IUtil.getIdleTime();
    // With a delay of 30, 45 idle seconds opens the popup now, while 10 idle seconds queues it.
    if (idleSecs >= delay) {
      new PopupUI(data,url,widthHint,heightHint,this);
    }
    else {
      AolPopup aolPopup = new AolPopup(data,url,widthHint,heightHint,delay);
      queueSortedByDelay(aolPopup);
      updateTimer(idleSecs,popupQueue);
    }
  }
  
  // *********** DEBUG ONLY ************
  private synchronized void printQueue() {
    // Stays -1 when no timer is armed; otherwise it holds the milliseconds since activation, which
    // is negative while the timer is still pending.
    long activationDelta = -1;
    if (timerEvent != null) {
      activationDelta = System.currentTimeMillis()-timerEvent.getActivationTime();
    }
    Log.log(MODULE,Log.INFO,"Core: timerEvent=("+activationDelta+"ms) "+timerEvent);
    for (int i = 0;i < popupQueue.size();i++) {
      AolPopup aolPopup = (AolPopup)popupQueue.elementAt(i);
      Log.log(MODULE,Log.INFO,"Core: popup["+i+"]="+aolPopup);
    }
  }
  
  private synchronized void queueSortedByDelay(AolPopup aolPopup) {
    int i;
    // Inserts before the first popup with a strictly greater delay, so equal delays keep their
    // arrival order. If none is greater, the loop ends with i equal to size and the popup is
    // appended.
    for (i = 0;i < popupQueue.size();i++) {
      AolPopup cur = (AolPopup)popupQueue.elementAt(i);
      if (aolPopup.delay < cur.delay) {
        popupQueue.insertElementAt(aolPopup,i);
        break;
      }
    }
    if (i == popupQueue.size()) {
      popupQueue.addElement(aolPopup);
    }
  }
  
  private synchronized void updateTimer(int idleSecs,Vector queue) {
    if (queue.size() > 0) {
      AolPopup aolPopup = (AolPopup)queue.firstElement();
      // With no armed timer, curTimeout stays at MAX_VALUE, so any new timeout replaces it.
      int curTimeout = Integer.MAX_VALUE;
      
      int newTimeout = aolPopup.delay-idleSecs;
      if (newTimeout < 0) newTimeout = 0;
      
      if (timerEvent != null) {
        curTimeout =
          (int)((timerEvent.getActivationTime()-System.currentTimeMillis())
            /1000);
        if (curTimeout < 0) curTimeout = 0;
      }
      
      // The timer is replaced only when the head is due sooner. A head delay of 60 with 20 idle
      // seconds gives 40, which replaces a timer 50 seconds out but keeps one 30 seconds out. The
      // remaining time is truncated to whole seconds.
      if (newTimeout < curTimeout) {
        if (timerEvent != null) Timer.removeEvent(timerEvent);
        // newTimeout is in seconds and is converted to milliseconds for the timer.
        timerEvent = Timer.createEvent(
          "System",this,0,null,newTimeout*1000);
      }
    }
  }
  
  public synchronized void timerEvent(String source,int eventNumber,Object arg) {
    // Only the head is considered; if the user's activity has lowered the idle time, the popup
    // stays queued.
    AolPopup aolPopup = (AolPopup)popupQueue.firstElement();
    
    int idleSecs = IUtil.getIdleTime();
    if (idleSecs >= aolPopup.delay) {
      popupQueue.removeElement(aolPopup);
      new PopupUI(aolPopup.data,aolPopup.url,aolPopup.widthHint,aolPopup.heightHint,this);
    }
    
    // The fired event is dropped first, so updateTimer sees no current timer and arms one for the
    // new head. When several popups are already due, the next one gets a zero timeout, so they
    // open one per firing.
    timerEvent = null;
    updateTimer(idleSecs,popupQueue);
  }
  
  // ************************************************************************
  // *****					Generic Service methods
  // ************************************************************************
  
  public void updateUserInfo(Nickname nickname) {
  }
  
  public void updateUserEvil(String aimId,int evilAmount) {
  }
  
  public void updateRate() {
  }
  
  public void setEnabled(boolean enabled) {
  }
  
  public void connect() {
  }
  
  public void disconnect() {
  }
  
  // ***************************************************
  // ***** Overhead Level methods ***** ****
  // ***************************************************
  
  public int id() {
    return(1);
  }
  
  public int version() {
    return(1);
  }
  
  public FolderInfo[] configure(SetupUI setupUI) {return(null);}
  
  public PropertySheet getPropertySheet(FolderInfo folderInfo,SetupUI setupUI) {return(null);}
  
  public void exportProperties(KeyBindings config,KeyBindings exportSettings) {}
  
  public void importProperties(KeyBindings imported,KeyBindings target,
    KeyBindings importSettings,boolean replace) {}
  
  /**
   * @return true, initialization always succeeds
   */
  public boolean initiate(Vector v,KeyBindings keys) {
    return(true);
  }
  
  public void shutdown() {
  }
  
  // ************************************************************************
  // *****      Identification and presentation methods
  // ************************************************************************

  /**
   * Returns the class name of this tool.
   */
  public String toString() {
    return(getClass().getName());
  }
  
  /**
   * Return the identifying module name that could be used to unambiguously
   * refer to your Tool.
   */
  public String getModuleName() {return(MODULE_NAME);}
  
  public String getDisplayName() {return(DISPLAY_NAME);}
  
  public String[] getUIPackNames() {return(UIPACK_NAMES);}
  
}
