/* Stand-in for the native SIP stack's Java binding (pjsua over libpjsua, which can't be had here): plain Java,
 * no network; see pjsua and FarEnd. Only what com.tordelin.voip.service.SipService calls. */
package org.pjsip.pjsua;

public enum pjsip_inv_state {
  PJSIP_INV_STATE_NULL, PJSIP_INV_STATE_CALLING, PJSIP_INV_STATE_INCOMING, PJSIP_INV_STATE_EARLY,
  PJSIP_INV_STATE_CONNECTING, PJSIP_INV_STATE_CONFIRMED, PJSIP_INV_STATE_DISCONNECTED;

  public final int swigValue() {
    return ordinal();
  }
}
