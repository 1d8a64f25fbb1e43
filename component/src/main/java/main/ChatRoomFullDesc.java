package main;

/**
 * Represents the additional description information that is optionally returned
 * by an OSCAR server to describe a chat room (and which is currently not
 * implemented).
 */
public class ChatRoomFullDesc
{
   /**
    * The class holds no data, so only a placeholder is printed at the given indent.
    */
   public String toString(String tabs)
   {
      return tabs + "<Not Implemented>\n";
   }
}
