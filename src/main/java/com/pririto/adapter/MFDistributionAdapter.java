/*
 * Binds delivery orders to RecyclerView rows whose labels, buttons and visible sections depend on
 * the current channel's title, and runs the order actions those buttons start. setChannel and
 * setDatas must both be called before any row is bound, since onBindViewHolder reads both without
 * a null check. The per-row tip counter feeds currentTips, which addMoney sends; on success
 * addMoney updates the order in place and rebinds. Resending passes through a confirm dialog into
 * orderHandle, which a flag keeps to one request at a time, while cancelling is posted as an event
 * on a shared bus.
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
import com.pririto.fragment.DistributionFragment;
import com.pririto.fragment.GzBaseFragment;
import com.pririto.http.VolleyListener;
import com.pririto.model.Deliver;
import com.pririto.model.TopicChannel;
import com.pririto.uc.DeleteDialog;
import com.pririto.utils.GlideUtil.GlideUtils;
import com.pririto.utils.util.DateUtils;
import com.pririto.utils.util.FFUserPrefUtils;
import com.pririto.utils.util.JSONHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * mListener, mLongClickListener, showDialog and dismissDialog are used here without being
 * declared, so they come from GzBaseAdapter.
 */
public class MFDistributionAdapter extends GzBaseAdapter {

    /**
     * Rows in display order, and null until setDatas is called. The caller's list is stored by
     * reference, so the removal in orderHandle also changes the caller's list.
     */
    private List<Deliver> datas;
    private Context mContext;

    /**
     * The order whose tip is being raised. The "增加小费" click sets it just before addMoney, and
     * addMoney's success callback reads it again.
     */
    private Deliver currentDeliver;
    private GlideUtils glideUtils;

    /**
     * Set to true in orderHandle's onStart and back to false in both of its callbacks. While it is
     * true, further orderHandle calls send nothing.
     */
    private boolean orderHandle;//正在操作订单
    /**
     * The tip shown by the counter of the row whose "增加小费" was tapped; addMoney() sends it.
     */
    private double currentTips;

    public TopicChannel getChannel() {
        return channel;
    }

    public void setChannel(TopicChannel channel) {
        this.channel = channel;
    }

    /**
     * Every bound row takes its layout from this channel's title, so it must be non-null before
     * the first bind.
     */
    private TopicChannel channel;
    /**
     * Starts with no data and no channel. The context is kept for colors, toasts, dialogs, dialing
     * and the user lookup in requests.
     */
    public MFDistributionAdapter(Context context) {
        datas = null;
        this.mContext = context;
        currentDeliver = null;
        orderHandle = false;
    }

    /**
     * Read only by notifyListChanged, which reports an emptied list to it when it is a
     * DistributionFragment.
     */
    private GzBaseFragment baseFragment;

    public void setBaseFragment(GzBaseFragment mgzBaseFragment){
        this.baseFragment = mgzBaseFragment;
    }

    /**
     * Looks up each row's views once per inflated row, so binding only sets text, visibility and
     * listeners.
     */
    public  static class ViewHolder extends RViewHolder {

        private RelativeLayout food_main_layout;
        private TextView send_state;
        private Button btn1;
        private Button btn2;
        private TextView jia_money;
        private RelativeLayout send_time_layout;
        private RelativeLayout tips_layout;
        private RelativeLayout error_layout;
        private RelativeLayout btn_layout;//按钮布局
        private RelativeLayout phone_layout;
        private ImageView jian;
        private ImageView jia;
        private TextView type_orderid;
        private TextView consigness;
        private TextView phone;
        private TextView totalPrice;
        private TextView createAt;
        private TextView deliverPoi;
        private TextView pendMinute;
        private TextView statusMsg;
        private TextView peisongfei;// 配送费
        private TextView peisong_time_text;
        private TextView name_phone;

