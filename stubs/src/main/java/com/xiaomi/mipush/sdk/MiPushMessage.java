package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/** Stand-in for Xiaomi push's MiPushMessage: a pushed message (pass-through when passThrough is 1). */
public class MiPushMessage implements Serializable {

	private static final long serialVersionUID = 1L;
	private String content;
	private String topic;
	private String alias;
	private int passThrough;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTopic() {
		return topic;
	}

	public String getAlias() {
		return alias;
	}

	public int getPassThrough() {
		return passThrough;
	}

	public void setPassThrough(int passThrough) {
		this.passThrough = passThrough;
	}
}
