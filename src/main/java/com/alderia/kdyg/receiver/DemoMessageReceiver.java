/*
 * Handles Xiaomi push callbacks: pass-through messages, notification arrival and clicks, command
 * results and registration results. Topic, alias, registration id and accept-time values seen in
 * these callbacks are kept in instance fields. Pass-through content is also shown through
 * AppUtils.noticeLine and announced to the "mainTwo" handler through Contants.noticSysmsg. It is
 * posted to KdygApplication's handler with what 100, and the "MyMain" handler also gets message 2
 * when the content mentions device login. Registration results are posted with what 10. The nested
 * DemoHandler handles what 10 by caching the id and setting Contants.regId, which
 * Contants.getRegId reads first.
 */
package com.alderia.kdyg.receiver;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alderia.kdyg.KdygApplication;
import com.alderia.kdyg.utils.ACache;
import com.alderia.kdyg.utils.AppUtils;
import com.alderia.kdyg.utils.Contants;
import com.alderia.kdyg.utils.L;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class DemoMessageReceiver extends PushMessageReceiver {

    /**
     * These fields hold the last values seen by this receiver instance and are overwritten by each
     * later callback.
     */
    private String mRegId;

    private String mMessage;
    private String mAlias;
    private String mTopic;
    private String mStartTime;
    private String mEndTime;
    private String mCommand;
    private String mReason;
    private long mResultCode = -1;

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		L.i("小米推送 透传消息 "+message.getContent());
		mMessage = message.getContent();
		//通知消息
		AppUtils.noticeLine(context, mMessage);
		Contants.noticSysmsg();
		// Content containing the text "设备登陆" sends empty message 2 to the handler registered under
		// "MyMain". If no handler is registered, the signal is dropped.
		if(mMessage.contains("设备登陆")){
			Handler han = Contants.eventBus.get("MyMain");
			if(han!=null){
				han.sendEmptyMessage(2);
			}
		}
		// The topic takes precedence over the alias. When both are present, only mTopic is
		// updated.
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
		// Message.obtain takes a Message from Android's pool. what 100 marks it as pass-through
		// content, and obj carries the raw text.
		Message msg = Message.obtain();
		msg.obj = mMessage;
		msg.what = 100;
		KdygApplication.getHandler().sendMessage(msg);
	}

	@Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        L.i("小米推送 通知栏 "+mMessage);
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing arguments become null instead of throwing, so an empty argument list is
        // tolerated.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {

        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
				L.i("kdyg regId", "kdyg->"+mRegId);
			}
		}
        // The message is posted for any command and any result code, not only for a successful
        // register. So the handler can receive a null or unrelated first argument.
        Message msg = Message.obtain();
        msg.obj = cmdArg1;
        msg.what = 10;
        KdygApplication.getHandler().sendMessage(msg);
    }


	/**
	 * Handles the what codes 100 and 10 posted by the receiver above. The context is kept only to
	 * open ACache.
	 */
	public static class DemoHandler extends Handler {

		private Context context;

		public DemoHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				L.i("小米推送 透传消息 onReceivePassThroughMessage");
				break;
			case 10:
				String reg = (String) msg.obj;
				L.i("regId->"+reg);
				// The cache is written only for a non-null id. Contants.regId is assigned either
				// way, so a null id clears the in-memory value while the cached "regId" stays for
				// Contants.getRegId to fall back on.
				if (reg != null) {
					ACache.get(context).put("regId", reg);
				}
				Contants.regId = reg;
				break;
			}
		}

		private void toTryToken() {
		}
	}
}