        public ViewHolder(View view,MyItemClickListener mListener, MyItemLongClickListener mLongClickListener) {
            super(view,mListener,mLongClickListener);
            type_orderid = (TextView) view.findViewById(R.id.type_orderid);
            food_main_layout = (RelativeLayout)view.findViewById(R.id.food_main_layout);
            send_state = (TextView)view.findViewById(R.id.send_state);
            btn1 = (Button) view.findViewById(R.id.btn1);
            btn2 = (Button) view.findViewById(R.id.btn2);
            jia_money = (TextView) view.findViewById(R.id.jia_money);
            send_time_layout = (RelativeLayout) view.findViewById(R.id.send_time_layout);
            tips_layout = (RelativeLayout) view.findViewById(R.id.tips_layout);
            error_layout = (RelativeLayout) view.findViewById(R.id.error_layout);
            btn_layout = (RelativeLayout) view.findViewById(R.id.btn_layout);
            phone_layout = (RelativeLayout) view.findViewById(R.id.phone_layout);
            jian = (ImageView) view.findViewById(R.id.jian);
            jia = (ImageView) view.findViewById(R.id.jia);
            jia_money = (TextView) view.findViewById(R.id.jia_money);
            type_orderid = (TextView) view.findViewById(R.id.type_orderid);
            consigness = (TextView) view.findViewById(R.id.consigness);
            phone = (TextView) view.findViewById(R.id.phone);
            deliverPoi = (TextView) view.findViewById(R.id.deliverPoi);
            totalPrice = (TextView) view.findViewById(R.id.totalPrice);
            createAt = (TextView) view.findViewById(R.id.createAt);
            pendMinute = (TextView) view.findViewById(R.id.pendMinute);
            statusMsg = (TextView) view.findViewById(R.id.statusMsg);
            peisongfei = (TextView)view.findViewById(R.id.peisongfei);
            peisong_time_text = (TextView)view.findViewById(R.id.peisong_time_text);
            name_phone = (TextView)view.findViewById(R.id.name_phone);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates against the parent to get layout params but does not attach, because
        // RecyclerView attaches rows itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ff_item_distribution, viewGroup, false);
        return new ViewHolder(view,mListener,mLongClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        // The title is compared with each fixed label in turn, with no else between them. A title
        // that matches none leaves the buttons and sections as they were inflated or last bound.
        final ViewHolder viewHolder = (ViewHolder)baseHolder;
        final Deliver deliver = datas.get(position);
        viewHolder.send_state.setText(channel.getTitle());
        // 待接单 shows the tip counter, with btn1 raising the tip and btn2 asking to cancel.
        if(channel.getTitle().equals("待接单")){
            viewHolder.btn1.setText("增加小费");
            viewHolder.btn2.setText("取消订单");
            viewHolder.error_layout.setVisibility(View.GONE);
            viewHolder.pendMinute.setText("已等待"+deliver.getPendMinute()+"分钟");
            viewHolder.peisong_time_text.setText("等待时长");
            viewHolder.phone_layout.setVisibility(View.GONE);
        }
        // 待取货 hides the tip controls, and btn1 dials the rider.
        if(channel.getTitle().equals("待取货")){
            viewHolder.btn1.setText("联系骑士");
            viewHolder.btn2.setText("取消订单");
            viewHolder.jia.setVisibility(View.GONE);
            viewHolder.jian.setVisibility(View.GONE);
            viewHolder.jia_money.setVisibility(View.GONE);
            viewHolder.error_layout.setVisibility(View.GONE);
            viewHolder.pendMinute.setText("已等待"+deliver.getPendMinute()+"分钟");
            viewHolder.peisong_time_text.setText("等待时长");
            viewHolder.phone_layout.setVisibility(View.GONE);
        }
        // 配送中 keeps only btn2, which contacts the rider, and pendMinute counts delivery time
        // instead of waiting time.
        if(channel.getTitle().equals("配送中")){
            viewHolder.jia.setVisibility(View.GONE);
            viewHolder.jian.setVisibility(View.GONE);
            viewHolder.jia_money.setVisibility(View.GONE);
            viewHolder.btn1.setVisibility(View.GONE);
            viewHolder.send_time_layout.setVisibility(View.GONE);
            viewHolder.tips_layout.setVisibility(View.GONE);
            viewHolder.error_layout.setVisibility(View.GONE);
            viewHolder.btn2.setText("联系骑士");
            viewHolder.pendMinute.setText("已经配送"+deliver.getPendMinute()+"分钟");
            viewHolder.peisong_time_text.setText("配送时长");
            viewHolder.phone_layout.setVisibility(View.GONE);
        }
        // 订单异常 uses the waiting layout but leaves error_layout at whatever visibility it already
        // has.
        if(channel.getTitle().equals("订单异常")){
            viewHolder.btn1.setText("增加小费");
            viewHolder.btn2.setText("取消订单");
            viewHolder.pendMinute.setText("已等待"+deliver.getPendMinute()+"分钟");
            viewHolder.peisong_time_text.setText("等待时长");
            viewHolder.phone_layout.setVisibility(View.GONE);
        }
        // 已取消 turns btn2 into "重新发单", which leads to orderHandle with opt "send".
        if(channel.getTitle().equals("已取消")){
            viewHolder.jia.setVisibility(View.GONE);
            viewHolder.jian.setVisibility(View.GONE);
            viewHolder.jia_money.setVisibility(View.GONE);
            viewHolder.btn1.setVisibility(View.GONE);
            viewHolder.send_time_layout.setVisibility(View.GONE);
            viewHolder.tips_layout.setVisibility(View.GONE);
            viewHolder.error_layout.setVisibility(View.GONE);
            viewHolder.btn2.setText("重新发单");
            viewHolder.peisongfei.setVisibility(View.GONE);
            viewHolder.phone_layout.setVisibility(View.GONE);
        }
        // 已完成 hides the whole button row and shows the rider's name and phone instead.
        if(channel.getTitle().equals("已完成")){
            viewHolder.btn_layout.setVisibility(View.GONE);
            viewHolder.error_layout.setVisibility(View.GONE);
            viewHolder.tips_layout.setVisibility(View.GONE);
            viewHolder.pendMinute.setText(deliver.getPendMinute()+"分钟");
            viewHolder.peisong_time_text.setText("配送总时长");
            viewHolder.phone_layout.setVisibility(View.VISIBLE);
            viewHolder.name_phone.setText("配送员 ："+deliver.getTransporterName()+"       电话号码："+deliver.getTransporterPhone());
        }
        // The action is picked from the button's current text, so these strings must match the
        // labels set above exactly.
        viewHolder.btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(viewHolder.btn1.getText().toString().equals("增加小费")){
                    currentDeliver = deliver;
                    // Reads this row's counter again instead of trusting currentTips, which may
                    // hold another row's counter if that row's jia or jian was tapped last. With
                    // the counter at "2.0", 2.0 is sent.
                    currentTips = Double.valueOf(viewHolder.jia_money.getText().toString());
                    addMoney();
                }else if(viewHolder.btn1.getText().toString().equals("联系骑士")){
                    // ACTION_CALL dials at once and needs the CALL_PHONE permission; without it,
                    // startActivity throws SecurityException.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + deliver.getTransporterPhone()));
                    mContext.startActivity(intent);
                }
            }
        });
        viewHolder.btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(viewHolder.btn2.getText().toString().equals("取消订单")){
                    // Confirming only posts a cancel event, and this adapter's list is not changed
                    // here.
                    showOptDialog(deliver,"取消达达订单?");
                }else if(viewHolder.btn2.getText().toString().equals("联系骑士")){
                    // ApiConfig.isPost decides between showing the rider's name and phone in a
                    // dialog and dialing straight away.
                    if(ApiConfig.isPost){
                        showDeliverDialog(deliver);
                    }else{
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + deliver.getTransporterPhone()));
                        mContext.startActivity(intent);
                    }
                }else if(viewHolder.btn2.getText().toString().equals("重新发单")){
                    // The three-argument overload sends the confirmation to orderHandle(deliver,
                    // "send").
                    showOptDialog(deliver,"send","重新发单?");
                }
            }
        });
        // Type codes "mt", "ele" and "bd" each set a background color and a label prefix before
        // the day serial. Any other type leaves both as the recycled row had them.
        if("mt".equals(deliver.getType())){
            viewHolder.food_main_layout.setBackgroundColor(mContext.getResources().getColor(R.color.meituan));
            viewHolder.type_orderid.setText("美团外卖  #"+deliver.getDaySn());
        }else if("ele".equals(deliver.getType())){
            viewHolder.food_main_layout.setBackgroundColor(mContext.getResources().getColor(R.color.elm));
            viewHolder.type_orderid.setText("饿了么  #"+deliver.getDaySn());
        }else if("bd".equals(deliver.getType())){
            viewHolder.food_main_layout.setBackgroundColor(mContext.getResources().getColor(R.color.baidu));
            viewHolder.type_orderid.setText("百度外卖  #"+deliver.getDaySn());
        }
        // The counter restarts at "0" on every bind, including the rebind after a tip succeeds.
        viewHolder.jia_money.setText("0");
        viewHolder.consigness.setText(deliver.getConsigness());
        viewHolder.phone.setText(deliver.getPhone());
        // Shows getCurrentTip as the amount paid; a successful addMoney adds the sent tip to this
        // value.
        viewHolder.totalPrice.setText("已支付"+deliver.getCurrentTip()+"元");
        // Date(long) treats getCreateAt as milliseconds since the epoch.
        viewHolder.createAt.setText(DateUtils.getStringDate3(new Date(deliver.getCreateAt())));
        viewHolder.deliverPoi.setText(deliver.getDeliverPoi()+"["+deliver.getDist()+"km]");
        viewHolder.statusMsg.setText(deliver.getStatusMsg());
        viewHolder.jia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The counter moves in whole steps from "0". After one tap the text reads "1.0",
                // which Double.valueOf parses back as 1.0.
                Double count = Double.valueOf(viewHolder.jia_money.getText().toString());
                currentTips = count + 1;
                viewHolder.jia_money.setText(""+currentTips);
            }
        });
        viewHolder.jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Double count = Double.valueOf(viewHolder.jia_money.getText().toString());
                // A tap at "0" keeps the counter at zero, so it never goes negative; at "3.0" a
                // tap drops it to 2.0.
                if (count == 0.00){
                    currentTips = 0;
                    viewHolder.jia_money.setText("0");
                }else{
                    currentTips = count - 1;
                    viewHolder.jia_money.setText(""+currentTips);
                }
            }
        });
        viewHolder.peisongfei.setText("配送费："+deliver.getDeliverFee()+"元");
    }

    @Override
    public int getItemCount() {
        // Null data counts as empty, so the adapter can be attached before setDatas is called.
        return datas == null ? 0 : datas.size();
    }

    public List<Deliver> getDatas() {
        return datas;
    }

    public void setDatas(List<Deliver> datas) {
        this.datas = datas;
    }

    /**
     * Sends currentTips as the extra tip for currentDeliver's id, along with the logged-in user's
     * id read from preferences.
     */
    private void addMoney(){
        UserParam param = new UserParam();
        param.setId(currentDeliver.getId());
        param.setTips(""+currentTips);
        param.setUserId(""+(new FFUserPrefUtils(mContext).getUser().getId()));
        new UserApi(mContext).addTips(param, new VolleyListener() {
            @Override
            public void onStart(String tag) {
                showDialog(mContext,"正在提交",true);
            }

            @Override
            public void onSuccess(String response, String tag) {
                // The progress dialog is dismissed first, so it closes on both the success and the
                // error result.
                dismissDialog();
                if(JSONHelper.isSuccess(response)){
                    // Adds the sent amount to the stored tip as text: a stored "5" plus 2.0
                    // becomes "7.0", and the rebind then shows it in totalPrice.
                    Double tips = Double.valueOf(currentDeliver.getCurrentTip());
                    currentDeliver.setCurrentTip(""+(tips+currentTips));
                    Toast.makeText(mContext, "增加小费成功", Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();
                }else{
                    Toast.makeText(mContext, ""+JSONHelper.getResultMsg(response), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFaile(VolleyError volleyError, String tag) {
                dismissDialog();
                // ResultCode turns the network error into a toast, and the order is left
                // unchanged.
                ResultCode.toastVolleyError(mContext,volleyError);
            }
        });
    }


    /**
     * Keys the request by getOrderId, not getId as addMoney does. Only the "send" opt changes the
     * list on success; any other successful opt shows nothing here.
     */
    private void orderHandle(final Deliver deliver,final String opt){
        // A call made while a request is in flight is dropped, not queued.
        if(!orderHandle){
            UserParam param = new UserParam();
            param.setOpt(opt);
            param.setOrderId(deliver.getOrderId());
            param.setUserId(""+(new FFUserPrefUtils(mContext).getUser().getId()));
            new UserApi(mContext).orderHandle(param, new VolleyListener() {
                @Override
                public void onStart(String tag) {
                    orderHandle = true;
                    showDialog(mContext, "正在提交", true);
                }

                @Override
                public void onSuccess(String response, String tag) {
                    dismissDialog();
                    orderHandle = false;
                    if (JSONHelper.isSuccess(response)) {
                        if(opt.equals("send")){

                            // Removes the Deliver from the shared list; notifyListChanged then
                            // reports emptiness before refreshing.
                            datas.remove(deliver);
                            notifyListChanged();
                            Toast.makeText(mContext, "发单完成", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, "" + JSONHelper.getResultMsg(response), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFaile(VolleyError volleyError, String tag) {
                    dismissDialog();
                    orderHandle = false;
                    ResultCode.toastVolleyError(mContext, volleyError);
                }
            });
        }
    }


    private void notifyListChanged(){
        // The only caller is orderHandle, right after a removal, so listEmptyEvent fires when the
        // last row has just gone and the host is a DistributionFragment.
        if(datas.size()==0 && baseFragment instanceof DistributionFragment){
            DistributionFragment f = (DistributionFragment)baseFragment;
            f.listEmptyEvent();
        }
        notifyDataSetChanged();
    }


    private void  showDeliverDialog(Deliver deliver){
        // Shows the rider's name and phone. Submit only closes the dialog, and no cancel listener
        // is set.
        final DeleteDialog dialog = DeleteDialog.create(mContext, false);
        dialog.setTitle("骑手联系方式");
        dialog.setContent("骑手名字："+deliver.getTransporterName()+"\n骑手电话："+deliver.getTransporterPhone());
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setSubmitListener(new DeleteDialog.SubmitClickListener() {
            @Override
            public void submitClick() {
                dialog.dismiss();
            }
        });
    }

    /**
     * On submit, publishes a map holding event "peisong_handle", the current channel, opt "canel"
     * and the order on the "EVENTBUS_COMMON" bus with main-thread enforcement, so that bus's
     * subscriber can act on it.
     */
    private void  showOptDialog(final Deliver deliver,String content){
        final DeleteDialog dialog = DeleteDialog.create(mContext, true);
        dialog.setTitle("提示");
        dialog.setContent(content);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setSubmitListener(new DeleteDialog.SubmitClickListener() {
            @Override
            public void submitClick() {
                dialog.dismiss();
                HashMap<String, Object> hashMap = new HashMap<>();

                hashMap.put("event", "peisong_handle");
                hashMap.put("channel", channel);
                hashMap.put("opt", "canel");//取消
                hashMap.put("deliver", deliver);
                EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(hashMap);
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
     * Builds the same dialog as the two-argument overload, but submit calls orderHandle directly
     * with the given opt.
     */
    private void  showOptDialog(final Deliver deliver,final String opt,String content){
        final DeleteDialog dialog = DeleteDialog.create(mContext, true);
        dialog.setTitle("提示");
        dialog.setContent(content);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setSubmitListener(new DeleteDialog.SubmitClickListener() {
            @Override
            public void submitClick() {
                dialog.dismiss();
                orderHandle(deliver,opt);
            }
        });
        dialog.setCancelListener(new DeleteDialog.CancelClickListener() {
            @Override
            public void cancelClick() {
                dialog.dismiss();
            }
        });
    }


}
