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
		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.CMyTextView,
						0, 0);
		
		try {
			mMaxLength = a.getInt(0, 0);
		} finally {
			a.recycle();
		}
	}
	
	
	public int getMaxLength() {
		return mMaxLength;
	}

	public void setMaxLength(int mMaxLength) {
		this.mMaxLength = mMaxLength;
	}

	public static String filterString(String from, int maxlength) {
		String reStr = "";
		int en = 0;
		boolean beginWithSpace = false;
		if (from == null || from.trim().length() == 0 || maxlength <= 0)
			return from;
		from = from.trim();
		int maxlengthbyte = maxlength * 2;
		int length = from.getBytes().length;
		if (length < maxlengthbyte) {
			return from;
		}
		int reInt = 0;
		StringBuilder stringBuilder = new StringBuilder();
		char[] tempChar = from.toCharArray();
		for (int kk = 0; (kk < tempChar.length && (maxlengthbyte > reInt)); kk++) {
			String s1 = String.valueOf(tempChar[kk]);
			if((kk == 0)&&(s1.equals("\ufffd\ufffd"))){
				beginWithSpace = true;
			}else{
				if(!(beginWithSpace&&(s1.equals("\ufffd\ufffd")))){
					beginWithSpace = false;
					if (s1.getBytes().length > 1) {
						reInt += 2;
					} else {
						reInt++;
						en++;
					}
					if(en>10){
						maxlengthbyte -= 5;
						en = 0;
					}
					stringBuilder.append(tempChar[kk]);
				}
			}
		}
		if (reInt > maxlengthbyte) {
			stringBuilder.deleteCharAt(stringBuilder.length() - 1);
		}
		reStr = stringBuilder.toString();
		return reStr;
	}
}
