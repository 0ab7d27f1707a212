/*
 * Callback that a list adapter fires with the tapped view and its position.
 */
package com.pririto.adapter.adapteruitls;

import android.view.View;

public interface MyItemClickListener {
	public void onItemClick(View view, int position);
}
