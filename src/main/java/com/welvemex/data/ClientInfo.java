package com.welvemex.data;

import com.welvemex.util.SP;

import org.json.JSONObject;

/**
 * The VoIP account the host hands over in QMY.showUI, and its balance, kept in the preferences
 * "ClientInfo". The balance is kept under its own key, so it outlives a change of account.
 */
public class ClientInfo {

	/**
	 * The order must match the values array and its getters: index 3 is clientId and index 5 is
	 * clientPhone.
	 */
	private static final String[] KEYS = { "appId", "accountSid", "authToken", "clientId", "clientKey", "clientPhone" };

	private final String[] values;
	private String balance;

	public ClientInfo(String appId, String accountSid, String authToken, String clientId, String clientKey,
			String clientPhone) {
		values = new String[] { appId, accountSid, authToken, clientId, clientKey, clientPhone };
	}

	/** The saved account, or null before the first save. */
	public static ClientInfo load() {
		SP sp = new SP("ClientInfo");
		// A saved clientId is what marks an account as saved.
		if (!sp.contains("clientId")) {
			return null;
		}
		// Starts with nulls and is filled from the preferences; any key that is missing stays
		// null.
		ClientInfo ci = new ClientInfo(null, null, null, null, null, null);
		for (int i = 0; i < KEYS.length; i++) {
			ci.values[i] = sp.load(KEYS[i], (String) null);
		}
		ci.balance = loadBalance();
		return ci;
	}

	public static String loadBalance() {
		return new SP("ClientInfo").load("balance", "0");
	}

	/** Takes the balance and the phone of a client of the clientList answer into the saved account. */
	public static void updateSave(JSONObject client) {
		ClientInfo ci = load();
		// Does nothing if no account is saved yet or the client is null.
		if (ci != null && client != null) {
			// A missing balance or mobile keeps the saved value.
			ci.balance = client.optString("balance", ci.balance);
			ci.values[5] = client.optString("mobile", ci.values[5]);
			ci.save();
		}
	}

	public void save() {
		SP sp = new SP("ClientInfo");
		for (int i = 0; i < KEYS.length; i++) {
			sp.save(KEYS[i], values[i]);
		}
		// A null balance is stored as "0", the same default that loadBalance gives.
		sp.save("balance", balance == null ? "0" : balance);
	}

	public String getAppId() {
		return values[0];
	}

	public String getAccountSid() {
		return values[1];
	}

	public String getAuthToken() {
		return values[2];
	}

	public String getId() {
		return values[3];
	}

	public String getKey() {
		return values[4];
	}

	public String getPhone() {
		return values[5];
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}
}
