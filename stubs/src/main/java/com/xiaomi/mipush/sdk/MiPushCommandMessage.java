package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

/** Stand-in for Xiaomi push's MiPushCommandMessage: the result of a command such as "register". */
public class MiPushCommandMessage implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String command;
	private final List<String> commandArguments;
	private final long resultCode;

	MiPushCommandMessage(String command, List<String> commandArguments, long resultCode) {
		this.command = command;
		this.commandArguments = commandArguments;
		this.resultCode = resultCode;
	}

	public String getCommand() {
		return command;
	}

	public List<String> getCommandArguments() {
		return commandArguments;
	}

	public long getResultCode() {
		return resultCode;
	}
}
