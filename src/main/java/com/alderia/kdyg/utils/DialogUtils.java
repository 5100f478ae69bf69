/*
 * Builds the app's dialogs from layouts and the dialogTheme style: a progress dialog, one-text
 * notices with and without a picture, a three-option picker, a confirm/skip prompt, a string-list
 * picker and a text-input prompt. User choices come back through CallBack arguments. Every method
 * except getPd shows its dialog itself; getPd only configures it and leaves show() to the caller.
 * The prompts set their window width and padding after show(), so they span the screen width minus
 * 40 dp on each side.
 */
package com.alderia.kdyg.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alderia.kdyg.R;
import com.alderia.kdyg.adapter.ListTvAdapter;
import com.alderia.kdyg.interfaces.CallBack;

import java.util.List;

public class DialogUtils {
	/**
	 * 请求网络时的进度条
	 * 
	 * @param context
	 *            需要显示的上下文
	 * @param tipsMsg
	 *            显示的内容
	 * @return dialog
	 */
	public static ProgressDialog getPd(Context context, String tipsMsg,
			boolean isBreakAble) {
		// The dialog is returned unshown, so the caller must show and dismiss it. A null tipsMsg
		// falls back to a default waiting text.
		ProgressDialog progressDlg = new ProgressDialog(context);
		if (tipsMsg != null) {
			progressDlg.setMessage(tipsMsg);
		} else {
			progressDlg.setMessage("正在请求，请稍等...");
		}
		progressDlg.setCancelable(isBreakAble);
		// Touching outside never closes the progress dialog; only the back key can cancel it, and
		// only when isBreakAble is set.
		progressDlg.setCanceledOnTouchOutside(false);
		return progressDlg;

	}

	/**
	 * @param context
	 *            需要显示的上下文
	 * @param tipsMsg
	 *            显示的内容
	 * @return dialog
	 */
	public static Dialog getTextDl(Context context, String tipsMsg,
			boolean isBreakAble) {
		// A null tipsMsg shows a fixed placeholder text. The dialog is already showing when it is
		// returned.
		Dialog dg = new Dialog(context, R.style.dialogTheme);
		dg.setContentView(R.layout.dialog_one_text);
		TextView tv = (TextView) dg.getWindow().findViewById(
				R.id.view_text_title_1);
		if (tipsMsg != null) {
			tv.setText(tipsMsg);
		} else {
			tv.setText("无消息");
		}
		dg.setCancelable(isBreakAble);
		// Touches outside the dialog close it.
		dg.setCanceledOnTouchOutside(true);
		dg.show();
		return dg;

	}

	/**
	 * @param context
	 *            需要显示的上下文
	 * @param tipsMsg
	 *            显示的内容
	 * @return dialog
	 */
	public static Dialog getTextWithPicDl(Context context, String tipsMsg,
			boolean isBreakAble) {
		Dialog dg = new Dialog(context, R.style.dialogTheme);
		// Differs from getTextDl only in the layout it inflates; the text view id is the same.
		dg.setContentView(R.layout.dialog_one_text_with_pic);
		TextView tv = (TextView) dg.getWindow().findViewById(
				R.id.view_text_title_1);
		if (tipsMsg != null) {
			tv.setText(tipsMsg);
		} else {
			tv.setText("无消息");
		}
		dg.setCancelable(isBreakAble);
		dg.setCanceledOnTouchOutside(true);
		dg.show();
		return dg;

	}

	/**
	 * 
	 * @param context
	 *            需要显示的上下文
	 * @param callback
	 *            点击回调
	 * @return dialog
	 */
	public static Dialog getSayDl(Context context, final CallBack callback,
			boolean isBreakAble) {
		final Dialog dg = new Dialog(context, R.style.dialogTheme);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_say, null);
		dg.setContentView(v);
		final LinearLayout lin1 = (LinearLayout) v
				.findViewById(R.id.layout_lin_1);
		final LinearLayout lin2 = (LinearLayout) v
				.findViewById(R.id.layout_lin_2);
		final LinearLayout lin3 = (LinearLayout) v
				.findViewById(R.id.layout_lin_3);
		final ImageView iv1 = (ImageView) lin1.findViewById(R.id.view_image_1);
		final ImageView iv2 = (ImageView) lin2.findViewById(R.id.view_image_2);
		final ImageView iv3 = (ImageView) lin3.findViewById(R.id.view_image_3);
		// The three rows act as a single-choice group. Each row's tag holds a Boolean marking
		// whether it is selected, and the first row starts selected.
		lin1.setTag(true);
		lin2.setTag(false);
		lin3.setTag(false);

