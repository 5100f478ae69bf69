package com.tordelin.lib;

/**
 * 通话状态监听器
 */
public interface CallStateListener {
    
    /**
     * Values passed to onCallStateChanged, 0 through 6. They are plain ints, so renumbering one
     * changes the meaning of every state already stored or compared.
     */
    public static final int CALL_STATE_NULL = 0;
    public static final int CALL_STATE_CALLING = 1;
    public static final int CALL_STATE_INCOMING = 2;
    public static final int CALL_STATE_EARLY = 3;
    public static final int CALL_STATE_CONNECTING = 4;
    public static final int CALL_STATE_CONFIRMED = 5;
    public static final int CALL_STATE_DISCONNECTED = 6;
    /**
     * 呼叫状态改变回调
     * @param callState 呼叫状态{@link int CALL_STATE_NULL, CALL_STATE_CALLING, CALL_STATE_INCOMING,
     * CALL_STATE_EARLY, CALL_STATE_CONNECTING, CALL_STATE_CONFIRMED, CALL_STATE_DISCONNECTED}
     */
    public abstract void onCallStateChanged(final int callState);
    /**
     * 通话开始响铃回调
     */
    public abstract void onAlerting(final String remoteAddress);
    /**
     * 对方接听回调
     */
    public abstract void onAnswer(final String remoteAddress);
    /**
     * 挂断回调
     */
    public abstract void onHangUp(final String errorMessage, final int errorCode);
    /**
     * 呼入回调
     */
    public abstract void onIncomingCall(String fromId, String fromUri, String callId);
    /**
     * 麦克风状态改变回调 true 静音 false 取消静音
     * @param isActive Mute or not
     */
    public abstract void onMuteStateChanged(final boolean isActive);
    /**
     * 外放状态改变回调 true 开启外放 false 关闭外放
     * @param isActive On or off
     */
    public abstract void onSpeakerStateChanged(final boolean isActive);
    /**
     * 呼叫失败
     * @param errorMessage 呼叫失败的原因
     * @param errorCode 错误码
     */
    public void onDialFailed(final String errorMessage, final int errorCode);
}
