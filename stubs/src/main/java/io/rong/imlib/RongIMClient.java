package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for RongCloud IMLib's RongIMClient: the conversations of this device and their messages, kept in memory,
 * the conversation with the latest message first. What the IM cloud would deliver is handed over with
 * {@link #receiveMessage}: a run or a test calls it for a message from a chat partner.
 */
public class RongIMClient {

	public enum ErrorCode {
		UNKNOWN
	}

	public abstract static class ResultCallback<T> {
		public abstract void onSuccess(T t);

		public abstract void onError(ErrorCode e);
	}

	private final List<Conversation> conversations = new ArrayList<Conversation>();
	private final Map<String, List<Message>> messages = new HashMap<String, List<Message>>();

	public synchronized void startConversation(Conversation.ConversationType type, String targetId) {
		if (find(type, targetId, false) == null) {
			conversations.add(0, Conversation.obtain(type, targetId, System.currentTimeMillis()));
		}
	}

	public synchronized List<Conversation> getConversationList() {
		return new ArrayList<Conversation>(conversations);
	}

	/** The messages of a conversation, oldest first. */
	public synchronized List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId) {
		List<Message> list = messages.get(type + "/" + targetId);
		return list == null ? new ArrayList<Message>() : new ArrayList<Message>(list);
	}

	/**
	 * Stored at once, with no callback, and never fails; the SDK sends through the IM server and
	 * reports the result asynchronously.
	 */
	public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content) {
		add(type, targetId, new Message(Message.MessageDirection.SEND, content));
	}

	/** The cloud's part: a message from the chat partner targetId arrives, unread. */
	public void receiveMessage(Conversation.ConversationType type, String targetId, MessageContent content) {
		add(type, targetId, new Message(Message.MessageDirection.RECEIVE, content));
	}

	public synchronized void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
		Conversation c = find(type, targetId, false);
		if (c != null) {
			c.setUnreadMessageCount(0);
		}
	}

	public void removeConversation(Conversation.ConversationType type, String targetId,
			ResultCallback<Boolean> callback) {
		boolean removed;
		synchronized (this) {
			removed = find(type, targetId, true) != null;
		}
		if (callback != null) {
			callback.onSuccess(removed);
		}
	}

	/** The message becomes its conversation's latest (the conversation starts if there is none) and goes first. */
	private synchronized void add(Conversation.ConversationType type, String targetId, Message message) {
		Conversation c = find(type, targetId, true);
		if (c == null) {
			c = Conversation.obtain(type, targetId, 0);
		}
		c.setLatestMessage(message.getContent());
		c.setSentTime(System.currentTimeMillis());
		if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
			c.setUnreadMessageCount(c.getUnreadMessageCount() + 1);
		}
		conversations.add(0, c);
		List<Message> list = messages.get(type + "/" + targetId);
		if (list == null) {
			messages.put(type + "/" + targetId, list = new ArrayList<Message>());
		}
		list.add(message);
	}

	private Conversation find(Conversation.ConversationType type, String targetId, boolean remove) {
		for (Iterator<Conversation> it = conversations.iterator(); it.hasNext();) {
			Conversation c = it.next();
			if (c.getConversationType() == type && c.getTargetId().equals(targetId)) {
				if (remove) {
					it.remove();
				}
				return c;
			}
		}
		return null;
	}
}
