package io.rong.imlib;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for RongCloud IMLib's RongIMClient: the conversations started on this device, kept in memory, the
 * latest first.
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

	public synchronized void startConversation(Conversation.ConversationType type, String targetId) {
		find(type, targetId, true);
		conversations.add(0, Conversation.obtain(type, targetId, System.currentTimeMillis()));
	}

	public synchronized List<Conversation> getConversationList() {
		return new ArrayList<Conversation>(conversations);
	}

	public void removeConversation(Conversation.ConversationType type, String targetId,
			ResultCallback<Boolean> callback) {
		boolean removed;
		synchronized (this) {
			removed = find(type, targetId, true);
		}
		if (callback != null) {
			callback.onSuccess(removed);
		}
	}

	private boolean find(Conversation.ConversationType type, String targetId, boolean remove) {
		for (Iterator<Conversation> it = conversations.iterator(); it.hasNext();) {
			Conversation c = it.next();
			if (c.getConversationType() == type && c.getTargetId().equals(targetId)) {
				if (remove) {
					it.remove();
				}
				return true;
			}
		}
		return false;
	}
}
