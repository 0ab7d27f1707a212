/*
 * Binds a list of Order objects into RecyclerView cards inflated from ff_item_handle. Each bind
 * colours and titles a card by the order's platform type and fills two nested lists, one for goods
 * and one for order groups. It also wires the two expand toggles, two action buttons and a call
 * icon. The expanded state lives on the Order rather than the holder, so it follows the order when
 * a row view is reused. The action buttons do not change the order themselves: they post a map
 * holding event "order_handle", an opt value and the order to the EVENTBUS_COMMON bus.
 */
package com.pririto.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.ThreadEnforcer;
import com.pririto.R;
import com.pririto.adapter.adapteruitls.GzBaseAdapter;
import com.pririto.adapter.adapteruitls.MyItemClickListener;
import com.pririto.adapter.adapteruitls.MyItemLongClickListener;
import com.pririto.adapter.adapteruitls.RViewHolder;
import com.pririto.event.EventBus;
import com.pririto.model.Order;
import com.pririto.uc.UnableScrollListView;
import com.pririto.utils.GlideUtil.GlideUtils;
import com.pririto.utils.util.DateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * mListener and mLongClickListener, passed to each holder, are inherited from GzBaseAdapter.
 */
public class FFHandleAdapter extends GzBaseAdapter {

    /**
     * Stays null until setDatas is called; getItemCount reports 0 meanwhile.
     */
    private List<Order> datas = null;
    private Context mContext;
    private GlideUtils glideUtils;
    public FFHandleAdapter(Context context) {
        mContext = context;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // Inflates against the parent so its layout params apply, but with attachToRoot false,
        // because RecyclerView adds the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ff_item_handle, viewGroup, false);
        return new ViewHolder(view, mListener, mLongClickListener);
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holders, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holders;
        final Order order=datas.get(position);
        // Only "mt", "ele" and "bd" set a colour and title. Calling equals on the literal also
        // handles a null type. Any other type keeps whatever a reused holder last showed.
        if ("mt".equals(order.getType())){
            viewHolder.food_main_layout.setBackgroundColor(mContext.getResources().getColor(R.color.meituan));
            viewHolder.type_orderid.setText("美团外卖  #"+order.getDaySn());
        }else if ("ele".equals(order.getType())){
            viewHolder.food_main_layout.setBackgroundColor(mContext.getResources().getColor(R.color.elm));
            viewHolder.type_orderid.setText("饿了么  #"+order.getDaySn());
        }else if ("bd".equals(order.getType())){
            viewHolder.food_main_layout.setBackgroundColor(mContext.getResources().getColor(R.color.baidu));
            viewHolder.type_orderid.setText("百度外卖  #"+order.getDaySn());
        }
        // Fresh child adapters are built on every bind, so the nested lists always show the bound
        // order's items and groups.
        final MfGoodAdapter goodAdapter=new MfGoodAdapter(mContext);
        goodAdapter.setDatas(order.getItems());
        final MfOtherAdapter otherAdapter=new MfOtherAdapter(mContext);
        otherAdapter.setDatas(order.getOrderGroups());
        viewHolder.recyclerview.setAdapter(goodAdapter);
        viewHolder.recyclerview2.setAdapter(otherAdapter);
        // A reused row shows this order's expanded flags before the taps flip them.
        showExpanded(order.isFood_state(), viewHolder.food_text, viewHolder.food_img, viewHolder.food_list);
        showExpanded(order.isOther_state(), viewHolder.other_text, viewHolder.other_img, viewHolder.toher_list);
        // Flips food_state and the views together. A collapsed section tapped once shows "收起" with
        // mfshow2 and a visible list, and food_state becomes true; a second tap reverses all four.
        viewHolder.food_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (order.isFood_state()){
                    viewHolder.food_text.setText("展开");
                    viewHolder.food_img.setImageResource(R.drawable.mfshow);
                    order.setFood_state(false);
                    viewHolder.food_list.setVisibility(View.GONE);
                }else {
                    viewHolder.food_text.setText("收起");
                    viewHolder.food_img.setImageResource(R.drawable.mfshow2);
                    order.setFood_state(true);
                    viewHolder.food_list.setVisibility(View.VISIBLE);
                }
            }
        });
        // Same toggle for the other-charges section, kept in other_state.
        viewHolder.other_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (order.isOther_state()){
                    viewHolder.other_text.setText("展开");
                    viewHolder.other_img.setImageResource(R.drawable.mfshow);
                    order.setOther_state(false);
                    viewHolder.toher_list.setVisibility(View.GONE);
                }else {
                    viewHolder.other_text.setText("收起");
                    viewHolder.other_img.setImageResource(R.drawable.mfshow2);
                    order.setOther_state(true);
                    viewHolder.toher_list.setVisibility(View.VISIBLE);
                }
            }
        });
        // The delivery label depends only on isBook; there is no third wording.
        if (order.isBook()){
            viewHolder.book.setText("尽快送达");
        }else {
            viewHolder.book.setText("马上送达");
        }
        viewHolder.consigness.setText(order.getConsigness());
        viewHolder.phone.setText(order.getPhone());
        // Header counts come from list sizes; for example, three items give 商品(3).
        viewHolder.items.setText("商品("+order.getItems().size()+")");
        viewHolder.orderGroups.setText("其他("+order.getOrderGroups().size()+")");
        viewHolder.totalPrice.setText(order.getIncome());
        viewHolder.oriPrice.setText(order.getOriPrice());
        // The second setText replaces the raw number, so only the formatted date is shown. new
        // Date reads getCreateAt as milliseconds since the epoch.
        viewHolder.createAt.setText(""+order.getCreateAt());
        viewHolder.createAt.setText(DateUtils.getStringDate3(new Date(order.getCreateAt())));
        viewHolder.plfOrderId.setText(order.getPlfOrderId());

        // Confirm always posts, whatever the button's label is.
        viewHolder.btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("event", "order_handle");
                map.put("opt", "confirm");
                map.put("order", order);
                EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(map);
            }
        });

        viewHolder.btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts only while the label reads exactly "取消订单"; under any other label the tap
                // does nothing. The opt value sent is "canel".
                if (viewHolder.btn2.getText().toString().equals("取消订单")){
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("event", "order_handle");
                    map.put("opt", "canel");
                    map.put("order", order);
                    EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(map);
                }
            }
        });

        viewHolder.call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //用intent启动拨打电话
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + order.getPhone()));
                // ACTION_CALL dials without showing the dialer first, and Android allows it only
                // with the CALL_PHONE permission.
                mContext.startActivity(intent);
            }
        });


    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView binds nothing before setDatas.
        if (datas == null) {
            return 0;
        }
        return datas.size();
    }

    public List<Order> getDatas() {
        return datas;
    }

    /**
     * Stores the caller's list reference and calls no notify method, so the caller must refresh
     * the RecyclerView.
     */
    public void setDatas(List<Order> datas) {
        this.datas= datas;
    }


    /**
     * Looks up every child view once per inflated row, so binds only set values and listeners.
     */
    public static class ViewHolder extends RViewHolder {
        private TextView type_orderid,book,consigness,phone,deliverPoi,items,orderGroups,totalPrice,oriPrice,createAt,plfOrderId,food_text,other_text;
        private UnableScrollListView recyclerview,recyclerview2;
        private LinearLayout food_layout,other_layout,food_list,toher_list;
        private ImageView food_img,other_img,call;
        private RelativeLayout food_main_layout;
        private Button btn1,btn2;
        public ViewHolder(View view, MyItemClickListener listener,
                          MyItemLongClickListener longClickListener) {
            super(view, listener, longClickListener);
            this.type_orderid = (TextView) view.findViewById(R.id.type_orderid);
            this.book = (TextView) view.findViewById(R.id.book);
            this.consigness = (TextView) view.findViewById(R.id.consigness);
            this.phone = (TextView) view.findViewById(R.id.phone);
            this.deliverPoi = (TextView) view.findViewById(R.id.deliverPoi);
            this.items = (TextView) view.findViewById(R.id.items);
            this.orderGroups = (TextView) view.findViewById(R.id.orderGroups);
            this.totalPrice = (TextView) view.findViewById(R.id.totalPrice);
            this.oriPrice = (TextView) view.findViewById(R.id.oriPrice);
            this.createAt = (TextView) view.findViewById(R.id.createAt);
            this.plfOrderId = (TextView) view.findViewById(R.id.plfOrderId);
            // Despite their names, both are UnableScrollListView instances; they receive the goods
            // and order-group adapters in onBindViewHolder.
            this.recyclerview=(UnableScrollListView) view.findViewById(R.id.recyclerview);
            this.recyclerview2=(UnableScrollListView) view.findViewById(R.id.recyclerview2);
            this.food_layout= (LinearLayout) view.findViewById(R.id.food_layout);
            this.other_layout= (LinearLayout) view.findViewById(R.id.other_layout);
            this.food_list= (LinearLayout) view.findViewById(R.id.food_list);
            this.toher_list= (LinearLayout) view.findViewById(R.id.toher_list);
            this.food_text= (TextView) view.findViewById(R.id.food_text);
            this.other_text= (TextView) view.findViewById(R.id.other_text);
            this.food_img= (ImageView) view.findViewById(R.id.food_img);
            this.other_img= (ImageView) view.findViewById(R.id.other_img);
            // Receives the platform background colour chosen in onBindViewHolder.
            food_main_layout= (RelativeLayout) view.findViewById(R.id.food_main_layout);
            btn1= (Button) view.findViewById(R.id.btn1);
            btn2= (Button) view.findViewById(R.id.btn2);
            call= (ImageView) view.findViewById(R.id.call);
        }
    }
}
