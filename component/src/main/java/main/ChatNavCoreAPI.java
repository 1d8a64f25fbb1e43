package main;

/**
 * Represents the API that is used by the ChatNavUI to fire events into the ChatNavCore.
 */
public interface ChatNavCoreAPI
{
   /**
     * Requests a connection to the parent Facet.
     */
   public void requestConnection();

   /**
    * Requests chat rights.
    */
   public void requestChatRights(Object requestor);
   
   /**
    * Requests information regarding a specific exchange.
    * @param requestor The requesting treelist leaf. May be null.
    * @param exchange The exchange number.
    */
   public void requestExchangeInfo(Object requestor, int exchange);
   
   /**
    * Requests information regarding a specific room.
    */
   public void requestRoomInfo();

   /**
    * Request more information for a specific room.
    */
   public void requestMoreRoomInfo();
   
   /**
    * Poll current occupant information in this room.
    */
   public void requestOccupantList();

   /**
    * Get basic info of rooms specified by {exchange, cookie}
    */
   public void searchForRoom();

   /**
    * Asks the core to create the room described by chatroom; requestor plays the same role as in
    * requestChatRights and requestExchangeInfo.
    */
   public void createRoom(Object requestor, ChatRoom chatroom);
}
