/* Stand-in for the native SIP stack's Java binding (pjsua over libpjsua, which can't be had here): plain Java,
 * no network; see pjsua and FarEnd. Only what com.tordelin.voip.service.SipService calls. */
package org.pjsip.pjsua;

public class pjsip_cred_info {
  String realm, scheme, username, data;
  int data_type;

  public void setRealm(pj_str_t value) {
    realm = value.getPtr();
  }

  public void setScheme(pj_str_t value) {
    scheme = value.getPtr();
  }

  public void setUsername(pj_str_t value) {
    username = value.getPtr();
  }

  public void setData_type(int value) {
    data_type = value;
  }

  public void setData(pj_str_t value) {
    data = value.getPtr();
  }
}
