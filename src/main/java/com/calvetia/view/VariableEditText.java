/*
 * An AppCompat edit text that appends variable text styled bold, italic and gray: the text is
 * wrapped in HTML markup and parsed by Html.fromHtml into styled text before it is appended. A
 * private helper restyles each match of Constants.VAR_REG_PTN inside a plain string and copies the
 * text between matches unchanged.
 */
package com.calvetia.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.text.Html;
import android.util.AttributeSet;

import com.calvetia.Constants;
import com.calvetia.util.LogUtil;

import java.util.regex.Matcher;

public class VariableEditText extends AppCompatEditText {
	private static final String TAG = VariableEditText.class.getSimpleName();

	public VariableEditText(Context context) {
		super(context);
	}

	public VariableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VariableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void appendVariable(CharSequence text) {
		text = Html.fromHtml(decorate(text.toString()));
		append(text);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		LogUtil.d(TAG, "[onFocusChanged] focused: " + focused);
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	/**
	 * Walks the matches in order, appending the text between the previous match end and this match
	 * start, then the decorated match, and finally the tail after the last match. For example, if
	 * the pattern matched only X in "a X b", the result is "a " + decorated X + " b". With no
	 * match, the text comes back unchanged.
	 */
	private String replace(String text) {
		LogUtil.d(TAG, "[replace] text: " + text);
		StringBuilder builder = new StringBuilder();
		int start = 0;
		Matcher m = Constants.VAR_REG_PTN.matcher(text);
		while (m.find()) {
			String group = m.group();
			LogUtil.d(TAG, "[replaceVariable] group: " + group);
			builder.append(text.substring(start, m.start()));
			builder.append(decorate(group));
			start = m.end();
			LogUtil.d(TAG, "[replaceVariable] builder: " + builder.toString());
		}

		builder.append(text.substring(start));

		return builder.toString();
	}

	/**
	 * Wraps the text in bold, italic and gray-font HTML markup that Html.fromHtml turns into
	 * styling spans.
	 */
	private String decorate(String text) {
		return "<b><i><font color='gray'>" + text + "<font></i></b>";
	}
}
