/* Stand-in for the native SIP stack's Java binding (pjsua over libpjsua, which can't be had here): plain Java,
 * no network; see pjsua and FarEnd. Only what com.tordelin.voip.service.SipService calls. */
package org.pjsip.pjsua;

public class pj_str_t {
  private final String ptr;

  pj_str_t(String ptr) {
    this.ptr = ptr;
  }

  public String getPtr() {
    return ptr;
  }
}
