/*
 * Callback that a list adapter fires on a long press, with the view and its position.
 */
package com.pririto.adapter.adapteruitls;

import android.view.View;

/**
 * @ClassName: MyItemLongClickListener
 * @Description: 长记录点击事件
 */
public interface MyItemLongClickListener {
	public void onItemLongClick(View view, int postion);
}
