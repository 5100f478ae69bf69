/*
 * Builds a signed callback request from the saved account and posts it as a JSON body on a new
 * AsyncHttpClient, with CallBackResponseHandler turning the reply into listener calls. Nothing is
 * sent when the listener is null.
 */
package com.tordelin.lib.http;

import android.text.TextUtils;

import com.tordelin.lib.CallBackListener;
import com.tordelin.lib.account.Account;
import com.tordelin.lib.http.core.AsyncHttpClient;
import com.tordelin.lib.http.core.RequestParams;
import com.tordelin.lib.util.Md5Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起网络电话回拨
 */
public final class CallBackHelper {
    
    public static void sendCallBack(
            final String called,
            final Account account,
            final String fromSerNum,
            final String toSerNum,
            final CallBackListener listener) {
        if (listener != null) {
            CallBackResponseHandler handler = new CallBackResponseHandler(listener);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            // The timestamp has 14 digits in the default time zone; the same value goes into both
            // the signature and the timestamp query parameter, so both must come from this one
            // call.
            String time = sdf.format(new Date(System.currentTimeMillis()));
            String accountId = account.getAccountId();
            // The signature is the MD5 hex of account id, password and timestamp concatenated with
            // no separators.
            String sig = Md5Utils.md5(new StringBuilder(String.valueOf(accountId)).append(account.getPassword()).append(time).toString());
            // The base URL can be overridden with the tordelin.callback.url system property; the
            // account id fills the path.
            String URL = String.format(System.getProperty("tordelin.callback.url", "https://api.voip-cloud.example") + "/20141029/accounts/%s/call/callBack?sig=%s&timestamp=%s", accountId, sig, time);
            try {
                JSONObject callback = new JSONObject()
                    .put("appId", account.getAppId())
                    .put("caller", account.getCaller())
                    .put("called", called)
                    .put("allowedCallTime", "500000");
                // Optional display numbers are added only when non-empty, so null and empty
                // strings are both left out.
                if (!TextUtils.isEmpty(fromSerNum)) {
                    callback.put("fromSerNum", fromSerNum);
                }
                if (!TextUtils.isEmpty(toSerNum)) {
                    callback.put("toSerNum", toSerNum);
                }
                JSONObject body = new JSONObject()
                    .put("callback", callback);
                
                AsyncHttpClient client = new AsyncHttpClient();
                client.addHeader("Accept", "application/json");
                RequestParams requestParams = new RequestParams();
                InputStream is = new ByteArrayInputStream(body.toString().getBytes());
                requestParams.put("body", is, "application/json;charset=utf-8");
                client.post(URL, requestParams, handler);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
