/* Stand-in for the native SIP stack's Java binding (pjsua over libpjsua, which can't be had here): the SIP server
 * and the called party that the stand-in stack talks to, in memory, with no network. */
package org.pjsip.pjsua;

import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The registrar accepts a REGISTER that carries a user name and a password (200, for EXPIRES seconds) and asks for
 * them otherwise (401). An INVITE from a user that is not registered is refused (403); a called number (the URI's
 * user part: digits, with an optional +) rings and answers; anything else is not found (404). It keeps what it was
 * sent, and for each answered call the caller and its connected seconds, timed by the device's SystemClock.
 */
public final class FarEnd {
  public static final int EXPIRES = 300;

  /** A call as the called party received it. */
  public static final class Call {
    public final String caller, uri;
    public final Map<String, String> headers;
    public final StringBuilder dtmf = new StringBuilder();
    /** The connected seconds, once an answered call has ended; -1 before. */
    public volatile int seconds = -1;
    long answeredAt = -1;

    Call(String caller, String uri, Map<String, String> headers) {
      this.caller = caller;
      this.uri = uri;
      this.headers = headers;
    }
  }

  private static final List<Call> calls = new CopyOnWriteArrayList<Call>();
  private static final Map<String, String> bindings = new ConcurrentHashMap<String, String>();
  static volatile float micLevel = 1;

  /** Every call received, oldest first. */
  public static List<Call> calls() {
    return calls;
  }

  /** The registrar URI a user name is registered at, or null. */
  public static String registrar(String username) {
    return bindings.get(username);
  }

  /** The level at which the caller's microphone reaches the far end (0 while muted). */
  public static float micLevel() {
    return micLevel;
  }

  static int register(pjsua_acc_config cfg) {
    pjsip_cred_info cred = cfg.cred_info;
    if (cfg.cred_count < 1 || cred == null || empty(cred.username) || empty(cred.data)) {
      return 401;
    }
    bindings.put(cred.username, cfg.reg_uri);
    return 200;
  }

  static void unregister(pjsua_acc_config cfg) {
    if (cfg != null && cfg.cred_info != null && cfg.cred_info.username != null) {
      bindings.remove(cfg.cred_info.username, cfg.reg_uri);
    }
  }

  static Call invite(pjsua_acc_config from, String uri, Map<String, String> headers) {
    Call call = new Call(from.cred_info == null ? null : from.cred_info.username, uri,
        new LinkedHashMap<String, String>(headers));
    calls.add(call);
    return call;
  }

  /** The final answer to an INVITE: 403, 404 or 200. */
  static int answer(Call call) {
    if (call.caller == null || !bindings.containsKey(call.caller)) {
      return 403;
    }
    return call.uri.substring(4, call.uri.indexOf('@')).matches("\\+?[0-9]+") ? 200 : 404;
  }

  /** Times an answered call, from its CONFIRMED state to its end. */
  static void state(Call call, pjsip_inv_state state) {
    if (state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
      call.answeredAt = SystemClock.elapsedRealtime();
    } else if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED && call.answeredAt >= 0) {
      call.seconds = (int) ((SystemClock.elapsedRealtime() - call.answeredAt) / 1000);
    }
  }

  private static boolean empty(String s) {
    return s == null || s.isEmpty();
  }
}
