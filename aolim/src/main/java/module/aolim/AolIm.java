package module.aolim;

import component.FolderInfo;
import component.SetupUI;

import java.util.Vector;

import main.Oscar;

import module.Module;
import module.ModuleSelector;
import module.Modules;

import tool.icbm.AolImEvent;
import tool.icbm.AolImListener;
import tool.icbm.IcbmChannel;
import tool.icbm.IcbmChannelEvent;
import tool.icbm.IcbmChannelListener;
import tool.icbm.IcbmEvent;
import tool.icbm.IcbmSubModule;
import tool.icbm.IcbmTool;

import uiutil.ErrorMgr;
import uiutil.PropertySheet;

import util.EventBus;
import util.KeyBindings;

/**
 * Bridges ICBM channel 1 to the AOL IM sub-modules. Raw channel events arrive on CHANNELBUS, and
 * decoded AolImEvents go out on the module bus.
 */
public class AolIm implements Module, IcbmChannel, AolImListener, IcbmChannelListener {

  /*
   * Module CONSTANTS
   */
  private static final String MODULE="AolIm";
  public static final String MODULE_NAME="icbm.aolim";

  /*
   * UIPACK_NAMES contains names of UIPacks to be loaded
   */
  private static final String [] UIPACK_NAMES = {"icbm.aolim","tool.icbm"};

  private static final String DISPLAY_NAME="AOL IM Channel";

  private static final int MYCHANNEL=1;
  /**
   * Evaluates to "CHANNEL1". Sub-modules get this name in initiate and reach the module bus
   * through it.
   */
  private static final String MODULEBUS=new StringBuffer("CHANNEL").append(MYCHANNEL).toString();

  Vector subTools = new Vector();


  // util.EventBus for channel events.
  protected EventBus channelBus;

  // util.EventBus for AolIm events of this channel.
  protected EventBus moduleBus;

  // IcbmChannel specific variables
  private boolean messagesEnabled;
  private int maxIncommingIcbmSize;
  private long minInterIcbmInterval;
  private int maxSenderEvil;
  private int maxReceiverEvil;
  // end IcbmChannel specific variables


// -=-=-=-=-=- Module implementation start -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=

  public FolderInfo[] configure(SetupUI ui) {
    FolderInfo folderInfo = new FolderInfo(this,
                                    0,
                                    "Modules",
                                    "IM");
    return new FolderInfo [] { folderInfo };
  }

  public PropertySheet getPropertySheet(FolderInfo folderInfo, SetupUI ui) {
    KeyBindings store = Oscar.config.getKeyBindings("im.AolImModules");
    return new ModuleSelector(store, "aolim.", ui);
  }

  public String getModuleName() {
    return MODULE_NAME;
  }

  public String getDisplayName() {
    return DISPLAY_NAME;
  }

  public String [] getUIPackNames() {
    return UIPACK_NAMES;
  }

// -=-=-=-=-=- Module implementation end -=-=-=-=-=-=-=-=-=-=-=-=-=-=-


  // -=-=-=-= AolImListener implementation start -=-=-=-=-=-=-=-=-=-=

  public void receiveMessage(AolImEvent evt) {}

  /**
   * channelBus is assigned only in initiate, so this must not be called before initiate has run.
   */
  public void sendMessage(AolImEvent evt){
    channelBus.postEvent(AolImConverter.encodeOutgoingEvent(evt));
  }

  public void initiateMessage(AolImEvent evt) {}

  /**
   * A null message is replaced with a generic reason, so the warning always reads as a full
   * sentence.
   */
  public void payloadError(AolImEvent evt) {
      String errorDetails;
      if ((errorDetails = evt.getMessage()) == null)
          errorDetails = "it is in a format that their software doesn't support";
      ErrorMgr.warn(MODULE,
                    new StringBuffer("The IM you sent to ")
                      .append(evt.getNickname().nickname)
                      .append(" was rejected because ")
                      .append(errorDetails).toString());
  }

  public void channelError(AolImEvent evt) {}

  // -=-=-=-= AolImListener implementation end -=-=-=-=-=-=-=-=-=-=-=-=

  public void initiate(IcbmTool mainTool){

    // Registers the channel before any sub-module is started, so sub-modules never see an
    // unregistered channel.
    mainTool.register(getChannelNumber(), this);
    KeyBindings store = Oscar.config.getKeyBindings("im.AolImModules");
    // On first run the store is created with one default entry. The separator is '#' while the
    // entry is added, so the dotted name is not split on '.'. It is then set back to '.' for later
    // lookups.
    if (store==null){
      Oscar.config.addKeyBindings("im.AolImModules");
      store = Oscar.config.getKeyBindings("im.AolImModules");
      store.setKeySeparator('#');
      store.addKeyBindings("aolim.ui.jar");
      store.setKeySeparator('.');
    }
    Vector subModules = Modules.loadModules(store, IcbmSubModule.class);
    int size = subModules.size();
    // Every sub-module gets this channel and the bus name. The order follows the vector returned
    // by loadModules.
    for (int i=0; i<size; i++){
      ((IcbmSubModule)subModules.elementAt(i)).initiate(this,MODULEBUS);
    }

    // CHANNELBUS carries events for every channel, which is why each handler below filters on
    // channel 1.
    channelBus = EventBus.joinBus("CHANNELBUS");
    channelBus.addListenerFor(this, IcbmChannelEvent.class);

    moduleBus = EventBus.joinBus(MODULEBUS);
    moduleBus.addListenerFor(this, AolImEvent.class);
  }


