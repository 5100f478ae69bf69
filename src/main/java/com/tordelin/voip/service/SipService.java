/*
 * Keeps the pjsua stack running for the life of the service. onCreate registers observers and the
 * restart receiver, then startStack records the codec names through CodecSettings, applies
 * priorities and adds accounts. Account row changes rerun loadAccounts, which keeps stackIds
 * mapping row ids to stack account ids, and registration callbacks use that map to write each
 * account's status back to the provider. Binder calls go straight to pjsua, and every call state
 * change, or a call that could not be placed, goes to CallManager.
 */
package com.tordelin.voip.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;

import com.tordelin.voip.CallManager;
import com.tordelin.voip.api.SipProfile;
import com.tordelin.voip.api.SipServiceStub;
import com.tordelin.voip.api.SipUriUtils;
import com.tordelin.voip.db.DBProvider;
import com.tordelin.voip.utils.CodecSettings;

import org.pjsip.pjsua.Callback;
import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjsip_cred_info;
import org.pjsip.pjsua.pjsip_inv_state;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsua_acc_config;
import org.pjsip.pjsua.pjsua_acc_info;
import org.pjsip.pjsua.pjsua_call_info;
import org.pjsip.pjsua.pjsua_codec_info;
import org.pjsip.pjsua.pjsua_msg_data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SIP service that SipUserAgent starts and binds. It runs the SIP stack (pjsua), keeps each active stored account
 * in the stack (registered) and reports its status to the account provider, applies the codec priorities of the
 * current band, restarts the stack on ACTION_SIP_REQUEST_RESTART, places calls and hands the call events to
 * CallManager.
 */
public class SipService extends Service {
    /**
     * A broadcast with this exact action runs stopStack then startStack, which drops and re-adds
     * every active account.
     */
    public static final String ACTION_SIP_REQUEST_RESTART = "com.wjt.voip.service.ACTION_SIP_REQUEST_RESTART";

    /**
     * Last profile read for each row id; loadAccounts compares against it, and makeCall takes the
     * registrar host from it.
     */
    private final Map<Long, SipProfile> profiles = new HashMap<Long, SipProfile>();
    /** Account row id to the stack's account id; also the lock between account changes and registration events. */
    private final Map<Long, Integer> stackIds = new HashMap<Long, Integer>();
    private ContentObserver accountObserver;
    private ContentObserver codecObserver;

