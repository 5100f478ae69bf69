/*
 * Process-wide singleton that holds the application context and the bound SIP service, and drives
 * the SIP account stored in the content provider. init must come first: it saves the context and
 * starts SipStartThread, which binds the service asynchronously. buildAccount writes credentials
 * and server into the first stored profile and records the acc_id format that setDisplayName
 * reuses. sendMessage places a call once the service is bound, first marking the profile active
 * and deferring the call by a second when no active profile is ready.
 */
package com.tordelin.voip;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tordelin.voip.api.SipProfile;
import com.tordelin.voip.api.SipProfileState;
import com.tordelin.voip.api.SipServiceInterface;
import com.tordelin.voip.db.DBProvider;
import com.tordelin.voip.service.SipService;
import com.tordelin.voip.utils.CodecSettings;

public final class SipUserAgent {
	private static SipUserAgent instance;
	private boolean codecPrioritiesApplied; // 设置过Codec优先级后，为true
	/**
	 * Set by buildAccount, with %s standing for the display name; until then setDisplayName
	 * changes only display_name and leaves acc_id alone.
	 */
	private String accIdFormat;
	/**
	 * Set and cleared by SipServiceConnection; it stays null until binding completes, and
	 * sendMessage does nothing while it is null.
	 */
	SipServiceInterface service;
	Context context;
	/**
	 * Only changes which band's priority is written first; it is set true in the constructor and
	 * never reassigned in this class.
	 */
	private boolean widebandFirst;

	/* package */ServiceConnection connection;

	private SipUserAgent() {
		connection = new SipServiceConnection(this); // 新建一个服务连接
		widebandFirst = true;
	}

	// 单例
	public static SipUserAgent getInstance() {
		if (instance == null)
			instance = new SipUserAgent();
		return instance;
	}

	// 初始化SipUserAgent
	public synchronized void init(Application application) {
		// The other methods read this context, so init must run before them; starting and binding
		// happen on another thread, so service is still null when init returns.
		context = application;
		final Thread sipStart = new SipStartThread(this, "StartSip");
		sipStart.start();
	}

	// 设置Codec优先，如果是729，优先级是100，其它优先级是1
	public void applyCodecPriorities(Context context) {
		CodecSettings c = new CodecSettings(context);
		for (String codec : c.getCodecList()) {
			// Set inside the loop, so an empty codec list leaves codecPrioritiesApplied false and
			// sendMessage retries every time.
			codecPrioritiesApplied = true;
			// Any codec whose name contains the substring 729 is ranked 100 and every other codec
			// 1, so a codec list with one 729 entry and three others ends up as 100, 1, 1, 1.
			if (codec.indexOf("729") != -1) {
				setCodecPriority(c, codec, (short) 100);
				Log.w("UserAgent", codec + " Priority:" + 100);
			} else {
				setCodecPriority(c, codec, (short) 1);
				Log.w("UserAgent", codec + " Priority:" + 1);
			}
		}
	}

	private void setCodecPriority(CodecSettings c, String codec, short priority) {
		Log.i("UserAgent", codec + " setCodecPriority:" + priority);
		// Both bands always get the same value; the flag decides only the order of the two writes.
		if (widebandFirst) {
			c.setCodecPriority(codec, "wb", Short.toString(priority));
			c.setCodecPriority(codec, "nb", Short.toString(priority));
		} else {
			c.setCodecPriority(codec, "nb", Short.toString(priority));
			c.setCodecPriority(codec, "wb", Short.toString(priority));
		}
	}

	// 查找第一个SipProfile的Id号，如果没有，将返回-1
	private static long getActiveProfileId(Context context) {
		long result = -1;
		Cursor c = context.getContentResolver().query(SipProfile.ACCOUNT_URI,
				new String[] { "id" }, null, null, null);
		// Returns -1 for a null or empty cursor.
		if (c != null && c.getCount() > 0) {
			try {
				c.moveToFirst();
				// The id comes from the first row the provider returns, since no sort order is
				// requested; if reading fails, result stays -1 and the cursor is still closed.
				result = c.getLong(c.getColumnIndex("id"));
			} catch (Exception e) {
				Log.e("UserAgent", "Error while getting wizard", e);
			} finally {
				c.close();
			}
		} else if (c != null) {
			c.close();
		}
		return result;
	}

