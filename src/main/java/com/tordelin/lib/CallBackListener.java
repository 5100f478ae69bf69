package com.tordelin.lib;

/**
 * Results of QMService.callBack. errorCode is the reply's respCode, or -1.
 */
public abstract interface CallBackListener {
    /**
     * 回拨失败回调
     * @param errorCode 错误码
     */
    public abstract void onCallBackFailed(final int errorCode);
    /**
     * 回拨成功回调
     */
    public abstract void onCallBackSuccess();
}
