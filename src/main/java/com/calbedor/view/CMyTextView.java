/*
 * A TextView that reads an integer maxLength attribute from XML (default 0) and exposes it through
 * a getter and setter. A static helper trims text and cuts it to a width budget in which
 * multi-byte characters count twice.
 */
package com.calbedor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calbedor.jiangmen.R;

public class CMyTextView extends TextView{
	private int mMaxLength;

	public CMyTextView(Context context) {
		super(context);
	}

	public CMyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CMyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor reads the styled attribute; the other two leave mMaxLength at 0.
		// recycle() in finally releases the TypedArray even if reading fails.
		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.CMyTextView,
						0, 0);
		
		try {
			mMaxLength = a.getInt(R.styleable.CMyTextView_maxLength, 0);
		} finally {
			a.recycle();
		}
	}
	
	
	public int getMaxLength() {
		return mMaxLength;
	}

	public void setMaxLength(int maxLength) {
		this.mMaxLength = maxLength;
	}

	public static String filterString(String from, int maxlength) {
		int singleByteCount = 0;
		boolean beginWithSpace = false;
		// Null, blank or non-positive limits return the input untrimmed.
		if (from == null || from.trim().length() == 0 || maxlength <= 0)
			return from;
		from = from.trim();
		// The budget is in byte units. Maxlength 3 gives 6, so "abcdefgh" (8 bytes) is cut to
		// "abcdef".
		int maxlengthbyte = maxlength * 2;
		int length = from.getBytes().length;
		if (length < maxlengthbyte) {
			return from;
		}
		int byteCount = 0;
		StringBuilder stringBuilder = new StringBuilder();
		char[] chars = from.toCharArray();
		for (int kk = 0; (kk < chars.length && (maxlengthbyte > byteCount)); kk++) {
			String charStr = String.valueOf(chars[kk]);
			if((kk == 0)&&(charStr.equals("\ufffd\ufffd"))){
				beginWithSpace = true;
			}else{
				if(!(beginWithSpace&&(charStr.equals("\ufffd\ufffd")))){
					beginWithSpace = false;
					if (charStr.getBytes().length > 1) {
						byteCount += 2;
					} else {
						byteCount++;
						singleByteCount++;
					}
					// Every eleventh single-byte character shrinks the budget by 5.
					if(singleByteCount>10){
						maxlengthbyte -= 5;
						singleByteCount = 0;
					}
					stringBuilder.append(chars[kk]);
				}
			}
		}
		// With budget 6, five single-byte characters plus one counted as 2 reach 7, so that last
		// character is dropped.
		if (byteCount > maxlengthbyte) {
			stringBuilder.deleteCharAt(stringBuilder.length() - 1);
		}
		return stringBuilder.toString();
	}
}