	// 查找当前激活的Profile
	private SipProfileState findActiveProfile() {
		SipProfileState result = null;
		Cursor cursor = context.getContentResolver().query(
				SipProfile.ACCOUNT_STATUS_URI, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					// Every row is checked and a later valid row replaces an earlier one, so the
					// last profile valid for a call is returned, and null when the cursor is null,
					// empty or has no valid row.
					do {
						SipProfileState current = new SipProfileState(cursor);
						if (current.isValidForCall()) {
							result = current;
						}
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				Log.e("UserAgent", "Error on looping over sip profiles",
						e);
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	// 设置激活，这里by the way获取了ActiveProfileId
	public void setActive(boolean active) {
		// With no stored profile the id is -1, and the update is sent to the base URI with -1
		// appended.
		long accountId = getActiveProfileId(context);
		ContentValues cv = new ContentValues();
		cv.put("active", active);
		ContentResolver resolver = context.getContentResolver();
		resolver.update(
				ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE,
						accountId), cv, null, null);
	}
	
	// 设置DisplayName
	public void setDisplayName(String displayName) {
		String useName = displayName;
		// A null or empty name is stored as anonymous, and displayNameSet records whether a real
		// name was supplied.
		if (TextUtils.isEmpty(displayName)) {
			useName = "anonymous";
		}

		displayNameSet = !TextUtils.isEmpty(displayName);

		long accountId = getActiveProfileId(context);
		ContentValues cv = new ContentValues();
		cv.put("display_name", useName);
		if (accIdFormat != null) {
			// For example, after buildAccount with account 1001 and domain host, the name Bob
			// gives acc_id "Bob"<sip:1001@host>.
			cv.put("acc_id", String.format(accIdFormat, useName));
		}

		ContentResolver resolver = context.getContentResolver();
		resolver.update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE,
				accountId), cv, null, null);
	}

	private boolean displayNameSet;

	// 构建账号，并保存到数据库中
	public boolean buildAccount(String account, String pass, String domain) {
		boolean result = false;
		// All three arguments must be non-null, otherwise nothing is written and false is
		// returned; empty strings still pass this check.
		if (domain != null && account != null && pass != null) {
			long accountId = getActiveProfileId(context);
			SipProfile acc = SipProfile.getProfileFromDbId(context, accountId,
					DBProvider.ACCOUNT_FULL_PROJECTION);
			// Also returns false when getProfileFromDbId yields no profile for the id found.
			if (acc != null) {
				// The display name starts as anonymous, so the same example gives acc_id
				// "anonymous"<sip:1001@host>, and regUri sip:host also serves as the only proxy.
				accIdFormat = "\"%s\"<sip:" + account + "@" + domain + ">";
				acc.displayName = "anonymous";
				acc.accId = String.format(accIdFormat, acc.displayName);
				acc.regUri = "sip:" + domain;
				acc.proxies = new String[] { acc.regUri };
				acc.realm = "*";
				acc.username = account;
				acc.password = pass;
				acc.scheme = "Digest";
				acc.dataType = 0;
				acc.transport = 1;

				// An id of -1 inserts a new row; any other id updates the row with that id.
				if (acc.id == -1) {
					context.getContentResolver().insert(
							SipProfile.ACCOUNT_URI,
							acc.getDbContentValues());
				} else {
					context.getContentResolver().update(
							ContentUris.withAppendedId(
									SipProfile.ACCOUNT_ID_URI_BASE, acc.id),
							acc.getDbContentValues(), null, null);
				}
				// After the write, the SIP restart action is broadcast and codec priorities are
				// applied again.
				Intent requestRestart = new Intent(
						SipService.ACTION_SIP_REQUEST_RESTART);
				context.sendBroadcast(requestRestart);
				applyCodecPriorities(context);
				result = true;
			}
		} else {
			Log.w("UserAgent", "buildAccount server, username 's null:"
					+ account);
		}
		return result;
	}

	// 发送消息
	public void sendMessage(final String callee, Bundle extra) {
		try {
			if (service != null) {
				// ensure we have provided codec priorities to the sip stack
				if (!codecPrioritiesApplied) {
					applyCodecPriorities(context);
				}

				// 第一个激活的Profile
				SipProfileState activeProfile = findActiveProfile();
				// 当前状态的sip，不匹配
				if ((activeProfile == null || !activeProfile.isActive())) {
					setActive(true);// 设置Active，等待useraccountreceiver收到消息
					// Delay the call of an action while the SIP stack is
					// starting
					final Handler handler = new Handler();
					handler.postDelayed(new SipDelayedCall(this, callee, extra),
							1000);
				} else {
					service.makeCall(callee, 1, extra);
				}
			}
		} catch (Exception e) {
			// Any exception is printed and swallowed; the caller is given no result in either
			// case.
			e.printStackTrace();
		}
	}

}
