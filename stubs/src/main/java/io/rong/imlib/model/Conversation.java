package io.rong.imlib.model;

/** Stand-in for RongCloud IMLib's Conversation: one chat with a target user. */
public class Conversation {

	/**
	 * Only three conversation types exist in this stub, whereas RongCloud's enum has more, such as
	 * DISCUSSION and CHATROOM.
	 */
	public enum ConversationType {
		PRIVATE, GROUP, SYSTEM
	}

	private ConversationType conversationType;
	private String targetId;
	private long sentTime;
	private int unreadMessageCount;
	private MessageContent latestMessage;

	public static Conversation obtain(ConversationType type, String targetId, long sentTime) {
		Conversation c = new Conversation();
		c.conversationType = type;
		c.targetId = targetId;
		c.sentTime = sentTime;
		return c;
	}

	public ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public long getSentTime() {
		return sentTime;
	}

	public void setSentTime(long sentTime) {
		this.sentTime = sentTime;
	}

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}

	public void setUnreadMessageCount(int unreadMessageCount) {
		this.unreadMessageCount = unreadMessageCount;
	}

	public MessageContent getLatestMessage() {
		return latestMessage;
	}

	public void setLatestMessage(MessageContent latestMessage) {
		this.latestMessage = latestMessage;
	}
}
