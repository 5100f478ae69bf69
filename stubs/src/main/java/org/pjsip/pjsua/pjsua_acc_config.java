/* Stand-in for the native SIP stack's Java binding (pjsua over libpjsua, which can't be had here): plain Java,
 * no network; see pjsua and FarEnd. Only what com.tordelin.voip.service.SipService calls. */
package org.pjsip.pjsua;

public class pjsua_acc_config {
  String id, reg_uri;
  pj_str_t[] proxy = {};
  long proxy_cnt, cred_count;
  pjsip_cred_info cred_info;

  public void setId(pj_str_t value) {
    id = value.getPtr();
  }

  public void setReg_uri(pj_str_t value) {
    reg_uri = value.getPtr();
  }

  public void setProxy(pj_str_t[] value) {
    proxy = value;
  }

  public void setProxy_cnt(long value) {
    proxy_cnt = value;
  }

  public void setCred_count(long value) {
    cred_count = value;
  }

  public void setCred_info(pjsip_cred_info value) {
    cred_info = value;
  }
}
