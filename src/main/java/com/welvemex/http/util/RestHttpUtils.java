/*
 * Sends signed JSON POST requests. The url template is filled with the stored account sid, an MD5
 * signature and a timestamp. The JSON body is then sent as one part with a JSON content type, and
 * the respCode field decides whether a response is OK.
 */
package com.welvemex.http.util;

import android.annotation.SuppressLint;

import com.welvemex.data.ClientInfo;
import com.welvemex.http.core.AsyncHttpClient;
import com.welvemex.http.core.AsyncHttpResponseHandler;
import com.welvemex.http.core.RequestParams;
import com.tordelin.lib.util.Md5Utils;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class RestHttpUtils {
    private static final String ACCEPT_JSON = "application/json";
    private static final String CONTENT_TYPE_JSON = "application/json;charset=utf-8";
    private static final String HEADER_ACCEPT = "Accept";

    public static AsyncHttpClient post(String url, JSONObject params, AsyncHttpResponseHandler responseHandler) {
        url = getFitUrl(url);
        String paramStr = params.toString();
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader(HEADER_ACCEPT, ACCEPT_JSON);
        RequestParams rp = new RequestParams();
        // The JSON text is wrapped as a stream part named body, with no file name.
        rp.put("body", new ByteArrayInputStream(paramStr.getBytes()), null, CONTENT_TYPE_JSON);

        client.post(url, rp, responseHandler);
        return client;
    }

    /** Fills the account sid, signature and timestamp into the url template. */
    @SuppressLint("SimpleDateFormat")
    private static String getFitUrl(String url) {
        ClientInfo ci = ClientInfo.load();

        // Fourteen digits, from year to second, in the device's default time zone. The same value
        // goes into both the signature and the query.
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
        String accountSid = ci.getAccountSid();
        // The signature is the MD5 of sid, auth token and timestamp joined without separators. A
        // template with more than three slots makes String.format throw.
        return String.format(url, accountSid, Md5Utils.md5(accountSid + ci.getAuthToken() + timestamp), timestamp);
    }

    public static boolean isResponseOK(JSONObject response) {
        // A missing respCode reads as an empty string, so it counts as not OK.
        return "00000".equals(response.optString("respCode"));
    }
}
