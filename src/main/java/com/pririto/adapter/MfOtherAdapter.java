/*
 * Adapts a list of OrderGroup records to list rows that show each one's price and name, caching
 * each row's views in a ViewHolder stored as the row's tag so recycled rows skip the lookups. Each
 * row's background comes from its place in the list, so a lone row, a first row, middle rows and a
 * last row each get their own shape. Only the final row shows the bottom view. setDatas must be
 * called before the list asks for its count.
 */
package com.pririto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririto.R;
import com.pririto.model.OrderGroup;

import java.util.ArrayList;

public class MfOtherAdapter extends BaseAdapter {
    /**
     * Null until setDatas is called; getCount and getView read it directly.
     */
    private ArrayList<OrderGroup> datas;
    private Context       mContext;

    public MfOtherAdapter(Context context) {
        mContext = context;
    }

    public ArrayList<OrderGroup> getDatas() {
        return datas;
    }

    /**
     * Keeps the caller's list as given and does not notify observers, so a list already showing
     * this adapter needs notifyDataSetChanged to redraw.
     */
    public void setDatas(ArrayList<OrderGroup> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_myother, null);
            holder = new ViewHolder();
            holder.root_layout = (LinearLayout) convertView.findViewById(R.id.root_layout);
            holder.bottom_view = convertView.findViewById(R.id.bottom_view);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset first because a recycled row may have been a last row, which left the bottom view
        // visible.
        holder.bottom_view.setVisibility(View.GONE);
        OrderGroup model = datas.get(position);
        if (datas.size() == 1) {
            holder.root_layout.setBackgroundResource(R.drawable.mf_shape_food_bg4);
            holder.bottom_view.setVisibility(View.VISIBLE);
        } else if (datas.size() == 2) {
            if (position == 0) {
                holder.root_layout.setBackgroundResource(R.drawable.mf_shape_food_bg);
            } else {
                holder.root_layout.setBackgroundResource(R.drawable.mf_shape_food_bg3);
                holder.bottom_view.setVisibility(View.VISIBLE);
            }
        } else {
            // Three or more rows: with four, position 0 gets bg, positions 1 and 2 get bg2, and
            // position 3 gets bg3 plus the bottom view.
            if (position == 0) {
                holder.root_layout.setBackgroundResource(R.drawable.mf_shape_food_bg);
            } else if (position == datas.size() - 1) {
                holder.root_layout.setBackgroundResource(R.drawable.mf_shape_food_bg3);
                holder.bottom_view.setVisibility(View.VISIBLE);
            } else {
                holder.root_layout.setBackgroundResource(R.drawable.mf_shape_food_bg2);
            }
        }
        holder.price.setText(model.getPrice());
        holder.name.setText(model.getName());
        return convertView;
    }

    /**
     * Shared across getView calls; it points at the current row's holder only while one call runs.
     */
    private ViewHolder holder;

    public class ViewHolder {
        LinearLayout root_layout;
        View         bottom_view;
        TextView     price;
        TextView     name;
    }
}
