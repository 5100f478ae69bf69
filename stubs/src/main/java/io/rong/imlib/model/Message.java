package io.rong.imlib.model;

/** Stand-in for RongCloud IMLib's Message: one message of a conversation, sent from this device or received. */
public class Message {

	public enum MessageDirection {
		SEND, RECEIVE
	}

	private final MessageDirection messageDirection;
	private final MessageContent content;

	public Message(MessageDirection messageDirection, MessageContent content) {
		this.messageDirection = messageDirection;
		this.content = content;
	}

	public MessageDirection getMessageDirection() {
		return messageDirection;
	}

	public MessageContent getContent() {
		return content;
	}
}
