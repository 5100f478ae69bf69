/*
 * Builds a centred row for the foot of a list: a progress spinner, then a loading label. The row
 * has 12dp of padding around it and between the two, and both children are public so callers can
 * change them.
 */
package listLoadMore;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表底部的加载提示：进度圈和文字
 */
public class LoadingView extends LinearLayout {
	public ProgressBar progressBar;
	public TextView textView;

	public LoadingView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		progressBar = new ProgressBar(context);
		textView = new TextView(context);
		textView.setText("正在加载");
		textView.setPadding(pad, 0, 0, 0);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
}
