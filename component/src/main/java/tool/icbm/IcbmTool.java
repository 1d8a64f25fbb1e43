/*
 * Coordinates instant messaging between the core connection (BOSCore) and loadable message
 * channels. Channel modules are loaded from configuration on the first configure or connect call
 * and handed this object, and register stores each one by channel number. After that, outgoing
 * messages, incoming messages and error reports pass between BOSCore and the channels over a
 * dedicated channel event bus. Before a message is sent to or accepted from a peer, the peer's
 * version for that channel is taken from a per-nickname cache, queried when unknown, and compared
 * with the local channel's version. Outgoing messages wait in a queue until setChannelVersion
 * receives the reply, sends are tracked by cookie so error replies can be matched to them, and a
 * timer that schedules itself again posts the current send rate on the system bus.
 */
package tool.icbm;

import component.FolderInfo;
import component.SetupUI;
import component.Tool;
import component.Tools;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import main.BOSCore;
import main.IcbmAPI;
import main.MissedIcbm;
import main.Nickname;
import main.Oscar;
import main.Rate;

import module.Modules;

import tool.EvilListener;
import tool.ToolStatusEvent;

import uiutil.ChoiceUI;
import uiutil.ErrorMgr;
import uiutil.PropertySheet;

import util.EventBus;
import util.EventBusProducer;
import util.JUtil;
import util.KeyBindings;
import util.Timer;
import util.TimerListener;

/**
 * Takes several roles at once: BOSCore calls it through IcbmAPI for server traffic, channels reach
 * it through IcbmChannelListener events, the timer drives rate updates through TimerListener, and
 * warning requests arrive through EvilListener.
 */
