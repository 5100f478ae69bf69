/*
 * A dial pad view that inflates its layout and fills a 12-cell GridView from KEYS. Each click
 * appends the key's number to the input field and reports to the listener. Key 9 instead toggles
 * between local and network calling and redraws the grid so its icon follows the mode. The
 * listener gets only the pressed key in DTMF style and the whole input otherwise. removeInput and
 * setInput report only when the text actually changes.
 */
package com.welvemex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvemex.sdk.R;
import com.welvemex.util.UIUtils;

public final class Keypad extends LinearLayout implements AdapterView.OnItemClickListener {
	/** 按钮类 */
	private class Key {
		/**
		 * Text appended to the input on click; word is only the letter caption shown under it.
		 */
		String number;
		String word;

		public Key(String number, String word) {
			this.number = number;
			this.word = word;
		}
	}

	/** 按钮 */
	private final Key[] KEYS = {

	new Key("1", ""), new Key("2", "ABC"), new Key("3", "DEF"),

	new Key("4", "GHI"), new Key("5", "JKL"), new Key("6", "MNO"),

	new Key("7", "PQRS"), new Key("8", "TUV"), new Key("9", "WXYZ"),

	new Key("", ""), new Key("0", ""), new Key("#", "") };

	private EditText et_input;

	private boolean isDTMF = false;

	private KeypadListener listener;

	private ViewGroup vg_dtmf;

	// 是否是本地呼叫
	private boolean isLocal = false;
	private Button btnScan;

	private BaseAdapter mKeypadAdapter = new BaseAdapter() {

		public Object getItem(int position) {
			return KEYS[position];
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call instead of reusing convertView, and its
			// children are looked up by resource name.
			View view = UIUtils.inflate(getContext(), "qmy_item_keypad");
			TextView tv_number = (TextView) UIUtils
					.findViewById(view, "tv_number");
			TextView tv_word = (TextView) UIUtils.findViewById(view, "tv_word");
			// Cell 9 shows no digit; its background shows the current call mode.
			if (position == 9) {
				tv_number.setText("");
				if (isLocal) {// 本地呼叫时用按下状态的背景
					tv_number
							.setBackgroundResource(R.drawable.qmy_icon_local_call_press);
				} else {
					tv_number
							.setBackgroundResource(R.drawable.qmy_icon_local_call);
				}
			} else {
				tv_number.setText(KEYS[position].number);
			}
			tv_word.setText(KEYS[position].word);
			return view;
		}

		public int getCount() {
			return KEYS.length;
		}
	};

	/**
	 * Kept for the Toasts shown when the call mode changes.
	 */
	private Context context;

	public Keypad(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public Keypad(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/** 初始化控件 */
	@SuppressLint("InflateParams")
	private void init() {
		// The layout must be added first, because the findViewById lookups on this search its
		// inflated children.
		addView(UIUtils.inflate(getContext(), "qmy_view_keypad"));
		GridView gv_keypad = (GridView) UIUtils.findViewById(this, "gv_keypad");
		gv_keypad.setAdapter(mKeypadAdapter);
		gv_keypad.setOnItemClickListener(this);
		et_input = (EditText) UIUtils.findViewById(this, "et_input");
		vg_dtmf = (ViewGroup) UIUtils.findViewById(this, "vg_dtmf");
	}

	/** 按钮点击事件 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// For cell 9 the number is empty, so the text is unchanged, yet the listener below is
		// still called.
		et_input.append(KEYS[position].number);

		et_input.setSelection(et_input.length());

		if (position == 9) {
			if (isLocal) {
				Toast.makeText(context, "已切换为网络呼叫！", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, "已切换为本机呼叫！", Toast.LENGTH_LONG).show();
			}
			// The toast is picked before the flip, so it names the new mode. notifyDataSetChanged
			// reruns getView so cell 9 gets the matching background.
			isLocal = !isLocal;
			mKeypadAdapter.notifyDataSetChanged();
		}

		// With "138" typed and 5 pressed, DTMF style reports "5" and dial style reports "1385".
		if (listener != null)
			if (isDTMF)
				listener.onInputChanged(KEYS[position].number);
			else
				listener.onInputChanged(getInput());
	}

	public boolean getIsLocal() {
		return isLocal;
	}

	/** 注册键盘监听事件 */
	public void setKeypadListener(KeypadListener listener) {
		this.listener = listener;
	}

	public interface KeypadListener {
		/** 输入发生变化 */
		void onInputChanged(String input);
	}

	/**
	 * 删除输入
	 * 
	 * @param delAll
	 *            是否全部删除
	 */
	public void removeInput(boolean delAll) {
		// Kept to compare after the edit, so deleting from an empty field fires no callback.
		String oldNumber = getInput();
		if (delAll) {
			et_input.setText("");
		} else if (et_input.length() > 0) {
			// Drops the last character, e.g. "138" becomes "13", then moves the cursor to the end.
			et_input.setText(getInput().subSequence(0, et_input.length() - 1));
			et_input.setSelection(et_input.length());
		}
		if (listener != null && !getInput().equals(oldNumber))
			listener.onInputChanged(getInput());
	}

	/** 获取输入 */
	public String getInput() {
		return et_input.getText().toString();
	}

	/** 设置输入 */
	public void setInput(String input) {
		// Setting the same text is a no-op and fires no callback.
		if (!getInput().equals(input)) {
			et_input.setText(input);
			et_input.setSelection(et_input.length());
			if (listener != null)
				listener.onInputChanged(getInput());
		}
	}

	/**
	 * 设置键盘样式，默认是拨号样式
	 * 
	 * @param isDTMF
	 *            true 为dtmf样式, false 为拨号样式
	 */
	public void setDTMFType(boolean isDTMF) {
		this.isDTMF = isDTMF;
		// DTMF style hides vg_dtmf; dial style shows it.
		vg_dtmf.setVisibility(isDTMF ? GONE : VISIBLE);
	}

	public OnClickListener scanOnClickListener;

}