  /**
   * Stores the values returned by the getters without checking them. Until this is called, they
   * hold Java defaults (false, 0).
   */
  public void setDefaults(boolean messagesEnabled,
                    int maxIncommingIcbmSize,
                    long minInterIcbmInterval,
                    int maxSenderEvil,
                    int maxReceiverEvil){
    this.messagesEnabled = messagesEnabled;
    this.maxIncommingIcbmSize = maxIncommingIcbmSize;
    this.minInterIcbmInterval = minInterIcbmInterval;
    this.maxSenderEvil = maxSenderEvil;
    this.maxReceiverEvil = maxReceiverEvil;
  }

  /** from IcbmChannel
  * @return channel number. Must return channel number
  * @see IcbmChannel
  */
  public int getChannelNumber() {
    return MYCHANNEL;
  }
  
  /** from IcbmChannel
  * @return channel version. Must return version of this channel. May vary.
  * @see IcbmChannel
  */
  public byte [] getChannelVersion(){
    // A new array on every call, so callers cannot change the value later calls return.
    return new byte [] {1};
  }

  /** from IcbmChannel
  * @return whether messages are enabled.
  * @see IcbmChannel
  */
  public boolean getMessagesState(){
    return messagesEnabled;
  }

  /** from IcbmChannel
  * @return max size of incomming ICBM's in bytes.
  * @see IcbmChannel
  */
  public int getMaxIncommingIcbmSize(){
    return maxIncommingIcbmSize;
  }

  /** from IcbmChannel
  * @return max evil level of senders.
  * @see IcbmChannel
  */
  public int getMaxSenderEvil(){
    return maxSenderEvil;
  }

  /** from IcbmChannel
  * @return max evil level of recieves.
  * @see IcbmChannel
  */
  public int getMaxReceiverEvil(){
    return maxReceiverEvil;
  }

  /** from IcbmChannel
  * @return min time between outgoing messages.
  * @see IcbmChannel
  */
  public long getMinInterIcbmInterval(){
    return minInterIcbmInterval;
  }


// -=-=-=-= IcbmChannelListener implementation start -=-=-=-=-=-=-=-=-=-=

  /** From IcbmChannelListener interface. Channel 1 events are decoded into
  * AolImEvents and posted on the module bus.
  *
  * @param evt IcbmChannelEvent
  *
  * @see IcbmChannelEvent
  * @see IcbmChannelListener
  */
  public void receiveMessage(IcbmChannelEvent evt) {
    // Events for other channels are ignored here.
    if (evt.getChannel()!=MYCHANNEL) return;
    moduleBus.postEvent(AolImConverter.decodeIncommingEvent(evt));
  }

  /** From IcbmChannelListener interface. Does nothing.
  *
  * @param evt IcbmChannelEvent
  *
  * @see IcbmChannelEvent
  * @see IcbmChannelListener
  */
  public void sendMessage(IcbmChannelEvent evt) {
  }

  /** From IcbmChannelListener interface. Channel 1 events are decoded into
  * AolImEvents and posted on the module bus.
  *
  * @param evt IcbmChannelEvent
  *
  * @see IcbmChannelEvent
  * @see IcbmChannelListener
  */
  public void initiateMessage(IcbmChannelEvent evt) {
    if (evt.getChannel()!=MYCHANNEL) return;
    moduleBus.postEvent(AolImConverter.decodeIncommingEvent(evt));
  }

  /** From IcbmChannelListener interface. Channel 1 payload errors are decoded
  * into AolImEvents and posted on the module bus.
  *
  * @param evt IcbmChannelEvent
  *
  * @see IcbmChannelEvent
  * @see IcbmChannelListener
  */
  public void payloadError(IcbmChannelEvent evt) {
    if (evt.getChannel()!=MYCHANNEL) return;
    // Only id 1103 is forwarded. Any other id is dropped silently.
    switch (evt.getId()){
      case IcbmEvent.PAYLOAD_ERROR_IN :
        moduleBus.postEvent(AolImConverter.decodeIncommingEvent(evt));
      break;
    }
  }

  /** From IcbmChannelListener interface. Channel 1 channel errors are decoded
  * into AolImEvents and posted on the module bus.
  *
  * @param evt IcbmChannelEvent
  *
  * @see IcbmChannelEvent
  * @see IcbmChannelListener
  */
  public void channelError(IcbmChannelEvent evt) {
    if (evt.getChannel()!=MYCHANNEL) return;
    switch (evt.getId()){
      // Only id 1105 is forwarded. Any other id is dropped silently.
      case IcbmEvent.CHANNEL_ERROR_IN :
        moduleBus.postEvent(AolImConverter.decodeIncommingEvent(evt));
      break;
    }
  }

  // -=-=-=-= IcbmChannelListener implementation end -=-=-=-=-=-=-=-=-=-=

} // end module.aolim.AolIm class
