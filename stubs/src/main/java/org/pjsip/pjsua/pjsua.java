/* Stand-in for the native SIP stack's Java binding (pjsua over libpjsua, which can't be had here): plain Java,
 * no network. Only the functions com.tordelin.voip.service.SipService calls. */
package org.pjsip.pjsua;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stack keeps its accounts, calls and codecs in this JVM. REGISTER and INVITE go to FarEnd, which answers as
 * the server and the called party; the answers come back on the stack's own thread through the Callback.
 * A call goes CALLING, then EARLY (180 Ringing), CONNECTING and CONFIRMED (200), or DISCONNECTED (403 from an
 * account that is not registered, 404); a hang-up disconnects it.
 */
public class pjsua implements pjsuaConstants {
  private static final Map<Integer, pjsua_acc_config> accounts = new ConcurrentHashMap<Integer, pjsua_acc_config>();
  private static final Map<Integer, pjsua_acc_info> accountInfo = new ConcurrentHashMap<Integer, pjsua_acc_info>();
  private static final Map<Integer, pjsua_call_info> calls = new ConcurrentHashMap<Integer, pjsua_call_info>();
  private static final Map<Integer, FarEnd.Call> farCalls = new ConcurrentHashMap<Integer, FarEnd.Call>();
  private static final Map<String, Short> codecs = new LinkedHashMap<String, Short>();
  private static volatile Callback callback;
  private static ExecutorService worker;
  private static int nextAccId, nextCallId;

  /**
   * The codec list is fixed to these three in this stub, whereas pjsua fills it from the codecs
   * the library was built with.
   */
  public static synchronized int create() {
    destroy();
    worker = Executors.newSingleThreadExecutor(r -> {
      Thread t = new Thread(r, "pjsua");
      t.setDaemon(true);
      return t;
    });
    codecs.put("PCMU/8000/1", (short) 130);
    codecs.put("PCMA/8000/1", (short) 129);
    codecs.put("G729/8000/1", (short) 128);
    FarEnd.micLevel = 1;
    return PJ_SUCCESS;
  }

  public static synchronized int start() {
    return worker == null ? PJ_EINVALIDOP : PJ_SUCCESS;
  }

  /** Ends the calls (each one disconnects, as a hang-up does) and drops the accounts. */
  public static synchronized int destroy() {
    for (pjsua_call_info call : calls.values()) {
      setState(call, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, 200, "Normal call clearing");
    }
    if (worker != null) {
      worker.shutdownNow();
      worker = null;
    }
    for (pjsua_acc_config cfg : accounts.values()) {
      FarEnd.unregister(cfg);
    }
    accounts.clear();
    accountInfo.clear();
    calls.clear();
    farCalls.clear();
    codecs.clear();
    callback = null;
    return PJ_SUCCESS;
  }

  public static void setCallbackObject(Callback cb) {
    callback = cb;
  }

  public static pj_str_t pj_str_copy(String s) {
    return new pj_str_t(s);
  }

  /** The codecs, highest priority first. */
  public static synchronized int enum_codecs(pjsua_codec_info[] id, long[] count) {
    List<Map.Entry<String, Short>> sorted = new ArrayList<Map.Entry<String, Short>>(codecs.entrySet());
    sorted.sort((a, b) -> b.getValue() - a.getValue());
    int n = (int) Math.min(count[0], sorted.size());
    for (int i = 0; i < n; i++) {
      id[i] = new pjsua_codec_info();
      id[i].codec_id = sorted.get(i).getKey();
      id[i].priority = sorted.get(i).getValue();
    }
    count[0] = n;
    return PJ_SUCCESS;
  }

  /**
   * Only an exact id matches in this stub, and priority 0 leaves the codec listed, whereas pjsua
   * matches an id prefix and disables a codec at priority 0.
   */
  public static synchronized int codec_set_priority(pj_str_t codec_id, short priority) {
    if (!codecs.containsKey(codec_id.getPtr())) {
      return PJ_EINVAL;
    }
    codecs.put(codec_id.getPtr(), priority);
    return PJ_SUCCESS;
  }

  /**
   * is_default is ignored in this stub, whereas pjsua makes the account the default one when the
   * value is non-zero.
   */
  public static int acc_add(pjsua_acc_config cfg, int is_default, int[] p_acc_id) {
    int id;
    synchronized (pjsua.class) {
      if (worker == null) {
        return PJ_EINVALIDOP;
      }
      id = nextAccId++;
    }
    accounts.put(id, cfg);
    accountInfo.put(id, new pjsua_acc_info());
    p_acc_id[0] = id;
    register(id);
    return PJ_SUCCESS;
  }

  public static int acc_modify(int acc_id, pjsua_acc_config cfg) {
    if (!accounts.containsKey(acc_id)) {
      return PJ_EINVAL;
    }
    FarEnd.unregister(accounts.put(acc_id, cfg));
    register(acc_id);
    return PJ_SUCCESS;
  }

  public static int acc_del(int acc_id) {
    pjsua_acc_config cfg = accounts.remove(acc_id);
    if (cfg == null) {
      return PJ_EINVAL;
    }
    accountInfo.remove(acc_id);
    FarEnd.unregister(cfg);
    return PJ_SUCCESS;
  }

