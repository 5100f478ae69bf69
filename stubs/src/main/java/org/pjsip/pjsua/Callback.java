/* Stand-in for the native SIP stack's Java binding (pjsua over libpjsua, which can't be had here): plain Java,
 * no network; see pjsua and FarEnd. Only what com.tordelin.voip.service.SipService calls. */
package org.pjsip.pjsua;

/** The stack's events; they come on the stack's own thread (on_call_state CALLING on the caller's). */
public class Callback {
  public void on_reg_state(int acc_id) {
  }

  public void on_call_state(int call_id) {
  }
}
