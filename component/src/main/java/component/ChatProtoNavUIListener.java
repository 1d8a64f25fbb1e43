/*
 * Callbacks through which ChatProtoNavTool hands chat navigation replies back to the window that
 * asked, matched by the request id it returned.
 */
package component;

import main.ChatExchange;
import main.ChatRoom;

public interface ChatProtoNavUIListener
{
	void setChatRights(Object reqId, int maxConcurrentRooms, ChatExchange[] chatExchanges);

	void setExchangeInfo(Object reqId, ChatExchange exchange, ChatRoom[] rootRooms);

	void setRoomInfo();

	void setMoreRoomInfo();

	void setOccupantList();

	void setRoomSearchResults();

	void roomCreated(Object reqId, ChatRoom room);
}
