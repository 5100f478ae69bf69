/*
 * Null-tolerant helpers that fill text widgets and join strings.
 */
package com.alderia.kdyg.utils;

import android.widget.EditText;
import android.widget.TextView;

/**
 * 控件赋值
 */
public class ViewUtils {

	/** null 显示为空 */
	public static void setTvText(TextView tv, String s) {
		tv.setText(s == null ? "" : s);
	}

	/** null 显示为空，光标移到末尾 */
	public static void setEdText(EditText ed, String s) {
		ed.setText(s == null ? "" : s);
		// Moves the cursor after the new text, so "abc" leaves it at index 3.
		ed.setSelection(ed.getText().length());
	}

	/** 依次拼接，跳过 null */
	public static String appendS(String... ss) {
		StringBuilder sb = new StringBuilder();
		for (String s : ss) {
			if (s != null)
				sb.append(s);
		}
		return sb.toString();
	}
}