public class IcbmTool
   implements
   Tool,
   TimerListener,
   IcbmAPI,
   IcbmChannelListener,
   EventBusProducer,
   EvilListener
{
   private static final String MODULE = "IcbmTool";
   public  static final String MODULE_NAME = "tool.icbm";
   private static final String UIPACK_NAMES[] = new String[] { MODULE_NAME };
   private static final String DISPLAY_NAME = "IM";
   public static final String CHANNELBUS = "CHANNELBUS";
   /**
    * Id of the only timer event this class schedules; timerEvent ignores every other id.
    */
   private static int UPDATE_RATE_EVENT = 0;
   /**
    * Starting default for both the sender and receiver warning limits handed to channels.
    */
   private static int MAX_EVIL = 999;
   /**
    * Starting default for the largest incoming message a channel accepts.
    */
   private static int MAX_SNAC_LEN = 7999;
   
   private BOSCore bosCore;
   private Tools tools;
   
   /**
    * These d-prefixed values are the defaults pushed into every channel by register and
    * setDefaults; setDefaults changes only the enabled flag and the two warning limits, so the
    * size and interval keep these starting values.
    */
   private boolean dMessagesEnabled = true;
   private int dMaxIncommingIcbmSize = MAX_SNAC_LEN;
   private long dMinInterIcbmInterval = 100;
   private int dMaxSenderEvil = MAX_EVIL;
   private int dMaxReceiverEvil = MAX_EVIL;
   /**
    * Maps a normalized nickname to a Vector of ChannelVersionInfo, one entry per channel number,
    * which holds that peer's version state and its queue of messages waiting on a version reply.
    */
   private Hashtable channelVersionCache;
   /**
    * Maps a cookie, turned into a String, to the SendInfo recorded for it, so error replies that
    * carry the cookie can be matched to the message.
    */
   private Hashtable outgoingIcbms;

   /**
    * Delay handed to Timer.createEvent for every rate update.
    */
   private int RATE_INTERVAL = 1000;
   /**
    * Keeps initiate and eventListenerAdded from starting a second rate-update timer chain.
    */
   private boolean timerStarted = false;
   private boolean disabled = true;
   /**
    * Stays null until loadChannels runs; keys are Integer channel numbers, so every lookup boxes
    * the int the same way.
    */
   Hashtable channels;
   public  static final String CHANNEL_KEY = "Channel";
   private EventBus systemBus;
   private EventBus channelBus;
   
   public static String IM_KEY = "IM";
   public static String ANONYMOUS_KEY = "anonymousEvil";
   public static String TIMESTAMP_KEY = "viewTimestamp";
   public static String ENTER_KEY = "enterKeyInserts";
   public static String SEND_SOUND_KEY = "sendSound";
   public static String RECEIVE_SOUND_KEY = "receiveSound";
   public static String RING_SOUND_KEY = "ringSound";
   public static String FONT_NAME_KEY = "font.face";
   public static String FONT_STYLE_KEY = "font.style";
   public static String FONT_SIZE_KEY = "font.size";
   public static String FONT_FG_COLOR_KEY = "font.textColor";
   public static String FONT_BG_COLOR_KEY = "font.bgColor";
   public static String WINDOW_COLOR_KEY = "windowColor";
   public static String LOCAL_NAME_COLOR_KEY = "localNameColor";
   public static String REMOTE_NAME_COLOR_KEY = "remoteNameColor";

   public IcbmTool(BOSCore core, Tools tools)
   {
      bosCore = core;
      this.tools = tools;

      channelVersionCache = new Hashtable();
      outgoingIcbms = new Hashtable();

      // Registers under the module name before joining any bus.
      tools.register(getModuleName(), this);
      
      // join the systemBus
      systemBus = util.EventBus.joinBus(util.EventBus.SYSTEM_BUS);
      // Being a producer for rate events makes the bus call eventListenerAdded when a listener
      // subscribes, which is where the current rate is handed out.
      systemBus.addProducerFor(this, IcbmRateEvent.class);
      systemBus.addListenerFor(this, tool.EvilEvent.class);
      // join the channel bus
      channelBus = util.EventBus.joinBus(CHANNELBUS);
      // This class both posts to and listens on the channel bus; its handlers for receive and
      // initiate events are empty, so only the send and error events from channels lead to any
      // action here.
      channelBus.addListenerFor(this, IcbmChannelEvent.class);
   }

  /**
   * Adds a channel to the list and allows it to initialize properties.
   */
   public void register(int channel, IcbmChannel c)
   {
      // Relies on loadChannels having created the table; registering the same channel number again
      // replaces the earlier channel.
      channels.put(new Integer(channel), c);
      c.setDefaults(dMessagesEnabled, dMaxIncommingIcbmSize, 
            dMinInterIcbmInterval, dMaxSenderEvil, 
            dMaxReceiverEvil);
   }

   /** Implementation for {@link Tool}. */
   public String getModuleName()
   {
      return MODULE_NAME;
   }

   /** Implementation for {@link Tool}. */
   public String getDisplayName()
   {
      return DISPLAY_NAME;
   }
   
   /** Implementation for {@link Tool}. */
   public String[] getUIPackNames()
   {
      return UIPACK_NAMES;
   }

   /** Implementation for {@link Tool}. */
   public int id()
   {
      return 1;
   }

   /** Implementation for {@link Tool}. */
   public int version()
   {
      return 1;
   }

   /** Implementation for {@link Tool}. */
   public FolderInfo[] configure(SetupUI setup)
   {
      loadChannels();

      return null;
   }
   
   /** Implementation for {@link Tool}. */
   public PropertySheet getPropertySheet(FolderInfo info, SetupUI setup)
   {
      return null;
   }

   /** Implementation for {@link Tool}. */
   public void exportProperties(KeyBindings config, KeyBindings export) 
   {
      // Export is skipped only when the export set names IM with a value that is not true; a
      // missing entry counts as enabled.
      String enabled = export.getValue(IM_KEY);
      if ((enabled != null) && (! JUtil.isTrue(enabled)))
         return;
      
      // getKeyBindingsOrAdd creates the IM section when it is absent, so an existing configuration
      // is exported whole.
      KeyBindings im_config = Oscar.config.getKeyBindingsOrAdd(IM_KEY);
      if (im_config != null)
         config.setValues(IM_KEY, im_config);
   }

   /** Implementation for {@link Tool}. */
   public void importProperties(KeyBindings config, KeyBindings credentials, 
                                KeyBindings imported, boolean replace) 
   {
      // the current IM settings
      KeyBindings im_config = Oscar.config.getKeyBindings(IM_KEY); 

      if (!replace && im_config != null)
         // keep the current settings unless they are being replaced
         credentials.setValues(IM_KEY, im_config);

      // From here on im_config means the incoming IM section rather than the current one.
      im_config = config.getKeyBindings(IM_KEY);
      String enabled = imported.getValue(IM_KEY);
      
      // Import happens when the imported flags do not mention IM or mark it true, and only if the
      // incoming configuration has an IM section.
      if (      ((enabled == null) || JUtil.isTrue(enabled)) 
            &&  (im_config != null)
      ) {
         KeyBindings newConfig = credentials.addKeyBindings(IM_KEY);
         for (int i=0; i<im_config.size(); i++) {
            String key = im_config.getKeyAt(i);
            String value = im_config.getValue(key);
            // A key with a non-empty single value is copied as that value; otherwise its value
            // list is copied if it has any entries. For example, a key with value "" and values
            // [a, b] copies [a, b], while a key with neither is skipped.
            if ((value == null) || (value.length() <= 0))
               {
                  Vector values = im_config.getValues(key);
                  if ((values != null) && (values.size() > 0))
                     newConfig.setValues(key, values);
               }
            else
               newConfig.setValue(key, value);
         }
      }
   }

   /** Implementation for {@link Tool}. */
   public boolean initiate(Vector params, KeyBindings keys)
   {
      String toNick = null;

      // When params is given, the nickname must be at index 0; an empty Vector makes elementAt
      // throw.
      if (params != null)
         toNick = (String)params.elementAt(0);

      // Starts the rate-update chain the first time anything is initiated.
      if (!timerStarted)
         {
            Timer.createEvent("System", this, UPDATE_RATE_EVENT,
                           null, RATE_INTERVAL);
            timerStarted = true;
         }
      
      int channel = 1;
      // The channel defaults to 1, for missing or empty keys alike. For example, Channel "2"
      // selects channel 2, while "abc" fails to parse, is logged and makes initiate return false
      // without posting an event.
      if ((keys != null) && (keys.size() > 0))
         {
            String value = keys.getValueDefault(CHANNEL_KEY, "1");
            try {
               channel = new Integer(value).intValue();
            } catch (NumberFormatException e) {
               util.Log.log(MODULE, util.Log.ERROR, 
                            "invalid channel for initiate: " + value);
               return false;
            }
         }
      // INITIATE_EVENT asks a channel to open a conversation. toNick may be null when no params
      // were given.
      IcbmChannelEvent event = new IcbmChannelEvent(this,
                                                    IcbmEvent.INITIATE_EVENT,
                                                    channel,
                                                    new Nickname(toNick));
      channelBus.postEvent(event);
      return true;
   }

   /** Implementation for {@link Tool}. */
   public void shutdown()
   {
      util.Log.log(MODULE, util.Log.INFO, "got shutdown");
   }

   /** Implementation for {@link Tool}. */
   public String toString()
   {
      return getClass().getName();
   }

   /**
    * Runs its body only once, on whichever of configure or connect comes first, because it creates
    * the channels table before loading anything.
    */
   private void loadChannels()
   {
      if (channels == null)
      {
         channels = new Hashtable();
         KeyBindings channelConfig = Oscar.config.getKeyBindings("ICBM.Channels");

         // With no channel list in the configuration, a default list is built and saved so later
         // runs load the same modules.
         if (channelConfig == null)
         {
            Oscar.config.addKeyBindings("ICBM.Channels");
            channelConfig = Oscar.config.getKeyBindings("ICBM.Channels");
            
            // The separator is switched to '#' while adding the module names, so the dots in names
            // like icbm.aolim.jar are not read as nesting, and is then switched back to '.'.
            channelConfig.setKeySeparator('#');
            
            channelConfig.addKeyBindings("icbm.aolim.jar");
            // The second module is listed only when the debug.rendezvousTest key is present,
            // whatever its value.
            if (Oscar.config.getValue("debug.rendezvousTest") != null)
               channelConfig.addKeyBindings("icbm.rendezvous.jar");

            channelConfig.setKeySeparator('.');
            Oscar.saveConfiguration();
         }

         // Each loaded channel is handed this object through initiate, which gives it the chance
         // to call register and pick up the defaults.
         Vector loadedChannels = 
            Modules.loadModules(channelConfig, IcbmChannel.class);
         
         for (int i = 0, n = loadedChannels.size(); i < n; i++)
            ((IcbmChannel)loadedChannels.elementAt(i)).initiate(this);
      }
   }

   /** Implementation for {@link Tool}. */
   public void connect()
   {
      loadChannels();

      // Posts a status event tagged ICBM; connect and disconnect use different codes, and so do
      // enabling and disabling in setEnabled.
      systemBus.postEvent(new ToolStatusEvent(this, 1400, "ICBM"));
   }

   /** Implementation for {@link Tool}. */
   public void disconnect()
   {
      systemBus.postEvent(new ToolStatusEvent(this, 1401, "ICBM"));
   }

   /** Implementation for {@link Tool}. */
   public void setEnabled(boolean value)
   {
      ToolStatusEvent event;
      if (value)
         event = new ToolStatusEvent(this, 
                                     1402, "ICBM");
      else
         event = new ToolStatusEvent(this, 
                                     1403, "ICBM");
      systemBus.postEvent(event);
   }

   /** Implementation for {@link Tool}. */
   public void service()
   {
   }

   /** Implementation for {@link util.EventBusProducer}. */
   public void eventListenerAdded(String busName, Class eventClass, 
                                  java.util.EventListener listener)
   {
      // Acts only when a rate-event listener joins the system bus: that single listener gets the
      // current rate right away instead of waiting for the next timer tick, and the timer chain
      // starts if it is not already running.
      if (busName.equals("System")) {
         if (eventClass == IcbmRateEvent.class) {
            // give the new listener the current rate
            Rate rate = bosCore.getRate(BOSCore.SendMessage,
                                        System.currentTimeMillis());
            if (rate != null)
               new IcbmRateEvent(this, 1100, rate)
                  .deliverEvent(listener);
            if (!timerStarted)
               {
                  Timer.createEvent("System", this, UPDATE_RATE_EVENT,
                                 null, RATE_INTERVAL);
                  timerStarted = true;
               }
         }
      }
   }

   /** Implementation for {@link util.EventBusProducer}. */
   public void eventListenerRemoved(String busName, Class eventClass,
                                    java.util.EventListener listener)
   {
   }

   public void updateRate() 
   {
      // Reads the message-send rate at the current time; when BOSCore has none, nothing is posted
      // for this tick.
      Rate rate = bosCore.getRate(BOSCore.SendMessage, 
                                  System.currentTimeMillis());
      if (rate == null)
         return;

      IcbmRateEvent event = new IcbmRateEvent(this, 
                                              1100, 
                                              rate);
      systemBus.postEvent(event);
   }

   public void updateUserEvil(String sn, int newevil) {}

   public void updateUserInfo(Nickname screenName) {}

   public void acknowledgeEvil(int units, int newEvil, String nick)
   {
      // Shows the warn result as a dialog, with the units applied and the peer's resulting warning
      // level.
      ChoiceUI.newChoiceUI("Warning Confirmation", 
                           "You Warned " + nick +
                           " with " + units + 
                           " units of Warning for a total Warning level of " +
                           newEvil + ".");
   }

/**
 * @return the maximum incomming ICBM size for this user. On
 * failure, returns -1.
 */
public int getMaxIncommingIcbmSize(int channel)
   {
      // These lookups all expect loadChannels to have created the table; an unregistered channel
      // number gives the sentinel named in each method's doc.
      IcbmChannel c = (IcbmChannel)channels.get(new Integer(channel));
      
      if (c == null)
         return -1;
      
      return c.getMaxIncommingIcbmSize();
   }

/**
 * @return holds true if this user wants icbms. On
 * failure, returns false.
 */
public boolean getMessagesState(int channel)
{
      IcbmChannel c = (IcbmChannel)channels.get(new Integer(channel));
      
      if (c == null)
         return false;
      
      return c.getMessagesState();
   }

/**
 * @return the minimum ms between icbms from a specific buddy. On
 * failure, returns -1.
 */
public long getMinInterIcbmInterval(int channel)
   {
      IcbmChannel c = (IcbmChannel)channels.get(new Integer(channel));
      
      if (c == null)
         return -1;
      
      return c.getMinInterIcbmInterval();
   }

/**
 * @return the maximum warning level this client will accept from the server.
 * On failure, returns -1.
 */
public int getMaxSenderEvil(int channel)
   {
      IcbmChannel c = (IcbmChannel)channels.get(new Integer(channel));
      
      if (c == null)
         return -1;
      
      return c.getMaxSenderEvil();
   }

/**
 * @return the maximum warning level of people allowed to contact this client.
 * On failure, returns -1.
 */
public int getMaxReceiverEvil(int channel)
   {
      IcbmChannel c = (IcbmChannel)channels.get(new Integer(channel));
      
      if (c == null)
         return -1;
      
      return c.getMaxReceiverEvil();
   }

   /** Implementation for {@link main.IcbmAPI}. */
   public void receiveMessage(Nickname from,
                              int channel,
                              byte[] cookie,
                              byte[] data,
                              boolean autoResponse)
   {
      // The lookup never returns null: a peer seen for the first time gets a new entry in the
      // unknownVersion state.
      ChannelVersionInfo info = lookupChannelVersionInfo(from.nickname, channel);
      util.Log.log(MODULE, util.Log.DB0, "recieveMessage " + info.toString());
      if (!info.versionKnown())
         {                              // ask for the channel version
            util.Log.log(MODULE, util.Log.NOTICE, 
                         "channel version unknown " + from + " " + channel);
            // The incoming data is not kept; the sender only gets a payload error saying the
            // version is unknown.
            bosCore.sendIcbmPayloadError(from.nickname,
                                         channel,
                                         cookie,
                                         "you sent an icbm on channel " +
                                         channel + " but I don't know your " +
                                         "channel version");

            // if we have no info then ask for the channel info
            if (info.state == ChannelVersionInfo.unknownVersion)
               {
                  // A query is sent only from unknownVersion, so a second message arriving while
                  // the query is pending does not send another one; the query cookie is not
                  // recorded in outgoingIcbms.
                  info.state = ChannelVersionInfo.versionQueryPending;
                  bosCore.getChannelVersion(from.nickname,
                                             channel,
                                             bosCore.getCookie());
               }
            return;
         }

      // Once the version is known, only a compatible version gets past this point; an incompatible
      // one and any other state are answered with an unsupported-channel error.
      if (info.state != ChannelVersionInfo.knownCompatibleVersion)
         {
            if (info.state == ChannelVersionInfo.knownIncompatibleVersion)
               {
                  util.Log.log(MODULE, util.Log.NOTICE, 
                               "version is incompatible " + from + " " + channel);
                  bosCore.sendUnsupportedChannelError(from.nickname,
                                                      channel,
                                                      cookie,
                                                      "you sent an icbm on channel " +
                                                      channel + " but we don't support version " +
                                                      info.version);
                  return;
               }
            // Reached for the remaining states, such as a peer that reported the channel
            // unsupported.
            util.Log.log(MODULE, util.Log.NOTICE,
                         "version is unsupported " + from + 
                         channel);
            bosCore.sendUnsupportedChannelError(from.nickname,
                                                channel,
                                                cookie,
                                                "you sent an icbm on channel " +
                                                channel + 
                                                " but you told us that you didn't support that channel ");
            return;
         }

      // The version check comes first, so a message on a channel that is not registered locally is
      // warned about only after the peer's version was found compatible.
      IcbmChannel c = (IcbmChannel)channels.get(new Integer(channel));
         
      if (c == null) {
         ErrorMgr.warn(MODULE, "unable to get channel " + channel + ".");
         return;
      }

      // The message reaches the channel as RECEIVE_EVENT only when the peer's version is compatible
      // and the channel is registered.
      IcbmChannelEvent event = new IcbmChannelEvent(this,
                                                    IcbmEvent.RECEIVE_EVENT,
                                                    channel,
                                                    from,
                                                    data,
                                                    cookie,
                                                    autoResponse);
      channelBus.postEvent(event);
   }

/**
 * @return true if this is a compatible version.
 */
   public boolean isCompatibleVersion(int channel, String version)
{
      IcbmChannel c = (IcbmChannel)channels.get(new Integer(channel));
      
      if (c == null)
         return false;
      
      // Compatibility is an exact string match between the local channel's version bytes, turned
      // into a String, and the peer's version string; any difference, including case, counts as
      // incompatible.
      return JUtil.bytesToString(c.getChannelVersion()).equals(version);
   }

   /**
    *@return null if channel not found
    */
public byte[] getChannelVersion(int channel)
{
      IcbmChannel c = (IcbmChannel)channels.get(new Integer(channel));
      
      if (c == null)
         return null;
      
      return c.getChannelVersion();
   }

   /** Implementation for {@link main.IcbmAPI}. */
   public void setChannelVersion(String nickname,
                                 int channel,
                                 byte[] cookie,
                                 byte[] string)
   {
      // A non-null version string makes the entry compatible or incompatible; the queued messages
      // below are then either sent or reported according to that state.
      ChannelVersionInfo info = storeChannelVersionInfo(nickname,
                                                        channel,
                                                        JUtil.bytesToString(string));
      // Only entries still in the pending state are acted on; entries that clearSend has marked
      // aborted are skipped.
      for (int i = 0; i < info.msgsToSend.size(); i++)
         {
            SendInfo send = (SendInfo)info.msgsToSend.elementAt(i);
            
            if (send != null && send.state == SendInfo.pending)
               {
                  if (info.state == ChannelVersionInfo.knownCompatibleVersion)
                     {
                        // Each flushed message gets a fresh cookie and is recorded under it, so a
                        // later error reply can be matched to that exact message through
                        // lookupSend.
                        byte[] sendCookie = bosCore.getCookie();
                        recordSend(send.name,
                                   send.channel,
                                   sendCookie,
                                   send.data);
                        
                        bosCore.sendMessage(send.name,
                                            send.channel,
                                            sendCookie,
                                            send.data,
                                            send.autoResponse);
                     }
                  else
                     reportBadChannelToUser(send.name,
                                            send.channel,
                                            send.data);
               }
         }
      // This removes whatever was recorded under the reply's cookie and marks it aborted, once every
      // queued message has been acted on.
      clearSend(cookie);
      info.msgsToSend.removeAllElements();
   }

   /** Marks the channel as unsupported by the peer and reports a matching send. */
   public void unsupportedChannel(String nickname,
                                  int channel,
                                  byte[] cookie,
                                  String errorMsg)
   {
      // Storing a null version already sets unsupportedChannel; later sends to this peer on this
      // channel are then reported to the user instead of sent.
      storeChannelVersionInfo(nickname,
                              channel,
                              null).state = ChannelVersionInfo.unsupportedChannel;
      // Only the send recorded under the error's cookie is reported and cleared; any queued
      // messages for the peer stay where they are.
      SendInfo send = lookupSend(cookie);

      if (send != null)
         {
            reportBadChannelToUser(send.name,
                                   send.channel,
                                   send.data);
            clearSend(cookie);
         }
   }

   private void reportBadChannelToUser(String name, int channel, byte[] data)
      {
         ErrorMgr.warn(MODULE, "Sorry " + name + "'s client does not support a " +
                       "compatible version of channel " + channel);
      }

   /** Implementation for {@link main.IcbmAPI}. */
   public void payloadError(String nickname,
                            int channel,
                            byte[] cookie,
                            String errorMsg)
   {
      // For an unregistered channel the user is warned directly. A null reason reads "of an
      // unknown reason". A registered channel gets the error as PAYLOAD_ERROR_IN to handle itself.
      if (channels.get(new Integer(channel)) == null) {
         if (errorMsg == null)
            errorMsg = "of an unknown reason";
         ErrorMgr.warn(MODULE, "The ICBM you sent to " + nickname + " was rejected because " + errorMsg);

         return;
      }
      
      IcbmChannelEvent event = new IcbmChannelEvent(this,
                                                    IcbmEvent.PAYLOAD_ERROR_IN,
                                                    channel,
                                                    new Nickname(nickname),
                                                    null,
                                                    cookie,
                                                    false);
      channelBus.postEvent(event);
   }

   /** Implementation for {@link main.IcbmAPI}. */
   public void channelError(String nickname,
                            int channel,
                            byte[] cookie,
                            String errorMsg)
   {
      // Messages on unregistered channels are warned about directly; otherwise the channel
      // receives CHANNEL_ERROR_IN with no data.
      if (channels.get(new Integer(channel)) == null) {
         ErrorMgr.warn(MODULE, "The ICBM you sent to " + nickname + " on unregistered channel " + channel + " was rejected.");

         return;
      }
      
      IcbmChannelEvent event = new IcbmChannelEvent(this,
                                                    IcbmEvent.CHANNEL_ERROR_IN,
                                                    channel,
                                                    new Nickname(nickname),
                                                    null,
                                                    cookie,
                                                    false);
      channelBus.postEvent(event);
   }

   /** Implementation for {@link main.IcbmAPI}. */
   public void channelSpecificError(String nickname,
                                    int channel,
                                    byte[] cookie,
                                    byte[] optionalInfo)
   {
      if (channels.get(new Integer(channel)) == null) {
         ErrorMgr.warn(MODULE, "The ICBM you sent to " + nickname + " on unregistered channel " + channel + " was rejected.");

         return;
      }
      
      // Uses the same event id as channelError; the only difference the channel can see is that
      // data carries optionalInfo here instead of null.
      IcbmChannelEvent event = new IcbmChannelEvent(this,
                                                    IcbmEvent.CHANNEL_ERROR_IN,
                                                    channel,
                                                    new Nickname(nickname),
                                                    optionalInfo,
                                                    cookie,
                                                    false);
      channelBus.postEvent(event);
      // Also writes the error to standard output, with the cookie in hex and optionalInfo decoded
      // with the platform charset.
      System.out.println("Channel-specific error:" +
                         "\n    from: " + nickname +
                         " channel: " + channel + "  cookie: " +
                         JUtil.bytesToHexString(cookie) +
                         "    info: " + new String(optionalInfo));
   }

   /** Implementation for {@link main.IcbmAPI}. */
   public void missedIcbms(Vector missedIcbms)
   {
      // A null or empty list shows no warning.
      if ((missedIcbms == null) || (missedIcbms.size() < 1))
         return;

      // Entries are joined with ", " into one warning, for example "missed 3 icbms from X because
      // they were too large, missed 1 icbms from Y"; an unrecognized reason adds no suffix.
      String message = "";
      for (int i = 0; i < missedIcbms.size(); i++)
         {
            if (i > 0)
               message += ", ";

            MissedIcbm mi = (MissedIcbm)missedIcbms.elementAt(i);
            String reason = "";
            
            if (mi.reason == MissedIcbm.tooLarge)
               reason = " because they were too large";
            else if (mi.reason == MissedIcbm.rateExceeded)
               reason = " because they were sent too fast";
            else if (mi.reason == MissedIcbm.senderTooEvil)
               reason = " because they are too heavily Warned";
            else if (mi.reason == MissedIcbm.receiverTooEvil)
               reason = " because you are too heavily Warned";

            message += "missed " + mi.numMissed + " icbms from " +
               mi.from.nickname + reason;
         }
      ErrorMgr.warn(MODULE, message);
   }

   /** Implementation for {@link main.IcbmAPI}. */
   public void isAvailable(String nickname, boolean available)
   {
      // The dialog uses the same text for its title and its body.
      String avail = " is not online";
      if (available)
         avail = " is online";

      ChoiceUI.newChoiceUI(nickname + avail, nickname + avail);
   }

/**
 * Sets the default values.
 */
   public void setDefaults(boolean messagesEnabled,
                        int maxIncommingIcbmSize,
                        long minInterIcbmInterval,
                        int maxSenderEvil,
                        int maxReceiverEvil) 
{
   // Stores only the enabled flag and the two warning limits, then pushes all five defaults to
   // every registered channel.
   dMessagesEnabled = messagesEnabled;
   dMaxSenderEvil = maxSenderEvil;
   dMaxReceiverEvil = maxReceiverEvil;
   
   // Needs the channels table, so it must follow loadChannels.
   Enumeration e = channels.elements();
   while (e.hasMoreElements()) {
      IcbmChannel c = (IcbmChannel)e.nextElement();
      // incoming size and interval keep their current defaults
      c.setDefaults(dMessagesEnabled, dMaxIncommingIcbmSize, 
            dMinInterIcbmInterval, dMaxSenderEvil, 
            dMaxReceiverEvil);
   }
}
   
   /** Implementation for {@link tool.icbm.IcbmChannelListener}. */
   public void receiveMessage(tool.icbm.IcbmChannelEvent event) {}

   /** Implementation for {@link tool.icbm.IcbmChannelListener}. */
   public void sendMessage(tool.icbm.IcbmChannelEvent event)
   {
      // Unwraps a channel's send request into the versioned send path below.
      sendMessage(event.getChannel(),                  // channel
                  event.getNickname().nickname,        // nickname
                  event.getData(),                     // data
                  event.isAutoResponse());             // autoresponse
   }

   /** Implementation for {@link tool.icbm.IcbmChannelListener}. */
   public void initiateMessage(tool.icbm.IcbmChannelEvent event) {}

   /** Implementation for {@link tool.icbm.IcbmChannelListener}. */
   public void payloadError(tool.icbm.IcbmChannelEvent event) 
   {
      // Only PAYLOAD_ERROR_OUT is forwarded to the server; other ids are ignored.
      if (event.getId() == IcbmEvent.PAYLOAD_ERROR_OUT)
         bosCore.sendIcbmPayloadError(event.getNickname().nickname,
                                      event.getChannel(),
                                      event.getCookie(),
                                      "unspecified reason");
   }

/**
 * Submits a channel-specific error to the BOSCore from an IcbmChannel.
 */
public void channelError(tool.icbm.IcbmChannelEvent event) 
   {
      // Only CHANNEL_ERROR_OUT is forwarded; other ids are ignored.
      if (event.getId() == IcbmEvent.CHANNEL_ERROR_OUT)
         bosCore.sendChannelSpecificError(event.getNickname().nickname,
                                          event.getChannel(),
                                          event.getCookie(),
                                          event.getData());
   }
   
   /** Implementation for {@link tool.icbm.IcbmChannelListener}. */
   public void attributeChanged() {}

   /** Implementation for {@link tool.EvilListener}. */
   public void sendEvil(tool.EvilEvent event) 
   {
      // Forwards a warn request from the system bus to BOSCore with the target nickname and the
      // anonymous flag.
      bosCore.sendEvil(event.getRemoteUser().nickname,
                       event.isAnonymous());
   }

   public void sendMessage(int channel,
                           String nickname,
                           byte[] data,
                           boolean autoResponse)
   {
      util.Log.log(MODULE, util.Log.INFO, "sending message to " + nickname +
                   " on channel " + channel + " autoResponse=" + autoResponse);
      // A single cookie serves as the version-query cookie when the version is unknown and as the
      // send cookie otherwise.
      byte[] cookie = bosCore.getCookie();
      
      ChannelVersionInfo info = lookupChannelVersionInfo(nickname,
                                                         channel);

      util.Log.log(MODULE, util.Log.DB0, "sendMessage " + info.toString());
      
      // While the version is not known, the message is not sent: it is recorded as pending, queued
      // on the peer's entry and released by setChannelVersion.
      if (!info.versionKnown())
         {              // ask for the channel version
            util.Log.log(MODULE, util.Log.DB0, "about to record send.");
            SendInfo send = recordPendingSend(nickname,
                                              channel,
                                              cookie,
                                              data,
                                              autoResponse);
            // The same SendInfo is held both in outgoingIcbms under the cookie and in the peer's
            // queue, so aborting it through clearSend also takes it out of the flush.
            info.msgsToSend.addElement(send);

            info.state = ChannelVersionInfo.versionQueryPending;

            util.Log.log(MODULE, util.Log.DB0, "querying for channel version.");
            
            // The query uses the pending send's cookie, so the clearSend call in setChannelVersion
            // can remove this record when the reply carries that cookie.
            bosCore.getChannelVersion(nickname, channel, cookie);
            return;
         }

      // Incompatible and unsupported peers get nothing sent; the user is warned instead.
      if ((info.state == ChannelVersionInfo.knownIncompatibleVersion)
          || (info.state == ChannelVersionInfo.unsupportedChannel))
         reportBadChannelToUser(nickname, channel, data);
      else
         {
            // The send is recorded before it goes out, so an error reply arriving for this cookie
            // can find its record.
            recordSend(nickname, channel, cookie, data);
            bosCore.sendMessage(nickname, channel, cookie, data, autoResponse);
         }
   }

/**
 * Sends a channel-specific error straight to the BOSCore. This method
 * does not check whether the channel supports channel-specific errors,
 * and does not handle the channel version procedure or pending messages.
 * @param channel the channel to send a channel-specific error.
 */
public void sendChannelSpecificError(int channel,
                                     String nickname,
                                     byte[] cookie,
                                     byte[] optionalInfo)
{
      util.Log.log(MODULE, util.Log.INFO, "sending channel-specific error to " + nickname +
                   " on channel " + channel + " optionalInfo=" + optionalInfo);
      bosCore.sendChannelSpecificError(nickname, channel, cookie, optionalInfo);
   }

   /** Implementation for {@link util.TimerListener}. */
   public void timerEvent(String timerGroup, int eventId, Object data)
   {
      // Each handled tick posts the rate and schedules the next event, which keeps the updates
      // going.
      if (eventId == UPDATE_RATE_EVENT)
      {
         updateRate();
         Timer.createEvent("System", this, UPDATE_RATE_EVENT,
                           null, RATE_INTERVAL);
      }
   }

   /**
    * Finds or creates the peer's entry for this channel and sets its version and state, so
    * lookupChannelVersionInfo and the version handlers all share one entry per nickname and
    * channel.
    */
   private synchronized ChannelVersionInfo storeChannelVersionInfo(
                                                                   String nickname,
                                                                   int channel,
                                                                   String version)
      {
         // Nicknames are normalized before being used as keys, so spellings that normalize alike
         // share one cache record.
         Vector listVersions = (Vector)channelVersionCache.get(Nickname.normalize(nickname));

         if (listVersions == null)
            {
               listVersions = new Vector(1);
               channelVersionCache.put(Nickname.normalize(nickname), listVersions);
            }
         
         ChannelVersionInfo info = null;
         
         for (int i = 0; i < listVersions.size(); i++)
            {
               ChannelVersionInfo tmp = (ChannelVersionInfo)listVersions.elementAt(i);
               
               if (tmp.channel == channel)
                  {
                     info = tmp;
                     break;
                  }
            }

         if (info == null)
            {
               info = new ChannelVersionInfo(channel, version);
               listVersions.addElement(info);
            }

         // The version is overwritten even on an existing entry, so the latest reply always
         // decides the state.
         info.version = version;

         // A null version means unsupportedChannel; otherwise the state depends on
         // isCompatibleVersion, so a channel that is not registered locally always gives
         // knownIncompatibleVersion.
         if (version == null)
            info.state = ChannelVersionInfo.unsupportedChannel;
         else
            {
               if (isCompatibleVersion(channel, version))
                  info.state = ChannelVersionInfo.knownCompatibleVersion;
               else
                  info.state = ChannelVersionInfo.knownIncompatibleVersion;
            }

         return info;
      }

/**
 * Clears all information for the peers in the array.
 */
public void clearUserInfo(String[] peers)
{
      // A null array clears nothing; each peer's whole record is removed by passing -1.
      for (int i=0; ((peers != null) && (i<peers.length)); i++) {
         clearChannelVersionInfo(peers[i], -1);
      }
   }
   
/**
 * Erase all info about a specific channel, or a user.
 * @param channel pass the value -1 to clear the entire user record.
 */
   private synchronized void clearChannelVersionInfo(String nickname, int channel)
   {
      // Passing -1 drops the peer's whole record, including any queued messages.
      if (channel == -1) {
         channelVersionCache.remove(Nickname.normalize(nickname));
         return;
      }
      
      Vector listVersions = (Vector)channelVersionCache.get(Nickname.normalize(nickname));
      
      if (listVersions == null)
         return;
         
      ChannelVersionInfo info = null;
      
      for (int i = 0; i < listVersions.size(); i++)
      {
         ChannelVersionInfo tmp = (ChannelVersionInfo)listVersions.elementAt(i);
         
         if (tmp.channel == channel)
         {
            info = tmp;
            break;
         }
      }

      if (info == null)
         return;

      // Resetting one channel keeps its queue of messages; only the version and state go back to
      // unknown.
      info.version = null;
      info.state = ChannelVersionInfo.unknownVersion;
   }

   /**
    * Never returns null, because a missing entry is created on the spot.
    */
   private synchronized ChannelVersionInfo lookupChannelVersionInfo(
                                                                    String nickname,
                                                                    int channel)
      {
         Vector listVersions = (Vector)channelVersionCache.get(Nickname.normalize(nickname));

         ChannelVersionInfo info = null;
         if (listVersions != null)
            for (int i = 0; i < listVersions.size(); i++)
               {
                  ChannelVersionInfo tmp = (ChannelVersionInfo)listVersions.elementAt(i);

                  if (tmp.channel == channel)
                     {
                        info = tmp;
                        break;
                     }
               }
         
         if (info == null)
            {
               // Storing with a null version sets unsupportedChannel, so the state is changed to
               // unknownVersion right after to mark a peer that has not been asked yet.
               info = storeChannelVersionInfo(nickname, channel, null);
               info.state = ChannelVersionInfo.unknownVersion;
            }
         return info;
      }

   private synchronized SendInfo recordPendingSend(String nick,
                                                   int channel,
                                                   byte[] cookie,
                                                   byte[] data,
                                                   boolean autoResponse)
      {
         // A pending record is the only kind that setChannelVersion will flush.
         SendInfo send = new SendInfo(nick, channel, data, autoResponse);
         send.state = send.pending;
         // The cookie bytes become a String key with the platform charset; every method that
         // records, looks up or clears a send converts them the same way, and recording a cookie
         // again replaces the earlier entry.
         outgoingIcbms.put(new String(cookie), send);
         return send;
      }

   private synchronized void garbageCollectSends()
      {
      }
   
   private synchronized SendInfo recordSend(String nick,
                                            int channel,
                                            byte[] cookie,
                                            byte[] data)
      {
         // Sent records always store autoResponse as false, since the flag has already been passed
         // to BOSCore.
         SendInfo send = new SendInfo(nick, channel, data, false);
         send.state = send.sent;
         outgoingIcbms.put(new String(cookie), send);
         garbageCollectSends();
         return send;
      }

   private synchronized SendInfo lookupSend(byte[] cookie)
      {
         return (SendInfo)outgoingIcbms.get(new String(cookie));
      }

   public void clearSend(byte[] cookie) 
      {
         // Besides removing the record, marking it aborted stops a copy that is still queued in a
         // peer's msgsToSend from being flushed by setChannelVersion.
         SendInfo send = (SendInfo)outgoingIcbms.remove(new String(cookie));
         if (send != null)
            send.state = send.aborted;
      }
}
