/*
 * Fills a list with order items, showing each item's name, total and quantity. Each row's
 * background is chosen by its position so the rows read as one grouped block, and only the last
 * row shows bottom_view. setDatas must be called before the list asks for its count, because
 * getCount reads datas directly.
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
import com.pririto.model.Item;

import java.util.ArrayList;

public class MfGoodAdapter extends BaseAdapter {

    private ArrayList<Item> datas;

    /**
     * Reassigned on every getView call, so it only means something within that call.
     */
    private ViewHolder holder;

    public ArrayList<Item> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<Item> datas) {
        this.datas = datas;
    }

    private Context mContext;

    public MfGoodAdapter(Context context){
        this.mContext = context;
    }

    public class ViewHolder {
        LinearLayout root_layout;
        View bottom_view;
        TextView name;
        TextView price;
        TextView quantity;
    }
    @Override
    public int getCount() {
        // Throws NullPointerException if setDatas has not been called.
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem and getItemId return fixed values, so callers read items through getDatas.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflated with no parent, so the XML root's layout params are not applied. The holder
            // is stored as the view's tag for reuse.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_myfood, null);
            holder = new ViewHolder();
            holder.root_layout = (LinearLayout)view.findViewById(R.id.root_layout);
            holder.bottom_view = view.findViewById(R.id.bottom_view);
            holder.name = (TextView)view.findViewById(R.id.name);
            holder.price = (TextView)view.findViewById(R.id.price);
            holder.quantity = (TextView)view.findViewById(R.id.quantity);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }
        Item item = datas.get(i);
        holder.name.setText(item.getName());
        holder.price.setText(item.getTotal());
        holder.quantity.setText("X"+item.getQuantity());
        // Reset before the position checks, because a recycled view may have been a last row
        // before.
        holder.bottom_view.setVisibility(View.GONE);
        //设置布局背景等,只有一项时
        if(datas.size()==1){
            holder.root_layout.setBackgroundResource(R.drawable.mf_shape_food_bg4);
            holder.bottom_view.setVisibility(View.VISIBLE);
        }else if(datas.size()==2){
            if(i==0){
                holder.root_layout.setBackgroundResource(R.drawable.mf_shape_food_bg);
            }else{
                holder.root_layout.setBackgroundResource(R.drawable.mf_shape_food_bg3);
                holder.bottom_view.setVisibility(View.VISIBLE);
            }
        }else{
            if(i==0){
                //最上面一行的背景
                holder.root_layout.setBackgroundResource(R.drawable.mf_shape_food_bg);
            }else if(i==datas.size()-1){
                //最下面一行的背景
                holder.root_layout.setBackgroundResource(R.drawable.mf_shape_food_bg3);
                holder.bottom_view.setVisibility(View.VISIBLE);
            }else{
                //中间行的背景
                holder.root_layout.setBackgroundResource(R.drawable.mf_shape_food_bg2);
            }
        }
        return view;
    }
}
