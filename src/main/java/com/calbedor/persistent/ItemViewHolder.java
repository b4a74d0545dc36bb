/*
 * Public fields caching one grid cell's root view, image view and text view.
 */
package com.calbedor.persistent;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 网格列表中一项的视图缓存
 */
public class ItemViewHolder {
	public View item;
	public ImageView imageView;
	public TextView textView;
}
