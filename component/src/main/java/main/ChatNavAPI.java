package main;

/**
 * This is the interface implemented by the UI for the chat navigation service.
 * The basic flow of a chat login looks like this:
 *
 * <p>requestConnection
 * <br>requestChatRights
 * <br>setChatRights
 * <br>requestExchangeInfo
 * <br>setExchangeInfo
 * <br>[requestRoomInfo | requestMoreRoomInfo | requestOccupantList | searchForRoom]
 * <br>[setRoomInfo | setMoreRoomInfo | setOccupantList | setRoomSearchResults]
 */
public interface ChatNavAPI extends UIAPI {
  /**
   * The core should call this after requestChatRights.
   * @param rights      The ability to create exchanges, if any.
   * @param exchanges   Description of the chat exchanges we have access to.
   */
  public void setChatRights(Object context, int rights,
      ChatExchange[] exchanges);

  /**
   * The core should call this after requestExchangeInfo.
   * @param exchange    Description of this chat exchange.
   * @param roomDesc    Root rooms for this exchange.
   */
  public void setExchangeInfo(Object context, ChatExchange exchange, ChatRoom[] roomDesc);

  /** 
   * The core should call this after requestRoomInfo.
   */ 
  public void setRoomInfo();

  /**
   * These three take no arguments, so they carry no context or results back to the UI.
   */
  public void setMoreRoomInfo();

  public void setOccupantList();

  public void setRoomSearchResults();


  /**
   * The core should call this once the server has created a requested room.
   * @param room      The room that was created.
   */
  public void roomCreated(Object context, ChatRoom room);
}
