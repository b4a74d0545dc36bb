/*
 * Holds the two cell holders of one row in a two-per-row grid, both created up front so neither is
 * null.
 */
package com.calbedor.persistent;

/**
 * 每行两个列表项的网格列表（图片、视频）的行视图缓存
 */
public class ViewHolder {
	public ItemViewHolder itemHolder1 = new ItemViewHolder();
	public ItemViewHolder itemHolder2 = new ItemViewHolder();
}