    private final BroadcastReceiver restartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // stopStack empties profiles and stackIds first, so the loadAccounts inside startStack
            // treats every row as new.
            stopStack();
            startStack();
        }
    };

    private final Callback events = new Callback() {
        @Override
        public void on_reg_state(int accId) {
            pjsua_acc_info info = new pjsua_acc_info();
            // If the stack cannot give the account's info, the event is dropped and no status is
            // written.
            if (pjsua.acc_get_info(accId, info) != pjsua.PJ_SUCCESS) {
                return;
            }
            // Holding the stackIds lock keeps this lookup from interleaving with loadAccounts
            // adding or removing map entries.
            synchronized (stackIds) {
                for (Map.Entry<Long, Integer> e : stackIds.entrySet()) {
                    if (e.getValue() == accId) {
                        reportStatus(e.getKey(), true, info.getStatus(), info.getExpires());
                    }
                }
            }
        }

        @Override
        public void on_call_state(int callId) {
            pjsua_call_info info = new pjsua_call_info();
            if (pjsua.call_get_info(callId, info) == pjsua.PJ_SUCCESS) {
                // CallManager compares this number with CallStateListener's constants, so those
                // constants have to follow pjsip_inv_state's numbering.
                CallManager.getInstance().onCallState(callId, info.getState().swigValue(), info.getLast_status(),
                        info.getLast_status_text().getPtr(), info.getRemote_info().getPtr());
            }
        }
    };

    private final SipServiceStub binder = new SipServiceStub() {
        @Override
        public void makeCall(String callee, int accountId, Bundle options) {
            SipService.this.makeCall(callee, accountId, options);
        }

        @Override
        public void hangup(int callId, int code) {
            // CallManager passes 0 as the code, which leaves the choice of status to pjsua.
            pjsua.call_hangup(callId, code, null, null);
        }

        @Override
        public void sendDtmf(int callId, int keyCode) {
            // KEYCODE_0 to KEYCODE_9 are consecutive, so e.g. KEYCODE_7 minus KEYCODE_0 gives "7";
            // STAR gives "*", POUND gives "#", and any other key gives null and sends nothing.
            String digit = keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9
                    ? String.valueOf(keyCode - KeyEvent.KEYCODE_0)
                    : keyCode == KeyEvent.KEYCODE_STAR ? "*" : keyCode == KeyEvent.KEYCODE_POUND ? "#" : null;
            if (digit != null) {
                pjsua.call_dial_dtmf(callId, pjsua.pj_str_copy(digit));
            }
        }

        @Override
        public void setMicrophoneMute(boolean on) {
            // Scales the level received from conference slot 0, the sound device, to 0 to silence
            // the microphone, or back to 1.
            pjsua.conf_adjust_rx_level(0, on ? 0f : 1f);
        }

        @Override
        public void setSpeakerphoneOn(boolean on) {
            ((AudioManager) getSystemService(AUDIO_SERVICE)).setSpeakerphoneOn(on);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Both observers deliver onChange on the main looper, so the account reloads and codec
        // updates they trigger run on the main thread.
        Handler main = new Handler(Looper.getMainLooper());
        accountObserver = new ContentObserver(main) {
            @Override
            public void onChange(boolean selfChange) {
                loadAccounts();
            }
        };
        codecObserver = new ContentObserver(main) {
            @Override
            public void onChange(boolean selfChange) {
                applyCodecPriorities();
            }
        };
        // true includes descendants, so a change to any account row URI or any settings key URI
        // fires these observers.
        getContentResolver().registerContentObserver(SipProfile.ACCOUNT_URI, true, accountObserver);
        getContentResolver().registerContentObserver(PreferenceProvider.PREFS_URI, true, codecObserver);
        registerReceiver(restartReceiver, new IntentFilter(ACTION_SIP_REQUEST_RESTART));
        startStack();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The stack is started in onCreate, not per start command; START_STICKY asks the system to
        // recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Observers and the receiver are removed before the stack is destroyed, so no reload or
        // restart follows the destroy.
        unregisterReceiver(restartReceiver);
        getContentResolver().unregisterContentObserver(accountObserver);
        getContentResolver().unregisterContentObserver(codecObserver);
        stopStack();
        super.onDestroy();
    }

    /** Starts the stack, publishes its codecs, applies their priorities and adds the active accounts. */
    private void startStack() {
        pjsua.create();
        // The callback object is set before start so that the stack's events reach on_reg_state
        // and on_call_state.
        pjsua.setCallbackObject(events);
        pjsua.start();
        // At most 32 codecs are read: count[0] passes the array size in and comes back as the
        // number filled, e.g. 9 codecs leave count[0] = 9 and the loop reads infos[0] to infos[8].
        pjsua_codec_info[] infos = new pjsua_codec_info[32];
        long[] count = { infos.length };
        pjsua.enum_codecs(infos, count);
        List<String> codecs = new ArrayList<String>();
        for (int i = 0; i < count[0]; i++) {
            codecs.add(infos[i].getCodec_id().getPtr());
        }
        // The list is stored first because applyCodecPriorities reads it back through
        // CodecSettings.
        new CodecSettings(this).setCodecList(codecs);
        applyCodecPriorities();
        loadAccounts();
    }

    private void stopStack() {
        // After the destroy, each account the stack held is reported inactive with status 0 and
        // expires -1, so isValidForCall is false for it.
        pjsua.destroy();
        synchronized (stackIds) {
            for (Long id : stackIds.keySet()) {
                reportStatus(id, false, 0, -1);
            }
            stackIds.clear();
        }
        // Clearing profiles makes the next loadAccounts see no known row and add every active
        // account again.
        profiles.clear();
    }

    /** The priorities of the wideband ("wb") on Wi-Fi, else of the narrowband ("nb"). */
    private void applyCodecPriorities() {
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network counts as not Wi-Fi and selects the narrowband priorities.
        String band = network != null && network.getType() == ConnectivityManager.TYPE_WIFI ? "wb" : "nb";
        CodecSettings settings = new CodecSettings(this);
        for (String codec : settings.getCodecList()) {
            String priority = settings.getCodecPriority(codec, band);
            // A codec with no stored priority for this band keeps its stack priority; a stored
            // string is parsed as a short, e.g. "240" gives 240.
            if (priority != null) {
                pjsua.codec_set_priority(pjsua.pj_str_copy(codec), Short.parseShort(priority));
            }
        }
    }

    /** Brings the stack in line with the stored accounts: an active one is added (and so registered), an inactive one removed. */
    private void loadAccounts() {
        Cursor c = getContentResolver().query(SipProfile.ACCOUNT_URI, DBProvider.ACCOUNT_FULL_PROJECTION, null, null, null);
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                SipProfile profile = new SipProfile(c);
                // The fresh profile replaces the known one before the check; a row whose stored
                // columns all match the last read is skipped, leaving the stack alone.
                SipProfile known = profiles.put(profile.id, profile);
                if (known != null && known.getDbContentValues().equals(profile.getDbContentValues())) {
                    continue;
                }
                synchronized (stackIds) {
                    Integer accId = stackIds.get(profile.id);
                    // An inactive row is removed from the stack if it was there, and its status is
                    // written inactive either way.
                    if (!profile.active) {
                        if (accId != null) {
                            pjsua.acc_del(accId);
                            stackIds.remove(profile.id);
                        }
                        reportStatus(profile.id, false, 0, -1);
                    } else if (accId != null) {
                        pjsua.acc_modify(accId, config(profile));
                    } else {
                        int[] out = new int[1];
                        // A new active row is added as the default account (1), and its stack id
                        // is kept only on success; the row stays in profiles, so only a later
                        // change to it retries the add.
                        if (pjsua.acc_add(config(profile), 1, out) == pjsua.PJ_SUCCESS) {
                            stackIds.put(profile.id, out[0]);
                        }
                    }
                }
            }
        } finally {
            c.close();
        }
    }

    /**
     * Builds a config with one credential from a profile; the proxy fields are set only when the
     * profile has proxies.
     */
    private static pjsua_acc_config config(SipProfile profile) {
        pjsua_acc_config cfg = new pjsua_acc_config();
        cfg.setId(pjsua.pj_str_copy(profile.accId));
        cfg.setReg_uri(pjsua.pj_str_copy(profile.regUri));
        if (profile.proxies != null) {
            pj_str_t[] proxies = new pj_str_t[profile.proxies.length];
            for (int i = 0; i < proxies.length; i++) {
                proxies[i] = pjsua.pj_str_copy(profile.proxies[i]);
            }
            cfg.setProxy(proxies);
            cfg.setProxy_cnt(proxies.length);
        }
        pjsip_cred_info cred = new pjsip_cred_info();
        cred.setRealm(pjsua.pj_str_copy(profile.realm));
        cred.setScheme(pjsua.pj_str_copy(profile.scheme));
        cred.setUsername(pjsua.pj_str_copy(profile.username));
        cred.setData_type(profile.dataType);
        cred.setData(pjsua.pj_str_copy(profile.password));
        cfg.setCred_info(cred);
        cfg.setCred_count(1);
        return cfg;
    }

    /**
     * Writes through accounts_status/<id>, replacing any earlier status row for that id without
     * notifying observers.
     */
    private void reportStatus(long id, boolean active, int statusCode, int expires) {
        ContentValues cv = new ContentValues();
        cv.put("active", active ? 1 : 0);
        cv.put("status_code", statusCode);
        cv.put("expires", expires);
        getContentResolver().update(ContentUris.withAppendedId(SipProfile.ACCOUNT_STATUS_URI, id), cv, null, null);
    }

    /** Calls a number at the account's domain, with the headers of options' "opt_call_extra_headers". */
    private void makeCall(String callee, int accountId, Bundle options) {
        // Only the stack id lookup needs the lock shared with registration events.
        SipProfile profile = profiles.get((long) accountId);
        Integer accId;
        synchronized (stackIds) {
            accId = stackIds.get((long) accountId);
        }
        String uri = profile == null ? callee
                : "sip:" + callee + "@" + SipUriUtils.splitUri(SipUriUtils.parseUri(profile.regUri))[1];
        pjsua_msg_data msgData = new pjsua_msg_data();
        // Each string in the extra-headers bundle becomes a header on the INVITE; a non-string
        // entry gives null from getString and is skipped.
        Bundle headers = options == null ? null : options.getBundle("opt_call_extra_headers");
        if (headers != null) {
            for (String name : headers.keySet()) {
                String value = headers.getString(name);
                if (value != null) {
                    pjsua.msg_data_add_string_hdr(msgData, pjsua.pj_str_copy(name), pjsua.pj_str_copy(value));
                }
            }
        }
        int[] callId = new int[1];
        int status = pjsua.call_make_call(accId == null ? -1 : accId, pjsua.pj_str_copy(uri), 0, null, msgData, callId);
        // CallManager treats a refused call as a disconnect of call -1 with the pjsua status as
        // the code; unless a confirmed call is in progress, a code of 300 or more goes to
        // onDialFailed.
        if (status != pjsua.PJ_SUCCESS) {
            CallManager.getInstance().onCallState(-1, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED.swigValue(), status,
                    "Call not placed", uri);
        }
    }
}
