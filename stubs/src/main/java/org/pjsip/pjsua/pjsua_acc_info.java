/* Stand-in for the native SIP stack's Java binding (pjsua over libpjsua, which can't be had here): plain Java,
 * no network; see pjsua and FarEnd. Only what com.tordelin.voip.service.SipService calls. */
package org.pjsip.pjsua;

public class pjsua_acc_info {
  int status, expires = -1;

  /** The last REGISTER's status code (0 before any answer). */
  public int getStatus() {
    return status;
  }

  /** Seconds the registration holds, -1 when not registered. */
  public int getExpires() {
    return expires;
  }
}