  /**
   * Only status and expires are copied in this stub, whereas pjsua also fills the account's id,
   * URI and status text.
   */
  public static int acc_get_info(int acc_id, pjsua_acc_info info) {
    pjsua_acc_info own = accountInfo.get(acc_id);
    if (own == null) {
      return PJ_EINVAL;
    }
    info.status = own.status;
    info.expires = own.expires;
    return PJ_SUCCESS;
  }

  public static int msg_data_add_string_hdr(pjsua_msg_data msg_data, pj_str_t hname, pj_str_t hvalue) {
    msg_data.hdr_list.put(hname.getPtr(), hvalue.getPtr());
    return PJ_SUCCESS;
  }

  /**
   * options and user_data are ignored in this stub, whereas pjsua applies the options to the call
   * and stores user_data with it.
   */
  public static int call_make_call(int acc_id, pj_str_t dst_uri, long options, byte[] user_data,
      pjsua_msg_data msg_data, int[] p_call_id) {
    String uri = dst_uri.getPtr();
    if (!accounts.containsKey(acc_id)) {
      return PJ_EINVAL;
    }
    if (uri == null || !uri.startsWith("sip:") || uri.indexOf('@') < 0) {
      return PJSIP_EINVALIDURI;
    }
    final pjsua_call_info call = new pjsua_call_info();
    synchronized (pjsua.class) {
      call.id = nextCallId++;
    }
    call.remote_info = uri;
    calls.put(call.id, call);
    final FarEnd.Call far = FarEnd.invite(accounts.get(acc_id), uri,
        msg_data == null ? new LinkedHashMap<String, String>() : msg_data.hdr_list);
    farCalls.put(call.id, far);
    p_call_id[0] = call.id;
    setState(call, pjsip_inv_state.PJSIP_INV_STATE_CALLING, 0, null);
    post(() -> {
      int answer = FarEnd.answer(far);
      if (answer == 200) {
        setState(call, pjsip_inv_state.PJSIP_INV_STATE_EARLY, 180, "Ringing");
        setState(call, pjsip_inv_state.PJSIP_INV_STATE_CONNECTING, 200, "OK");
        setState(call, pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, 200, "OK");
      } else {
        setState(call, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, answer, answer == 403 ? "Forbidden" : "Not Found");
      }
    });
    return PJ_SUCCESS;
  }

  /**
   * Only five fields are copied in this stub, whereas pjsua also reports the call's media state
   * and durations.
   */
  public static int call_get_info(int call_id, pjsua_call_info info) {
    pjsua_call_info call = calls.get(call_id);
    if (call == null) {
      return PJ_EINVAL;
    }
    synchronized (call) {
      info.id = call.id;
      info.state = call.state;
      info.last_status = call.last_status;
      info.last_status_text = call.last_status_text;
      info.remote_info = call.remote_info;
    }
    return PJ_SUCCESS;
  }

  /**
   * code, reason and msg_data are ignored in this stub, which picks 200 or 487 itself, whereas
   * pjsua puts them in the SIP message it sends.
   */
  public static int call_hangup(int call_id, long code, pj_str_t reason, pjsua_msg_data msg_data) {
    final pjsua_call_info call = calls.get(call_id);
    if (call == null || call.state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
      return PJ_EINVAL;
    }
    post(() -> {
      boolean answered = call.state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED;
      setState(call, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, answered ? 200 : 487,
          answered ? "Normal call clearing" : "Request Terminated");
    });
    return PJ_SUCCESS;
  }

  public static int call_dial_dtmf(int call_id, pj_str_t digits) {
    pjsua_call_info call = calls.get(call_id);
    if (call == null || call.state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
      return PJ_EINVALIDOP;
    }
    if (!digits.getPtr().matches("[0-9*#A-D]+")) {
      return PJ_EINVAL;
    }
    farCalls.get(call_id).dtmf.append(digits.getPtr());
    return PJ_SUCCESS;
  }

  /** Slot 0 is the sound device: its rx level is the microphone's (0 mutes it). */
  public static int conf_adjust_rx_level(int slot, float level) {
    // Any slot but 0 is refused in this stub, whereas pjsua accepts every conference port slot.
    if (slot != 0) {
      return PJ_EINVAL;
    }
    FarEnd.micLevel = level;
    return PJ_SUCCESS;
  }

  private static void setState(pjsua_call_info call, pjsip_inv_state state, int code, String text) {
    synchronized (call) {
      if (call.state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
        return;
      }
      call.state = state;
      call.last_status = code;
      call.last_status_text = text;
      FarEnd.state(farCalls.get(call.id), state);
    }
    Callback cb = callback;
    if (cb != null) {
      cb.on_call_state(call.id);
    }
  }

  private static void register(final int acc_id) {
    post(() -> {
      pjsua_acc_config cfg = accounts.get(acc_id);
      pjsua_acc_info info = accountInfo.get(acc_id);
      if (cfg == null || info == null || cfg.reg_uri == null || cfg.reg_uri.isEmpty()) {
        return;
      }
      info.status = FarEnd.register(cfg);
      info.expires = info.status == 200 ? FarEnd.EXPIRES : -1;
      Callback cb = callback;
      if (cb != null) {
        cb.on_reg_state(acc_id);
      }
    });
  }

  private static synchronized void post(Runnable task) {
    if (worker != null) {
      worker.execute(task);
    }
  }
}
