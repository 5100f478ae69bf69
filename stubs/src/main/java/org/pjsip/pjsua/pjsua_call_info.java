/* Stand-in for the native SIP stack's Java binding (pjsua over libpjsua, which can't be had here): plain Java,
 * no network; see pjsua and FarEnd. Only what com.tordelin.voip.service.SipService calls. */
package org.pjsip.pjsua;

public class pjsua_call_info {
  int id, last_status;
  volatile pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
  String last_status_text, remote_info;

  public pjsip_inv_state getState() {
    return state;
  }

  public int getLast_status() {
    return last_status;
  }

  public pj_str_t getLast_status_text() {
    return new pj_str_t(last_status_text);
  }

  public pj_str_t getRemote_info() {
    return new pj_str_t(remote_info);
  }
}
