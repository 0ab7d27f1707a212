/*
 * Forwards item-view clicks and long clicks to listeners, passing the holder's current adapter
 * position. A handler is attached only for a non-null listener, so neither callback runs with a
 * null listener.
 */
package com.pririto.adapter.adapteruitls;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A RecyclerView holder whose item view reports clicks and long clicks to the adapter's listeners. */
public class RViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private MyItemClickListener mListener;
    private MyItemLongClickListener mLongClickListener;

    public RViewHolder(View itemView, MyItemClickListener listener, MyItemLongClickListener longClickListener) {
        super(itemView);
        mListener = listener;
        mLongClickListener = longClickListener;
        if (listener != null) {
            itemView.setOnClickListener(this);
        }
        if (longClickListener != null) {
            itemView.setOnLongClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter is updating,
        // and the listener receives that value unchanged.
        mListener.onItemClick(v, getAdapterPosition());
    }

    @Override
    public boolean onLongClick(View v) {
        mLongClickListener.onItemLongClick(v, getAdapterPosition());
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
