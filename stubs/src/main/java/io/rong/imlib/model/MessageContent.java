package io.rong.imlib.model;

/** Stand-in for RongCloud IMLib's MessageContent: the body of a chat message. */
public abstract class MessageContent {
}
