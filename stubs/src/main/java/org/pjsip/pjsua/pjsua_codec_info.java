/* Stand-in for the native SIP stack's Java binding (pjsua over libpjsua, which can't be had here): plain Java,
 * no network; see pjsua and FarEnd. Only what com.tordelin.voip.service.SipService calls. */
package org.pjsip.pjsua;

public class pjsua_codec_info {
  String codec_id;
  short priority;

  public pj_str_t getCodec_id() {
    return new pj_str_t(codec_id);
  }

  public short getPriority() {
    return priority;
  }
}
