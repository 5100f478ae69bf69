/* Stand-in for the native SIP stack's Java binding (pjsua over libpjsua, which can't be had here): plain Java,
 * no network; see pjsua and FarEnd. Only what com.tordelin.voip.service.SipService calls. */
package org.pjsip.pjsua;

import java.util.LinkedHashMap;
import java.util.Map;

/** Extra headers to send with a request (pjsua.msg_data_add_string_hdr). */
public class pjsua_msg_data {
  final Map<String, String> hdr_list = new LinkedHashMap<String, String>();
}
