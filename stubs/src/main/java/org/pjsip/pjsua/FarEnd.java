/* Stand-in for the native SIP stack's Java binding (pjsua over libpjsua, which can't be had here): the SIP server
 * and the called party that the stand-in stack talks to, in memory, with no network. */
package org.pjsip.pjsua;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The registrar accepts a REGISTER that carries a user name and a password (200, for EXPIRES seconds) and asks for
 * them otherwise (401). A called number (the URI's user part: digits, with an optional +) rings and answers;
 * anything else is not found (404). It keeps what it was sent, for tests to read.
 */
public final class FarEnd {
  public static final int EXPIRES = 300;

  /** A call as the called party received it. */
  public static final class Call {
    public final String uri;
    public final Map<String, String> headers;
    public final StringBuilder dtmf = new StringBuilder();

    Call(String uri, Map<String, String> headers) {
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

  static Call invite(String uri, Map<String, String> headers) {
    Call call = new Call(uri, new LinkedHashMap<String, String>(headers));
    calls.add(call);
    return call;
  }

  static boolean answers(Call call) {
    return call.uri.substring(4, call.uri.indexOf('@')).matches("\\+?[0-9]+");
  }

  private static boolean empty(String s) {
    return s == null || s.isEmpty();
  }
}
