/*
 * Binds a list of Order objects to expandable RecyclerView cards, each showing the order's
 * platform, customer, prices and item lists, plus up to four action buttons whose labels and
 * visibility come from the order status, the platform's delivery setting and the app package. A
 * button tap does one of three things: it posts a print event on the common EventBus, it opens a
 * confirm dialog, or it calls orderHandle directly. orderHandle sends a UserApi request and, on
 * success, edits or removes the order in the shared datas list and then calls notifyListChanged.
 * btn4 instead stores its order in handlOrder and opens the hour-minute picker, whose choice flows
 * through showDeliverTimeDialog into orderTeliverTime. Both request paths share the orderHandle
 * flag, so a second request is refused while one is running.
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
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.squareup.otto.ThreadEnforcer;
import com.pririto.R;
import com.pririto.adapter.adapteruitls.GzBaseAdapter;
import com.pririto.adapter.adapteruitls.MyItemClickListener;
import com.pririto.adapter.adapteruitls.MyItemLongClickListener;
import com.pririto.adapter.adapteruitls.RViewHolder;
import com.pririto.api.ApiConfig;
import com.pririto.api.ResultCode;
import com.pririto.api.UserApi;
import com.pririto.api.param.UserParam;
import com.pririto.event.EventBus;
import com.pririto.fragment.GzBaseFragment;
import com.pririto.fragment.HandleFragment;
import com.pririto.fragment.OrderFragment;
import com.pririto.http.VolleyListener;
import com.pririto.manager.SettingManager;
import com.pririto.model.Order;
import com.pririto.model.ShopStatus;
import com.pririto.model.result.OrderListData;
import com.pririto.uc.DeleteDialog;
import com.pririto.uc.UnableScrollListView;
import com.pririto.uc.addresspick.TimePickerView;
import com.pririto.uc.addresspick.WheelView;
import com.pririto.utils.GlideUtil.GlideUtils;
import com.pririto.utils.util.DateUtils;
import com.pririto.utils.util.FFUserPrefUtils;
import com.pririto.utils.util.JSONHelper;
import com.pririto.utils.util.JsonUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Extends GzBaseAdapter, which supplies the mListener, mLongClickListener, showDialog and
 * dismissDialog members used below.
 */
public class MFOrderAdapter extends GzBaseAdapter {

    private Context mContext;
    /**
     * Null until setDatas; the adapter holds the caller's list itself, so removals made here also
     * change that caller's list.
     */
    private List<Order> datas = null;

    /**
     * Told through listEmptyEvent when the list becomes empty; only OrderFragment and
     * HandleFragment are recognised, and any other fragment or null gets no callback.
     */
    private GzBaseFragment  baseFragment;
    private GlideUtils glideUtils;

    /**
     * Read only by orderTeliverTime: with 1 an order stays in the list after its delivery time
     * changes, with 0 it is removed unless its status is booking.
     */
    private int type=0;

    /**
     * Set true in a request's onStart and cleared on its success or failure; while it is true,
     * orderHandle and orderTeliverTime return without sending anything.
     */
    private boolean orderHandle=false;
    /**
     * The order whose btn4 was tapped last. All rows share one time picker, so the picker callback
     * and the confirm dialog read their target order from here.
     */
    private Order handlOrder;

    /**
     * Built once in the constructor and reused for every row.
     */
    private TimePickerView pvTime;
    public void setBaseFragment(GzBaseFragment baseFragment) {
        this.baseFragment = baseFragment;
    }