		iv1.setImageResource(R.drawable.pic_cicle_press);
		iv2.setImageResource(R.drawable.pic_cicle_no_press);
		iv3.setImageResource(R.drawable.pic_cicle_no_press);
		// Each click handler sets its own row's tag to true and the other two to false, and swaps
		// the images to match. So exactly one row is selected at any time.
		lin1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lin1.setTag(true);
				lin2.setTag(false);
				lin3.setTag(false);
				iv1.setImageResource(R.drawable.pic_cicle_press);
				iv2.setImageResource(R.drawable.pic_cicle_no_press);
				iv3.setImageResource(R.drawable.pic_cicle_no_press);
			}
		});
		lin2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lin2.setTag(true);
				lin1.setTag(false);
				lin3.setTag(false);
				iv2.setImageResource(R.drawable.pic_cicle_press);
				iv1.setImageResource(R.drawable.pic_cicle_no_press);
				iv3.setImageResource(R.drawable.pic_cicle_no_press);
			}
		});
		lin3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lin3.setTag(true);
				lin1.setTag(false);
				lin2.setTag(false);
				iv3.setImageResource(R.drawable.pic_cicle_press);
				iv1.setImageResource(R.drawable.pic_cicle_no_press);
				iv2.setImageResource(R.drawable.pic_cicle_no_press);
			}
		});

		// Commit first dismisses the dialog, then calls callback with a boxed Integer: 5, 4 or 3
		// for the first, second or third row. callback must be non-null.
		v.findViewById(R.id.view_text_commit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dg.dismiss();
						// The tags were set as Booleans, so these casts unbox them. Since one tag
						// is always true, exactly one value is sent.
						if ((Boolean) lin1.getTag()) {
							callback.callBack(5);
						} else if ((Boolean) lin2.getTag()) {
							callback.callBack(4);
						} else if ((Boolean) lin3.getTag()) {
							callback.callBack(3);
						}
					}
				});
		dg.setCancelable(isBreakAble);
		dg.setCanceledOnTouchOutside(true);
		dg.show();
		return dg;

	}

	/**
	 * @param context
	 * @param onSure
	 *            确定 按钮回调
	 * @param onSkip
	 *            跳过 按钮回调
	 */

	public static void getTvWithIsSure(Context context, final CallBack onSure,
			final CallBack onSkip, String message) {
		// Each button calls its callback with null, if that callback is given, and then cancels
		// the dialog. message replaces the layout's text only when it is non-null.
		final Dialog dlg = new Dialog(context, R.style.dialogTheme);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = inflater.inflate(R.layout.dialog_asked_to_review, null);
		dlg.setContentView(content);
		dlg.show();

		dlg.setCanceledOnTouchOutside(true);
		Window win = dlg.getWindow();
		// The window attributes are applied after show(). The 40 dp horizontal decor padding,
		// converted by DensityUtils.dp2px, combines with MATCH_PARENT width to span the screen
		// minus that margin.
		win.getDecorView().setPadding(DensityUtils.dp2px(context, 40), 0,
				DensityUtils.dp2px(context, 40), 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度填满窗口
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度随内容

		win.setAttributes(lp);

		TextView yes = (TextView) content.findViewById(R.id.bt_review_yes);
		TextView skip = (TextView) content.findViewById(R.id.bt_review_skip);
		TextView tv1 = (TextView) content.findViewById(R.id.view_text_1);
		if (message != null) {
			tv1.setText(message);
		}
		skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null callback skips the call, but the dialog still closes.
				if (onSkip != null)
					onSkip.callBack(null);
				dlg.cancel();
			}
		});

		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onSure != null)
					onSure.callBack(null);
				dlg.cancel();
			}
		});

	}

	/**
	 * @param context
	 * @param onPick
	 *            列表项点击回调，参数为点击位置
	 * @param unused
	 *            未使用
	 */

	public static void getListTvWithIsSure(Context context,
			final CallBack onPick, final CallBack unused, List<String> tvs) {
		// Item clicks call onPick with the clicked position as a boxed Integer and then dismiss
		// the dialog. onPick must be non-null, since it is called without a check. tvs is handed
		// straight to ListTvAdapter.
		final Dialog dlg = new Dialog(context, R.style.dialogTheme);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = inflater
				.inflate(R.layout.dialog_asked_with_list_tv, null);
		dlg.setContentView(content);
		dlg.show();

		dlg.setCanceledOnTouchOutside(true);
		Window win = dlg.getWindow();
		// The dialog slides in with the push_bottom_in_2 animation. Padding of 150 dp at the top
		// and bottom and 40 dp at the sides keeps the list away from the screen edges.
		win.setWindowAnimations(R.style.push_bottom_in_2);
		win.getDecorView().setPadding(DensityUtils.dp2px(context, 40),
				DensityUtils.dp2px(context, 150),
				DensityUtils.dp2px(context, 40),
				DensityUtils.dp2px(context, 150));
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度填满窗口
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度随内容

		win.setAttributes(lp);
		ListView listView = (ListView) content.findViewById(R.id.listView1);
		ListTvAdapter adapter = new ListTvAdapter(context, tvs);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onPick.callBack(position);
				dlg.dismiss();
			}
		});

	}

	/**
	 * DiaLog form创建页
	 * 
	 * @param context
	 *            页面上下文对象
	 * @param onSure
	 *            确定 按钮回调
	 * @param onSkip
	 *            跳过 按钮回调，参数为输入框中的文本
	 */
	public static void getSendMsg(Context context, final CallBack onSure,
			final CallBack onSkip) {
		// The buttons pass different data: skip hands the typed text to onSkip, and confirm hands
		// null to onSure. Both callbacks must be non-null, because the clicks call them directly.
		final Dialog dlg = new Dialog(context, R.style.dialogTheme);
		LayoutInflater inflater = (LayoutInflater) (context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		View content = inflater.inflate(R.layout.dialog_send_msg, null);
		dlg.setContentView(content);
		dlg.show();

		dlg.setCanceledOnTouchOutside(true);
		Window win = dlg.getWindow();
		win.getDecorView().setPadding(DensityUtils.dp2px(context, 40), 0,
				DensityUtils.dp2px(context, 40), 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		final EditText ed = (EditText) content.findViewById(R.id.view_edit);
		TextView yes = (TextView) content.findViewById(R.id.bt_review_yes);
		TextView skip = (TextView) content.findViewById(R.id.bt_review_skip);
		skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The EditText is read at click time, so onSkip gets whatever is typed at that
				// moment, which may be an empty string.
				onSkip.callBack(ed.getText().toString());
				dlg.cancel();
			}
		});
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSure.callBack(null);
				dlg.cancel();
			}
		});
	}

}
