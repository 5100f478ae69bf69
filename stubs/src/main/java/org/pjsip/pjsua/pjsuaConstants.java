/* Stand-in for the native SIP stack's Java binding (pjsua over libpjsua, which can't be had here): plain Java,
 * no network; see pjsua and FarEnd. Only what com.tordelin.voip.service.SipService calls. */
package org.pjsip.pjsua;

public interface pjsuaConstants {
  int PJ_SUCCESS = 0;
  int PJ_EINVAL = 70004;
  int PJ_EINVALIDOP = 70013;
  int PJSIP_EINVALIDURI = 171039;
}