    public MFOrderAdapter(Context ctx) {
        // mContext must be assigned before initTimePicker, which builds the picker and reads
        // colour resources through it.
        mContext = ctx;
        initTimePicker();
        // Asks SettingManager for the shop statuses; onBindViewHolder later reads getStatusHashMap
        // to decide per platform whether btn3 may show.
        SettingManager.getInstance().getShopStatuses();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.ff_item_handle, viewGroup, false);
        return new ViewHolder(view, mListener,
                mLongClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
         final ViewHolder viewHolder = (ViewHolder) baseHolder;
         // Requires setDatas to have been called; getItemCount reports 0 for a null list, so no
         // bind happens before then.
         final Order order = datas.get(position);
        // A reused card starts from ff_item_handle's own state before the status branches run.
        viewHolder.error_layout.setVisibility(View.GONE);
        viewHolder.send_dada_auto.setVisibility(View.GONE);
        viewHolder.btn3.setVisibility(View.GONE);
        viewHolder.btn4.setVisibility(View.GONE);
        viewHolder.btn_layout.setVisibility(View.VISIBLE);
        viewHolder.btn1.setVisibility(View.VISIBLE);
        viewHolder.btn2.setVisibility(View.VISIBLE);

        // getStatus must be non-null because equals is called on it. Each branch sets the state
        // label and the btn1/btn2 captions; for example, a valid order that is not yet delivered
        // reads "已处理" with print and cancel buttons and shows btn3.
        if (order.getStatus().equals("valid")) {
            viewHolder.send_state.setText("已处理");
            viewHolder.btn1.setText("打印订单");
            viewHolder.btn2.setText("取消订单");
            // isDeliver chooses between btn3 (send the order) and btn4 with the auto icon (change
            // the delivery time).
            if(!order.isDeliver()){
                viewHolder.btn3.setVisibility(View.VISIBLE);
                viewHolder.btn4.setVisibility(View.GONE);
                viewHolder.send_dada_auto.setVisibility(View.GONE);
            }else{
                viewHolder.btn3.setVisibility(View.GONE);
                viewHolder.btn4.setVisibility(View.VISIBLE);
                viewHolder.send_dada_auto.setVisibility(View.VISIBLE);
            }
        } else if (order.getStatus().equals("delivering")) {
            viewHolder.send_state.setText("配送中");
            // A delivering order keeps only one button, and btn2 takes over the print action.
            viewHolder.btn1.setVisibility(View.GONE);
            viewHolder.btn2.setText("打印订单");
        } else if (order.getStatus().equals("booking")) {
            viewHolder.send_state.setText("预约订单");
            viewHolder.btn1.setText("打印订单");
            viewHolder.btn2.setText("取消订单");
            if(!order.isDeliver()){
                viewHolder.btn3.setVisibility(View.VISIBLE);
                viewHolder.btn4.setVisibility(View.GONE);
                viewHolder.send_dada_auto.setVisibility(View.GONE);
            }else{
                viewHolder.btn3.setVisibility(View.GONE);
                viewHolder.btn4.setVisibility(View.VISIBLE);
                viewHolder.send_dada_auto.setVisibility(View.VISIBLE);
            }
        } else if (order.getStatus().equals("refunding")) {
            viewHolder.send_state.setText("申请退款");
            viewHolder.btn1.setText("同意退款");
            viewHolder.btn2.setText("拒绝退款");
            // Refund and cancel requests show the platform's reason text in the error strip.
            viewHolder.error_layout.setVisibility(View.VISIBLE);
            viewHolder.error_reason.setText(order.getStatusMsg());
        } else if (order.getStatus().equals("apply_cancel")) {
            viewHolder.send_state.setText("申请取消");
            viewHolder.btn1.setText("同意取消");
            viewHolder.btn2.setText("拒绝取消");
            viewHolder.error_layout.setVisibility(View.VISIBLE);
            viewHolder.error_reason.setText(order.getStatusMsg());
        }else if (order.getStatus().equals("invalid")) {
            viewHolder.send_state.setText("已取消");
            // A cancelled order hides the whole button row, so none of its listeners can fire.
            viewHolder.btn_layout.setVisibility(View.GONE);
        }else if (order.getStatus().equals("settled")) {
            viewHolder.send_state.setText("已完成");
            viewHolder.btn1.setText("打印订单");
            viewHolder.btn2.setText("重新发单");
            // Under the SUPERAIDE package a settled order hides the resend button and leaves only
            // print.
            if(ApiConfig.app_packageName.equals(ApiConfig.SUPERAIDE)){
                viewHolder.btn2.setVisibility(View.GONE);
            }else{
                viewHolder.btn2.setVisibility(View.VISIBLE);
            }

        } else if (order.getStatus().equals("unprocessed")) {
            viewHolder.send_state.setText("待接单");
            viewHolder.btn1.setText("立即接单");
            viewHolder.btn2.setText("取消订单");
        }
        // Booked orders show their formatted delivery time, and all other orders show the
        // immediate-delivery text.
        if(order.isBook()){
            viewHolder.book.setText("送达时间："+DateUtils.getStringDate4(new Date(order.getDeliverTime())));
        }else{
            viewHolder.book.setText("马上送达");
        }
        // The tap handler dispatches on the caption that the status branch set above, so a caption
        // string must match in both places or the tap falls through every branch and does nothing.
        viewHolder.btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (viewHolder.btn1.getText().toString().equals("打印订单")) {
                    // Printing is left to whichever subscriber on EVENTBUS_COMMON handles event
                    // "order_handle" with opt "print"; the Order itself travels in the map.
                    HashMap<String,Object> map=new HashMap<String,Object>();
                    map.put("event","order_handle");
                    map.put("opt","print");
                    map.put("order",order);
                    EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(map);
                } else if (viewHolder.btn1.getText().toString().equals("取消订单")) {
                    showOptDialog(order,"canel",false,"取消订单?");
                } else if (viewHolder.btn1.getText().toString().equals("同意退款")) {
                    showOptDialog(order,"agree",false,"同意退款?");
                } else if (viewHolder.btn1.getText().toString().equals("立即接单")) {
                    // Accepting an order skips the confirm dialog and goes straight to the
                    // request.
                    orderHandle(order,"confirm",false);
                }else if (viewHolder.btn1.getText().toString().equals("同意取消")) {
                    showOptDialog(order,"agree",false,"同意取消?");
                }
            }
        });
        viewHolder.btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btn2 follows the same caption-driven dispatch as btn1; "重新发单" resends through
                // opt "send" with isSendDada false, which removes the order on success.
                if (viewHolder.btn2.getText().toString().equals("打印订单")) {
                    HashMap<String,Object> map=new HashMap<String,Object>();
                    map.put("event","order_handle");
                    map.put("opt","print");
                    map.put("order",order);
                    EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(map);
                } else if (viewHolder.btn2.getText().toString().equals("取消订单")) {
                    showOptDialog(order,"canel",false,"取消订单?");
                } else if (viewHolder.btn2.getText().toString().equals("拒绝退款")) {
                    showOptDialog(order,"disagree",false,"拒绝退款?");
                } else if (viewHolder.btn2.getText().toString().equals("重新发单")) {
                    showOptDialog(order,"send",false,"重新发单?");
                }else if (viewHolder.btn2.getText().toString().equals("拒绝取消")) {
                    showOptDialog(order,"disagree",false,"拒绝取消?");
                }
            }
        });
        viewHolder.btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the order with isSendDada true and no dialog; on success the order stays
                // in the list and now shows btn4.
                orderHandle(order,"send",true);
            }
        });
        viewHolder.btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The order is stored before the picker opens because the picker callback has no
                // other way to know which row it belongs to.
                handlOrder=order;
                pvTime.show();
            }
        });
        // This platform block runs after the status branches, so it can override them. For
        // example, a valid, undelivered "mt" order whose "mt" ShopStatus has deliverType 0 loses
        // the btn3 that the status branch just showed.
        if("mt".equals(order.getType())){
            viewHolder.food_main_layout.setBackgroundColor(mContext.getResources().getColor(R.color.meituan));
            viewHolder.type_orderid.setText("美团外卖  #"+order.getDaySn());
            // A platform missing from the status map leaves btn3 as the status branch set it.
            HashMap<String,ShopStatus> statusHashMap=SettingManager.getInstance().getStatusHashMap();
            if(statusHashMap.containsKey("mt")){
                ShopStatus shopStatus=statusHashMap.get("mt");
                if(shopStatus.getDeliverType()==0){
                    viewHolder.btn3.setVisibility(View.GONE);
                }
            }
        }else if("ele".equals(order.getType())){
            viewHolder.food_main_layout.setBackgroundColor(mContext.getResources().getColor(R.color.elm));
            viewHolder.type_orderid.setText("饿了么  #"+order.getDaySn());
            HashMap<String,ShopStatus> statusHashMap=SettingManager.getInstance().getStatusHashMap();
            if(statusHashMap.containsKey("ele")){
                ShopStatus shopStatus=statusHashMap.get("ele");
                if(shopStatus.getDeliverType()==0){
                    viewHolder.btn3.setVisibility(View.GONE);
                }
            }
        }else if("bd".equals(order.getType())){
            viewHolder.food_main_layout.setBackgroundColor(mContext.getResources().getColor(R.color.baidu));
            viewHolder.type_orderid.setText("百度外卖  #"+order.getDaySn());
            HashMap<String,ShopStatus> statusHashMap=SettingManager.getInstance().getStatusHashMap();
            if(statusHashMap.containsKey("bd")){
                ShopStatus shopStatus=statusHashMap.get("bd");
                if(shopStatus.getDeliverType()==0){
                    viewHolder.btn3.setVisibility(View.GONE);
                }
            }
        }

        // This check runs last, so under the SUPERAIDE package every send and delivery-time
        // control is hidden whatever the status or platform.
        if(ApiConfig.app_packageName.equals(ApiConfig.SUPERAIDE)){
            viewHolder.btn3.setVisibility(View.GONE);
            viewHolder.btn4.setVisibility(View.GONE);
            viewHolder.send_dada_auto.setVisibility(View.GONE);

        }
        viewHolder.consigness.setText(order.getConsigness());
        viewHolder.phone.setText(order.getPhone());
        // Labels show counts, e.g. an order with three items reads "商品(3)"; getItems and
        // getOrderGroups must be non-null.
        viewHolder.items.setText("商品("+order.getItems().size()+")");
        viewHolder.orderGroups.setText("其他("+order.getOrderGroups().size()+")");
        viewHolder.totalPrice.setText(order.getTotalPrice());
        viewHolder.oriPrice.setText(order.getIncome());
        viewHolder.createAt.setText(DateUtils.getStringDate3(new Date(order.getCreateAt())));
        viewHolder.plfOrderId.setText(order.getPlfOrderId());
        // The distance is appended in brackets, so a dist of 2.5 reads "<poi>[2.5km]".
        viewHolder.deliverPoi.setText(order.getDeliverPoi()+"["+order.getDist()+"km]");

        // Fresh nested adapters are built on every bind, so the item lists always reflect the
        // order currently bound to the card.
        MfGoodAdapter adapter=new MfGoodAdapter(mContext);
        adapter.setDatas(order.getItems());
        MfOtherAdapter otherAdapter=new MfOtherAdapter(mContext);
        otherAdapter.setDatas(order.getOrderGroups());
        viewHolder.recyclerview.setAdapter(adapter);
        viewHolder.recyclerview2.setAdapter(otherAdapter);
        // The expand state is stored on the Order; the views show it on bind, and both the flag and
        // the views are flipped together on each tap.
        showExpanded(order.isFood_state(), viewHolder.food_text, viewHolder.food_img, viewHolder.food_list);
        showExpanded(order.isOther_state(), viewHolder.other_text, viewHolder.other_img, viewHolder.toher_list);
        viewHolder.food_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(order.isFood_state()){
                    viewHolder.food_text.setText("展开");
                    viewHolder.food_img.setImageResource(R.drawable.mfshow);
                    order.setFood_state(false);
                    viewHolder.food_list.setVisibility(View.GONE);
                }else{
                    viewHolder.food_text.setText("收起");
                    viewHolder.food_img.setImageResource(R.drawable.mfshow2);
                    order.setFood_state(true);
                    viewHolder.food_list.setVisibility(View.VISIBLE);
                }
            }
        });
        viewHolder.other_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(order.isOther_state()){
                    viewHolder.other_text.setText("展开");
                    viewHolder.other_img.setImageResource(R.drawable.mfshow);
                    order.setOther_state(false);
                    viewHolder.toher_list.setVisibility(View.GONE);
                }else{
                    viewHolder.other_text.setText("收起");
                    viewHolder.other_img.setImageResource(R.drawable.mfshow2);
                    order.setOther_state(true);
                    viewHolder.toher_list.setVisibility(View.VISIBLE);
                }
            }
        });
        viewHolder.call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials at once instead of opening the dialer, which needs the
                // CALL_PHONE permission; the phone string goes into the tel URI unchanged.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + order.getPhone()));
                 mContext.startActivity(intent);
            }
        });
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound before setDatas.
        return datas == null ? 0 : datas.size();
    }
    public List<Order> getDatas() {
        return datas;
    }

    /**
     * Replaces the list reference only; the caller must call notifyListChanged or
     * notifyDataSetChanged to redraw.
     */
    public void setDatas(List<Order> datas) {
        this.datas = datas;
    }

    /**
     * Sends one order action ("confirm", "canel", "agree", "disagree" or "send") for the logged-in
     * user. On success it updates the local list to match: confirm keeps the order as valid, the
     * three decision ops remove it, and send either keeps or removes it depending on isSendDada.
     */
    private void orderHandle(final Order order, final String opt, final boolean isSendDada){
        // Drops the call while another request holds the flag, so a double tap cannot send twice.
        if(orderHandle){
            return;
        }
        UserParam param=new UserParam();
        param.setOpt(opt);
        param.setOrderId(order.getOrderId());
        // The user id from preferences is turned into a string by concatenation.
        param.setUserId(""+new FFUserPrefUtils(mContext).getUser().getId());
        UserApi api=new UserApi(mContext);
        api.orderHandle(param, new VolleyListener() {
            @Override
            public void onStart(String tag) {
                // The flag is raised in onStart, so the guard above takes effect from the moment
                // the request starts.
                orderHandle=true;
                showDialog(mContext,"正在提交",true);
            }
            @Override
            public void onSuccess(String response, String tag) {
                dismissDialog();
                // The flag is cleared before the response is checked, so a rejected action can be
                // retried.
                orderHandle=false;

                 if(JSONHelper.isSuccess(response)){
                    // A success response with any other opt string changes nothing locally and
                    // shows no toast.
                    if(opt.equals("confirm")){
                        Toast.makeText(mContext,"接单成功",Toast.LENGTH_SHORT).show();

                        // A confirmed order stays in the list, now valid. Setting deliver makes the
                        // next bind show btn4 and the auto icon in place of btn3.
                        order.setStatus("valid");
                        order.setDeliver(true);
                        notifyListChanged();
                    }else  if(opt.equals("canel") || opt.equals("agree") || opt.equals("disagree")){
                        // The order object is removed from the shared list. If the list becomes
                        // empty, notifyListChanged tells the owning fragment.
                        datas.remove(order);
                        notifyListChanged();
                        Toast.makeText(mContext,"操作成功",Toast.LENGTH_SHORT).show();
                        //刷新未读数量
                        final UserParam param=new UserParam();
                        param.setTimestamp("0");
                        param.setPageSize("1");
                        param.setUserId(""+new FFUserPrefUtils(mContext).getUser().getId());
                        // apply_cancel orders are counted under the refunding list. The order
                        // still holds its old status here because it was only removed from the
                        // list and never re-statused.
                        if(order.getStatus().equals("apply_cancel")){
                            param.setTarget("refunding");
                        }else{
                            param.setTarget(order.getStatus());
                        }
                        UserApi api=new UserApi(mContext);
                        api.orderList(param, new VolleyListener() {
                            @Override
                            public void onStart(String tag) {

                            }

                            @Override
                            public void onSuccess(String response, String tag) {
                                if(JSONHelper.isSuccess(response)){
                                    OrderListData data = (OrderListData) JsonUtil.getMode(response, OrderListData.class);

                                    // Only these three statuses have a counted tab. For example,
                                    // agreeing to an apply_cancel order posts the refunding total
                                    // under the title "申请退款", while cancelling an unprocessed
                                    // order posts nothing.
                                    if(order.getStatus().equals("booking") || order.getStatus().equals("refunding") || order.getStatus().equals("apply_cancel")){
                                        HashMap<String,Object> map=new HashMap<>();
                                        String title="";
                                        if(order.getStatus().equals("booking")){
                                            title= "预约订单";
                                        }
                                        if(order.getStatus().equals("refunding") || order.getStatus().equals("apply_cancel")){
                                            title= "申请退款";
                                        }
                                        map.put("event","setOrderTagUnread");
                                        map.put("title",title);
                                        map.put("unReadCount",data.getTotal());
                                        EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(map);
                                    }
                                }
                            }

                            @Override
                            public void onFaile(VolleyError volleyError, String tag) {

                            }
                        });
                    }else  if(opt.equals("send")){
                        // true comes from btn3: the order stays in the list as delivered and no
                        // longer booked. false comes from the resend dialog, which removes the
                        // order.
                        if(isSendDada){
                            order.setDeliver(true);
                            order.setBook(false);
                        }else{
                            datas.remove(order);
                        }
                        notifyListChanged();
                        Toast.makeText(mContext,"发单完成",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // On a rejected action the server's message is shown and the list is left
                    // unchanged.
                    Toast.makeText(mContext,""+ JSONHelper.getResultMsg(response),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFaile(VolleyError volleyError, String tag) {
                dismissDialog();
                orderHandle=false;
                // Network errors also clear the flag and dismiss the progress dialog before the
                // error toast.
                ResultCode.toastVolleyError(mContext,volleyError);
            }
        });
    }

    /**
     * Must be called after datas is set. The empty check runs before the redraw, so the owning
     * fragment hears listEmptyEvent and then the adapter refreshes.
     */
    public void notifyListChanged(){
        if (datas.size()==0){
            if(baseFragment instanceof OrderFragment){
                OrderFragment f= (OrderFragment) baseFragment;
                f.listEmptyEvent();
            }else if(baseFragment instanceof HandleFragment){
                HandleFragment f= (HandleFragment) baseFragment;
                f.listEmptyEvent();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Builds an hours-and-minutes picker; the year, month and day wheels get empty labels because
     * only the time type is shown.
     */
    private void initTimePicker() {
        Calendar selectedDate = Calendar.getInstance();
        pvTime = new TimePickerView.Builder(mContext, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调

                Calendar calendar=Calendar.getInstance();
                calendar.setTime(date);

                Calendar cal=Calendar.getInstance();
                // Keeps today's date and takes only the hour and minute from the pick; seconds and
                // milliseconds keep the current instant's values.
                cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DATE),calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE));
                // A time equal to or before now is refused. For example, at 14:30 a pick of 14:10
                // shows the toast, while 15:00 opens the confirm dialog.
                if(System.currentTimeMillis()>=cal.getTimeInMillis()){
                    Toast.makeText(mContext,"选择的时间必须大于当前时间",Toast.LENGTH_SHORT).show();
                }else{
                    showDeliverTimeDialog(cal.getTimeInMillis());
                }
            }
        }).setType(TimePickerView.Type.HOURS_MINS)
                .isDialog(false)
                .setOutSideCancelable(true)
                .setDividerType(WheelView.DividerType.FILL)
                .setDividerColor(mContext.getResources().getColor(R.color.c4))
                .setTextColorCenter(mContext.getResources().getColor(R.color.c1))
                .setContentSize(18)
                .setLabel("","","","","","")
                .setOutSideCancelable(true)
                .setDate(selectedDate)
                .setTitleText("选择送达时间")
                .build();
    }

    /**
     * Asks the user to confirm the new time for handlOrder; an order type other than the three
     * known platforms gives an empty platform name in the message.
     */
    private void showDeliverTimeDialog(final long time) {
        final DeleteDialog dialog=DeleteDialog.create(mContext,true);
        String shopType="";
        if("mt".equals(handlOrder.getType())){
            shopType="美团外卖";
        }else if("ele".equals(handlOrder.getType())){
            shopType="饿了么";
        }else if("bd".equals(handlOrder.getType())){
            shopType="百度外卖";
        }
        dialog.setTitle("修改配送时间");
        String content="确定要将"+shopType+handlOrder.getDaySn()+"号订单的送达时间修改到"+DateUtils.getStringDate4(new Date(time))+"么";
        dialog.setContent(content);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setCancelListener(new DeleteDialog.CancelClickListener() {
            @Override
            public void cancelClick() {
                dialog.dismiss();
            }
        });
        dialog.setSubmitListener(new DeleteDialog.SubmitClickListener() {
            @Override
            public void submitClick() {
                dialog.dismiss();
                // Any exception from the request is printed and dropped so the dialog's click does
                // not crash the app.
                try {
                    orderTeliverTime(handlOrder, time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Changes an order's delivery time on the server and shares the orderHandle flag, so it cannot
     * overlap an order action.
     */
    private void orderTeliverTime(final Order order, final long time){
        if(orderHandle){
            return;
        }
        UserParam param=new UserParam();
        param.setOrderId(order.getOrderId());
        param.setUserId(""+new FFUserPrefUtils(mContext).getUser().getId());
        // The time is sent in the same getStringDate3 format that the cards use for createAt.
        param.setTime(DateUtils.getStringDate3(new Date(time)));
        UserApi api=new UserApi(mContext);
        api.orderDeliverTime(param, new VolleyListener() {
            @Override
            public void onStart(String tag) {
                orderHandle=true;
                showDialog(mContext,"正在提交",true);
            }
            @Override
            public void onSuccess(String response, String tag) {
                dismissDialog();
                orderHandle=false;

                 if(JSONHelper.isSuccess(response)){
                      // When the order is kept, it is marked delivered and booked with the new
                      // time, so the next bind shows btn4 and the "送达时间：" line with that time.
                      if(type==1 || order.getStatus().equals("booking")){
                        //更换发单类型
                        order.setDeliver(true);
                        order.setBook(true);

                        order.setDeliverTime(time);

                        notifyListChanged();
                    }else if(type==0){
                        datas.remove(order);
                        notifyListChanged();
                        HashMap<String,Object> map=new HashMap<String,Object>();
                        map.put("event","order_deliverTime");
                        EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(map);

                     }
                }else{
                    Toast.makeText(mContext,""+ JSONHelper.getResultMsg(response),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFaile(VolleyError volleyError, String tag) {
                dismissDialog();
                orderHandle=false;
                ResultCode.toastVolleyError(mContext,volleyError);
            }
        });
    }

    /**
     * Shows a yes/no dialog; only the submit button runs orderHandle with the given op, and cancel
     * or an outside touch just closes it.
     */
    private void showOptDialog(final Order order, final String opt, final boolean isSendDada, String content){
        final DeleteDialog dialog=DeleteDialog.create(mContext,true);
        dialog.setTitle("提示");

        dialog.setContent(content);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setSubmitListener(new DeleteDialog.SubmitClickListener() {
            @Override
            public void submitClick() {
                dialog.dismiss();
                // The dialog is closed before the request starts, so the progress dialog opened in
                // onStart is not stacked under it.
                orderHandle(order,opt,isSendDada);
            }
        });
        dialog.setCancelListener(new DeleteDialog.CancelClickListener() {
            @Override
            public void cancelClick() {
                dialog.dismiss();
            }
        });

    }

    /**
     * Looks up each child view once per inflated item; the outer adapter reads these private
     * fields directly, which Java allows for a nested class.
     */
    public static class ViewHolder extends RViewHolder {
        private TextView type_orderid;
        private TextView book;
        private TextView consigness;
        private TextView phone;
        private TextView deliverPoi;
        private TextView items;
         private TextView orderGroups;
        private TextView totalPrice;
        private TextView oriPrice;
        private TextView createAt;
        private TextView plfOrderId;
        private UnableScrollListView recyclerview;
        private UnableScrollListView recyclerview2;
        private LinearLayout food_layout;
        private LinearLayout other_layout;
        private LinearLayout food_list;
        private LinearLayout toher_list;
        private TextView food_text;
        private TextView other_text;
        private ImageView food_img;
        private ImageView other_img;
        /**
         * Bound to R.id.ff_send_dada_auto, and shown only together with btn4.
         */
        private ImageView send_dada_auto;
        private RelativeLayout food_main_layout;
        private TextView send_state;
        private Button btn1;
        private Button btn2;
        private Button btn3;
        private Button btn4;
        private RelativeLayout btn_layout;
        private ImageView call;
        /**
         * Hidden on every bind, and shown only for refunding and apply_cancel orders together with
         * their status message.
         */
        private RelativeLayout error_layout;
        private TextView error_reason;


        public ViewHolder(View itemView, MyItemClickListener listener,
                          MyItemLongClickListener longClickListener) {
            super(itemView, listener, longClickListener);

            type_orderid = (TextView) itemView.findViewById(R.id.type_orderid);
            book = (TextView) itemView.findViewById(R.id.book);
            consigness = (TextView) itemView.findViewById(R.id.consigness);
            phone = (TextView) itemView.findViewById(R.id.phone);
            deliverPoi = (TextView) itemView.findViewById(R.id.deliverPoi);
            items = (TextView) itemView.findViewById(R.id.items);
            orderGroups = (TextView) itemView.findViewById(R.id.orderGroups);
            totalPrice = (TextView) itemView.findViewById(R.id.totalPrice);
            oriPrice = (TextView) itemView.findViewById(R.id.oriPrice);
            createAt = (TextView) itemView.findViewById(R.id.createAt);
            plfOrderId = (TextView) itemView.findViewById(R.id.plfOrderId);
            recyclerview = (UnableScrollListView) itemView.findViewById(R.id.recyclerview);
            recyclerview2 = (UnableScrollListView) itemView.findViewById(R.id.recyclerview2);
            food_layout = (LinearLayout) itemView.findViewById(R.id.food_layout);
            other_layout = (LinearLayout) itemView.findViewById(R.id.other_layout);
            food_list = (LinearLayout) itemView.findViewById(R.id.food_list);
            toher_list = (LinearLayout) itemView.findViewById(R.id.toher_list);
            food_text = (TextView) itemView.findViewById(R.id.food_text);
            other_text = (TextView) itemView.findViewById(R.id.other_text);
            food_img = (ImageView) itemView.findViewById(R.id.food_img);
            other_img = (ImageView) itemView.findViewById(R.id.other_img);
            send_dada_auto = (ImageView) itemView.findViewById(R.id.ff_send_dada_auto);
            food_main_layout=(RelativeLayout) itemView.findViewById(R.id.food_main_layout);
            send_state=(TextView) itemView.findViewById(R.id.send_state);
            btn1=(Button) itemView.findViewById(R.id.btn1);
            btn2=(Button) itemView.findViewById(R.id.btn2);
            btn3=(Button) itemView.findViewById(R.id.btn3);
            btn4=(Button) itemView.findViewById(R.id.btn4);
            btn_layout=(RelativeLayout) itemView.findViewById(R.id.btn_layout);
            call=(ImageView) itemView.findViewById(R.id.call);
            error_layout=(RelativeLayout) itemView.findViewById(R.id.error_layout);
            error_reason=(TextView) itemView.findViewById(R.id.error_reason);
        }
    }
}
