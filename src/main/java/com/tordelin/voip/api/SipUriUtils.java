package com.tordelin.voip.api;

import android.net.Uri;

/**
 * SIP URIs as they are stored: {@code sip:user@host:port;params}, alone or inside a contact such as
 * {@code "name"<sip:user@host>}.
 */
public final class SipUriUtils {

    public static Uri parseUri(String contact) {
        int start = contact.indexOf('<');
        int end = contact.lastIndexOf('>');
        // Takes the text between the first '<' and the last '>', so "\"a\"<sip:u@h>" gives
        // sip:u@h; otherwise the whole trimmed string is parsed.
        return Uri.parse(start >= 0 && end > start ? contact.substring(start + 1, end) : contact.trim());
    }

    /** The user part (null when the URI has none) and the host part (with its port) of a SIP URI. */
    public static String[] splitUri(Uri uri) {
        String rest = uri.getSchemeSpecificPart();
        int params = rest.indexOf(';');
        if (params >= 0) {
            rest = rest.substring(0, params);
        }
        int at = rest.indexOf('@');
        // With no '@', at is -1 and substring(0) keeps everything: "sip:h:5060;transport=tcp"
        // gives {null, "h:5060"}.
        return new String[] { at < 0 ? null : rest.substring(0, at), rest.substring(at + 1) };
    }
}
