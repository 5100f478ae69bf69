/*
 * Static facade over SipUserAgent and CallManager: init hands the Application to the user agent,
 * and connect builds and stores the account that dial and callBack later read, so connect must run
 * before either of them. Mute, speaker and hang-up go to CallManager as numeric option codes, DTMF
 * goes to CallManager directly, and callBack goes over HTTP through CallBackHelper.
 */
package com.tordelin.lib;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.tordelin.lib.account.Account;
import com.tordelin.lib.http.CallBackHelper;
import com.tordelin.voip.CallManager;
import com.tordelin.voip.SipUserAgent;
import com.tordelin.voip.service.SipService;

import java.util.UUID;

public class QMService extends SipService {
    /**
     * Set by connect; dial reads its password for the X-PWD-ID header and callBack passes it as
     * credentials. It stays null until connect runs.
     */
    private static Account savedAccount;
    
    public static void init(final Application app) {
        SipUserAgent.getInstance().init(app);
    }

    public static void uninit() {
        
    }

    /**
     * 添加 通话状态监听器
     * @param listener {@link CallStateListener}
     */
    public static void addCallStateListener(final CallStateListener listener) {
        CallManager.getInstance().addCallStateListener(listener);
    }

    public static void addConnectionListener(final ConnectionListener listener) {
        
    }
    /**
     * 设置麦克风状态
     * @param mute true - 静音 false - 取消静音
     */
    public static void setMicMute(final boolean mute) {
        // true sends option 5 and false sends option 6.
        CallManager.getInstance().performCallOption(mute ? 5 : 6);
    }
    /**
     * 设置扬声器状态
     * @param on true - 打开扬声器 false - 关闭扬声器
     */
    public static void setSpeakerphone(final boolean on) {
        // true sends option 9 and false sends option 10.
        CallManager.getInstance().performCallOption(on ? 9 : 10);
    }
    
    /**
     * 向服务器注册账号
     * @param caller 用户ID
     * @param displayId 号码显示ID
     * @param appId 应用ID
     * @param password 密码
     * @param accountId 开发者主账号
     */
    public static void connect(final String caller, final String displayId, final String appId, final String password, String accountId, String accountType) {
        savedAccount = new Account(caller, displayId, appId, password, accountId, accountType);
        // The registration name is caller, account type and app id joined by underscores, e.g.
        // caller 1001, type 2 and app abc give 1001_2_abc; a null caller becomes the text null.
        final String group = new StringBuilder(String.valueOf(caller)).append("_").append(accountType).append("_").append(appId).toString();
        // setActive(false) follows only a successful build; dial switches it to true before
        // sending.
        if (SipUserAgent.getInstance().buildAccount(group, password, "203.0.113.10:5460")) {
            SipUserAgent.getInstance().setActive(false);
        }
    }
    /**
     * 使用SIP呼出
     * @param number 要呼叫的号码
     * @param displayId 号码显示ID
     */
    public static void dial(final Context context, final String number, final String displayId) {
        SipUserAgent.getInstance().setActive(true);
        final Bundle extras = new Bundle();
        final Bundle extraHeader = new Bundle();
        extraHeader.putString("X-PWD-ID", savedAccount.getPassword());
        //生成UUID的字符串
        final String uuidString = UUID.randomUUID().toString().replaceAll("-", "");
        System.out.println("===uuidString=======>>>"+ uuidString);
        extraHeader.putString("X-CALL-ID", uuidString);
        // The display header is added only for a non-null displayId, but setDisplayName below
        // still receives it, null included.
        if (displayId != null) {
            extraHeader.putString("X-DISPLAY-ID", displayId);
        }
        extras.putBundle("opt_call_extra_headers", extraHeader);
        SipUserAgent.getInstance().setDisplayName(displayId);
        SipUserAgent.getInstance().sendMessage(number, extras);
    }
    
    /**
     * 向对方发送DTMF
     * @param context
     * @param tone 按键音
     */
    public static void sendDTMF(final Context context, final int tone) {
        CallManager.getInstance().sendDtmf(tone);
    }
    
    /**
     * 发起网络电话回拨
     * @param called 被叫的手机号码（被回拨的手机号码）
     * @param fromSerNum 可选参数，主叫显示的号码
     * @param toSerNum 可选参数，被叫显示的号码
     * @param listener 回拨结果回调
     */
    public static void callBack(final String called, final String fromSerNum, final String toSerNum, final CallBackListener listener) {
        CallBackHelper.sendCallBack(called, savedAccount, fromSerNum, toSerNum, listener);
    }
    
    /**
     * 挂断
     */
    public static void hangUp() {
        CallManager.getInstance().performCallOption(1);
    }
}
