/*
 * Shows and edits three settings for each of the "mt", "ele" and "bd" entries in SettingManager's
 * status map: order-accept mode, delivery type and open status. initData fills three option lists
 * and writes each stored ShopStatus into its row labels. A row tap records a platform index and a
 * setting index, then opens one shared picker loaded with the matching list, and the picker
 * callback writes the chosen text into that row's label. Until saving, pending choices live only
 * in those labels, so saveSetting parses the label texts back into codes and sends them with
 * UserApi.shopOrderConf; the label strings in initData, the option lists and saveSetting must stay
 * identical.
 */
package com.pririto.activity;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.squareup.otto.ThreadEnforcer;
import com.pririto.R;
import com.pririto.api.ApiConfig;
import com.pririto.api.ResultCode;
import com.pririto.api.UserApi;
import com.pririto.api.param.UserParam;
import com.pririto.event.EventBus;
import com.pririto.http.VolleyListener;
import com.pririto.manager.SettingManager;
import com.pririto.model.DeliverWifi;
import com.pririto.model.FFUser;
import com.pririto.model.ShopStatus;
import com.pririto.uc.addresspick.OptionsPickerView;
import com.pririto.uc.addresspick.ProvinceBean;
import com.pririto.uc.addresspick.WheelView;
import com.pririto.utils.util.FFUserPrefUtils;
import com.pririto.utils.util.JSONHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements VolleyListener because saveSetting passes this activity as the listener, so the save
 * request reports back through onStart, onSuccess and onFaile.
 */
public class MFAutoSendSettingActivity extends GzBaseTooolBarActivity
        implements View.OnClickListener, VolleyListener {
    /**
     * Null until initView runs; then used as the context for preferences, toasts and the API call.
     */
    private Activity mActivity;

    /**
     * Tappable rows, three per platform: the ele/mt/bd prefix picks the platform and the suffix
     * picks the setting the picker will edit.
     */
    private RelativeLayout ele_orderAuto;
    private RelativeLayout mt_orderAuto;
    private RelativeLayout bd_orderAuto;
    private RelativeLayout ele_deliverType;
    private RelativeLayout mt_deliverType;
    private RelativeLayout bd_deliverType;
    private RelativeLayout ele_isOpen;
    private RelativeLayout mt_isOpen;
    private RelativeLayout bd_isOpen;
    /**
     * The current choice for each row; saveSetting reads these texts back into numeric codes.
     */
    private TextView ele_orderAuto_text;
    private TextView mt_orderAuto_text;
    private TextView bd_orderAuto_text;
    private TextView ele_deliverType_text;
    private TextView mt_deliverType_text;
    private TextView bd_deliverType_text;
    private TextView ele_isOpen_text;
    private TextView mt_isOpen_text;
    private TextView bd_isOpen_text;
    /**
     * Header labels, given text only when the matching key exists in the status map.
     */
    private TextView ele_setting_text;
    private TextView mt_setting_text;
    private TextView bd_setting_text;
    /**
     * onClick sets 0 for ele, 1 for mt and 2 for bd.
     */
    private int type;   //点击的是哪个平台
    /**
     * onClick sets 0 for accept mode (provinceBeanList), 1 for delivery type (provinceBeanList2)
     * and 2 for open status (provinceBeanList3).
     */
    private int auto;   //是要选择哪个属性
    private FFUser user;
    /**
     * Created in initData; saveSetting reads the user id from it.
     */
    private FFUserPrefUtils userPrefUtils;
    /**
     * Set true by any picker selection and cleared just before saving; while true, both back paths
     * show a toast instead of finishing.
     */
    private boolean ischange = false;

    /**
     * One picker serves all nine rows; onClick swaps its list with setPicker before each show.
     */
    private OptionsPickerView pvOptions;//条件选择器
    /**
     * Accept-mode options. The picker's index points into this list and does not equal the code:
     * index 1 holds code 2.
     */
    ArrayList<ProvinceBean> provinceBeanList = new ArrayList<>();
    ArrayList<ProvinceBean> provinceBeanList2 = new ArrayList<>();
    ArrayList<ProvinceBean> provinceBeanList3 = new ArrayList<>();
    /**
     * True from onStart until onSuccess or onFaile; saveSetting does nothing while it is true, so
     * repeated save taps during a request send nothing more.
     */
    private boolean dataLoading = false;

    @Override
    public int getContentView() {
        // Only the SUPERAIDE package gets the _cut layout; ALL and every other package name get
        // the full layout.
        if(ApiConfig.app_packageName.equals(ApiConfig.ALL)){
            return R.layout.mf_activity_autosend_setting;
        }else{
            if(ApiConfig.app_packageName.equals(ApiConfig.SUPERAIDE)){
                return R.layout.mf_activity_autosend_setting_cut;
            }else{
                return R.layout.mf_activity_autosend_setting;
            }

        }
    }

    @Override
    public void setTitleBarView() {
        setCustomActionBar();
        title.setText("自动发单设置");
        main_back.setVisibility(View.VISIBLE);
        // The back button and the save area both route to onClick through this activity.
        main_back.setOnClickListener(this);
        right_layout.setVisibility(View.VISIBLE);
        right_layout.setOnClickListener(this);
        right_text.setText("保存");
        right_text.setTextColor(getResources().getColor(R.color.cf02020));


    }

    @Override
    public void initView() {
        // initData builds FFUserPrefUtils from mActivity, so this assignment must happen before
        // initData runs.
        mActivity = this;

        //组件初始化
        ele_orderAuto = findViewById(R.id.ele_orderAuto);
        ele_orderAuto.setOnClickListener(this);
        mt_orderAuto = findViewById(R.id.mt_orderAuto);
        mt_orderAuto.setOnClickListener(this);
        bd_orderAuto = findViewById(R.id.bd_orderAuto);
        bd_orderAuto.setOnClickListener(this);

        ele_deliverType = findViewById(R.id.ele_deliverType);
        ele_deliverType.setOnClickListener(this);
        mt_deliverType = findViewById(R.id.mt_deliverType);
        mt_deliverType.setOnClickListener(this);
        bd_deliverType = findViewById(R.id.bd_deliverType);
        bd_deliverType.setOnClickListener(this);

        ele_isOpen = findViewById(R.id.ele_isOpen);
        ele_isOpen.setOnClickListener(this);
        mt_isOpen = findViewById(R.id.mt_isOpen);
        mt_isOpen.setOnClickListener(this);
        bd_isOpen = findViewById(R.id.bd_isOpen);
        bd_isOpen.setOnClickListener(this);

        ele_orderAuto_text = findViewById(R.id.ele_orderAuto_text);
        mt_orderAuto_text = findViewById(R.id.mt_orderAuto_text);
        bd_orderAuto_text = findViewById(R.id.bd_orderAuto_text);

        ele_deliverType_text = findViewById(R.id.ele_deliverType_text);
        mt_deliverType_text = findViewById(R.id.mt_deliverType_text);
        bd_deliverType_text = findViewById(R.id.bd_deliverType_text);

        ele_isOpen_text = findViewById(R.id.ele_isOpen_text);
        mt_isOpen_text = findViewById(R.id.mt_isOpen_text);
        bd_isOpen_text = findViewById(R.id.bd_isOpen_text);

        ele_setting_text = findViewById(R.id.ele_setting_text);
        mt_setting_text = findViewById(R.id.mt_setting_text);
        bd_setting_text = findViewById(R.id.bd_setting_text);
    }

    @Override
    public void initData() {
        // Only the size of this list is used, to decide whether the code-3 accept option is
        // offered.
        ArrayList<DeliverWifi> list = SettingManager.getInstance().getDeliverWifis();

        //自动接单
        ProvinceBean provinceBean = new ProvinceBean(0, "手动接单", "", "");
        provinceBeanList.add(provinceBean);
        provinceBean = new ProvinceBean(2, "自动接单", "", "");
        provinceBeanList.add(provinceBean);
        provinceBean = new ProvinceBean(3, "云接单-飞鹅", "", "");
        // The code-3 option is appended only when at least one DeliverWifi exists and the package
        // is ALL; otherwise the picker offers two accept options.
        if(list.size()>0){
            if(ApiConfig.app_packageName.equals(ApiConfig.ALL)){
                provinceBeanList.add(provinceBean);
            }
        }

        //发单方式
        provinceBean = new ProvinceBean(0, "平台专送", "", "");
        provinceBeanList2.add(provinceBean);
        provinceBean = new ProvinceBean(1, "达达自动发单", "", "");
        provinceBeanList2.add(provinceBean);
        provinceBean = new ProvinceBean(2, "达达手动发单", "", "");
        provinceBeanList2.add(provinceBean);

        //营业状态
        provinceBean = new ProvinceBean(0, "休息中", "", "");
        provinceBeanList3.add(provinceBean);
        provinceBean = new ProvinceBean(1, "营业中", "", "");
        provinceBeanList3.add(provinceBean);

        // The picker is built once; each row tap supplies its list later.
        initOptionPicker();
        userPrefUtils = new FFUserPrefUtils(mActivity);



        //获取value值
        ArrayList<ShopStatus> list2 = SettingManager.getInstance().getShopStatuses();
        // With no stored statuses every label keeps its layout text, and saveSetting then sends an
        // empty JSON array.
        if(list2!=null && list2.size()>0){
            // Each key present in the map fills its own three labels; a missing key leaves that
            // platform's rows and header untouched.
            HashMap<String, ShopStatus> hashMap = SettingManager.getInstance().getStatusHashMap();
            ShopStatus shopStatus;
            if(hashMap.containsKey("mt")){
                mt_setting_text.setText("美团外卖平台设置");
                shopStatus = hashMap.get("mt");
                // getOrderAuto 2 and 3 get their own labels; any other value, including 0 and 1,
                // shows the manual label. All three branches set the same color.
                if(shopStatus.getOrderAuto() == 2){
                    mt_orderAuto_text.setText("自动接单");
                    mt_orderAuto_text.setTextColor(getResources().getColor(R.color.c1));
                }else if(shopStatus.getOrderAuto() == 3){
                    mt_orderAuto_text.setText("云接单-飞鹅");
                    mt_orderAuto_text.setTextColor(getResources().getColor(R.color.c1));
                }else{
                    mt_orderAuto_text.setText("手动接单");
                    mt_orderAuto_text.setTextColor(getResources().getColor(R.color.c1));
                }
                // A deliverType outside 0..2 leaves the layout text in place; saveSetting then
                // matches none of the three labels and keeps the object's existing value.
                if(shopStatus.getDeliverType() == 0){
                    mt_deliverType_text.setText("平台专送");
                }else if(shopStatus.getDeliverType() == 1){
                    mt_deliverType_text.setText("达达自动发单");
                }else if(shopStatus.getDeliverType() == 2){
                    mt_deliverType_text.setText("达达手动发单");
                }
                if(shopStatus.isOpen()){
                    mt_isOpen_text.setText("营业中");
                }else{
                    mt_isOpen_text.setText("休息中");
                }
            }
            // Same mapping as the mt block, applied to the ele entry.
            if(hashMap.containsKey("ele")){
                ele_setting_text.setText("饿了么平台设置");
                shopStatus = hashMap.get("ele");
                if(shopStatus.getOrderAuto() == 2){
                    ele_orderAuto_text.setText("自动接单");
                    ele_orderAuto_text.setTextColor(getResources().getColor(R.color.c1));
                }else if(shopStatus.getOrderAuto() == 3){
                    ele_orderAuto_text.setText("云接单-飞鹅");
                    ele_orderAuto_text.setTextColor(getResources().getColor(R.color.c1));
                }else{
                    ele_orderAuto_text.setText("手动接单");
                    ele_orderAuto_text.setTextColor(getResources().getColor(R.color.c1));
                }
                if(shopStatus.getDeliverType() == 0){
                    ele_deliverType_text.setText("平台专送");
                }else if(shopStatus.getDeliverType() == 1){
                    ele_deliverType_text.setText("达达自动发单");
                }else if(shopStatus.getDeliverType() == 2){
                    ele_deliverType_text.setText("达达手动发单");
                }
                if(shopStatus.isOpen()){
                    ele_isOpen_text.setText("营业中");
                }else{
                    ele_isOpen_text.setText("休息中");
                }
            }
            // Same mapping again for the bd entry.
            if(hashMap.containsKey("bd")){
                bd_setting_text.setText("百度外卖平台设置");
                shopStatus = hashMap.get("bd");

                if(shopStatus.getOrderAuto() == 2){
                    bd_orderAuto_text.setText("自动接单");
                    bd_orderAuto_text.setTextColor(getResources().getColor(R.color.c1));
                }else if(shopStatus.getOrderAuto() == 3){
                    bd_orderAuto_text.setText("云接单-飞鹅");
                    bd_orderAuto_text.setTextColor(getResources().getColor(R.color.c1));
                }else{
                    bd_orderAuto_text.setText("手动接单");
                    bd_orderAuto_text.setTextColor(getResources().getColor(R.color.c1));
                }
                if(shopStatus.getDeliverType() == 0){
                    bd_deliverType_text.setText("平台专送");
                }else if(shopStatus.getDeliverType() == 1){
                    bd_deliverType_text.setText("达达自动发单");
                }else if(shopStatus.getDeliverType() == 2){
                    bd_deliverType_text.setText("达达手动发单");
                }
                if(shopStatus.isOpen()){
                    bd_isOpen_text.setText("营业中");
                }else{
                    bd_isOpen_text.setText("休息中");
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_back:
                // Leaving through the title bar is refused while ischange is true; the toast asks
                // the user to save first.
                if(ischange){
                    Toast.makeText(this,"状态已更改,请保存",Toast.LENGTH_SHORT).show();
                    break;
                }
                finish();
                break;
            case R.id.right_layout:
                // Cleared before saveSetting, so ischange is false even if the request later fails
                // or the dataLoading guard skips it, and back then leaves without a warning.
                ischange = false;
                saveSetting();
                break;
            case R.id.ele_orderAuto:
                // Each row sets type and auto before showing the picker, and the callback reads
                // both. For example, mt_deliverType sets 1 and 1, so the callback writes
                // mt_deliverType_text from provinceBeanList2.
                type =0;
                auto =0;
                pvOptions.setPicker(provinceBeanList, null, null);
                pvOptions.show();
                break;
            case R.id.ele_deliverType:
                type =0;
                auto =1;
                pvOptions.setPicker(provinceBeanList2, null, null);
                pvOptions.show();
                break;
            case R.id.ele_isOpen:
                type =0;
                auto =2;
                pvOptions.setPicker(provinceBeanList3, null, null);
                pvOptions.show();
                break;
            case R.id.mt_orderAuto:
                type =1;
                auto =0;
                pvOptions.setPicker(provinceBeanList, null, null);
                pvOptions.show();
                break;
            case R.id.mt_deliverType:
                type =1;
                auto =1;
                pvOptions.setPicker(provinceBeanList2, null, null);
                pvOptions.show();
                break;
            case R.id.mt_isOpen:
                type =1;
                auto =2;
                pvOptions.setPicker(provinceBeanList3, null, null);
                pvOptions.show();
                break;
            case R.id.bd_orderAuto:
                type =2;
                auto =0;
                pvOptions.setPicker(provinceBeanList, null, null);
                pvOptions.show();
                break;
            case R.id.bd_deliverType:
                type =2;
                auto =1;
                pvOptions.setPicker(provinceBeanList2, null, null);
                pvOptions.show();
                break;
            case R.id.bd_isOpen:
                type =2;
                auto =2;
                pvOptions.setPicker(provinceBeanList3, null, null);
                pvOptions.show();
                break;
            default:
                break;
        }
    }

    /**
     * 设置开始
     *
     * @param tag
     */
    @Override
    public void onStart(String tag) {
        // The loading flag is raised here, when the request reports its start, rather than in
        // saveSetting.
        dataLoading = true;
        showDialog("正在保存", true);


    }

    /**
     * 设置结束
     *
     * @param result
     * @param tag
     */
    @Override
    public void onSuccess(String result, String tag) {
        dismissDialog();
        dataLoading = false;
        // On success, a map whose "event" key is "auto_setting_change" is posted on the common bus
        // with main-thread enforcement so subscribers can react, and the screen closes. On failure
        // the screen stays open with its labels unchanged.
        if (JSONHelper.isSuccess(result)) {
            //发送修改状态的消息
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("event", "auto_setting_change");
            EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(map);


            Toast.makeText(mActivity, "保存成功", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(mActivity, "" + JSONHelper.getResultMsg(result), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 请求失败
     *
     * @param error
     * @param tag
     */
    @Override
    public void onFaile(VolleyError error, String tag) {
        // Clearing the flag lets the user tap save again after a network error.
        dismissDialog();
        dataLoading = false;
        ResultCode.toastVolleyError(mActivity, error);
    }

    private void initOptionPicker() {
        // options1 is an index into whichever list onClick last passed to setPicker; options2 and
        // options3 go unused because the other levels were given null.
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                ischange = true;
                // Nine separate checks on the pair (type, auto). For values set by onClick,
                // exactly one matches, and its list is the one just shown, so options1 is in
                // range.
                if(type==0 && auto==0){
                    ele_orderAuto_text.setText(provinceBeanList.get(options1).getPickerViewText());
                }
                if(type==1 && auto==0){
                    mt_orderAuto_text.setText(provinceBeanList.get(options1).getPickerViewText());
                }
                if(type==2 && auto==0){
                    bd_orderAuto_text.setText(provinceBeanList.get(options1).getPickerViewText());
                }

                if(type==0 && auto==1){
                    ele_deliverType_text.setText(provinceBeanList2.get(options1).getPickerViewText());
                }
                if(type==1 && auto==1){
                    mt_deliverType_text.setText(provinceBeanList2.get(options1).getPickerViewText());
                }
                if(type==2 && auto==1){
                    bd_deliverType_text.setText(provinceBeanList2.get(options1).getPickerViewText());
                }

                if(type==0 && auto==2){
                    ele_isOpen_text.setText(provinceBeanList3.get(options1).getPickerViewText());
                }
                if(type==1 && auto==2){
                    mt_isOpen_text.setText(provinceBeanList3.get(options1).getPickerViewText());
                }
                if(type==2 && auto==2){
                    bd_isOpen_text.setText(provinceBeanList3.get(options1).getPickerViewText());
                }
            }
        })
                .setTitleText("")
                .setDividerType(WheelView.DividerType.FILL)
                .setDividerColor(getResources().getColor(R.color.c4))
                .setTextColorCenter(getResources().getColor(R.color.c1)) //设置选中项文字颜色
                .setContentTextSize(18)
                .setSelectOptions(0, 1,2)
                .isDialog(false)
                .setOutSideCancelable(true)
                .build();
    }

    /**
     * 按键点击事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false for every key leaves default handling in
        // place for the other keys; for back, finish is called here directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same unsaved-changes rule as the title-bar back button.
            if(ischange){
                Toast.makeText(this,"状态已更改,请保存",Toast.LENGTH_SHORT).show();
            }else{
                finish();
            }
        }
        return false;
    }

    /**
     * 保存设置
     */
    private void saveSetting(){
        // The whole save is skipped while an earlier request is in flight.
        if(!dataLoading){
            UserParam param = new UserParam();
            // The user id is read from the prefs object that initData created and is sent as a
            // string.
            param.setUserId(userPrefUtils.getUser().getId()+"");
            ArrayList<ShopStatus> list = new ArrayList<>();
            // Setters below are called on the ShopStatus objects returned by getStatusHashMap, and
            // those same objects are serialized.
            ArrayList<ShopStatus> list2 = SettingManager.getInstance().getShopStatuses();
            if(list2 != null && list2.size() > 0){
                HashMap<String, ShopStatus> hashMap = SettingManager.getInstance().getStatusHashMap();
                ShopStatus shopStatus;
                if(hashMap.containsKey("mt")) {
                    shopStatus = hashMap.get("mt");
                    // Label texts are mapped back to codes, the inverse of initData: the automatic
                    // label becomes 2 and the manual label 0. A text matching none of the labels
                    // leaves the existing value.
                    if(mt_orderAuto_text.getText().toString().equals("手动接单")){
                        shopStatus.setOrderAuto(0);
                    }else if(mt_orderAuto_text.getText().toString().equals("自动接单")){
                        shopStatus.setOrderAuto(2);
                    }else if(mt_orderAuto_text.getText().toString().equals("云接单-飞鹅")){
                        shopStatus.setOrderAuto(3);
                    }

                    if(mt_deliverType_text.getText().toString().equals("平台专送")){
                        shopStatus.setDeliverType(0);
                    }else if(mt_deliverType_text.getText().toString().equals("达达自动发单")){
                        shopStatus.setDeliverType(1);
                    }else if(mt_deliverType_text.getText().toString().equals("达达手动发单")){
                        shopStatus.setDeliverType(2);
                    }

                    if(mt_isOpen_text.getText().toString().equals("休息中")){
                        shopStatus.setOpen(false);
                    }else if(mt_isOpen_text.getText().toString().equals("营业中")){
                        shopStatus.setOpen(true);
                    }
                    // For the SUPERAIDE package, deliverType is forced to 0 after parsing,
                    // overriding whatever the label held.
                    if(ApiConfig.app_packageName.equals(ApiConfig.SUPERAIDE)){
                        shopStatus.setDeliverType(0);
                    }
                    // Entries are added in the order mt, ele, bd, each only if its key exists.
                    list.add(shopStatus);
                }
                if(hashMap.containsKey("ele")) {
                    shopStatus = hashMap.get("ele");
                    if(ele_orderAuto_text.getText().toString().equals("手动接单")){
                        shopStatus.setOrderAuto(0);
                    }else if(ele_orderAuto_text.getText().toString().equals("自动接单")){
                        shopStatus.setOrderAuto(2);
                    }else if(ele_orderAuto_text.getText().toString().equals("云接单-飞鹅")){
                        shopStatus.setOrderAuto(3);
                    }

                    if(ele_deliverType_text.getText().toString().equals("平台专送")){
                        shopStatus.setDeliverType(0);
                    }else if(ele_deliverType_text.getText().toString().equals("达达自动发单")){
                        shopStatus.setDeliverType(1);
                    }else if(ele_deliverType_text.getText().toString().equals("达达手动发单")){
                        shopStatus.setDeliverType(2);
                    }

                    if(ele_isOpen_text.getText().toString().equals("休息中")){
                        shopStatus.setOpen(false);
                    }else if(ele_isOpen_text.getText().toString().equals("营业中")){
                        shopStatus.setOpen(true);
                    }
                    if(ApiConfig.app_packageName.equals(ApiConfig.SUPERAIDE)){
                        shopStatus.setDeliverType(0);
                    }
                    list.add(shopStatus);
                }
                if(hashMap.containsKey("bd")) {
                    shopStatus = hashMap.get("bd");
                    if(bd_orderAuto_text.getText().toString().equals("手动接单")){
                        shopStatus.setOrderAuto(0);
                    }else if(bd_orderAuto_text.getText().toString().equals("自动接单")){
                        shopStatus.setOrderAuto(2);
                    }else if(bd_orderAuto_text.getText().toString().equals("云接单-飞鹅")){
                        shopStatus.setOrderAuto(3);
                    }

                    if(bd_deliverType_text.getText().toString().equals("平台专送")){
                        shopStatus.setDeliverType(0);
                    }else if(bd_deliverType_text.getText().toString().equals("达达自动发单")){
                        shopStatus.setDeliverType(1);
                    }else if(bd_deliverType_text.getText().toString().equals("达达手动发单")){
                        shopStatus.setDeliverType(2);
                    }

                    if(bd_isOpen_text.getText().toString().equals("休息中")){
                        shopStatus.setOpen(false);
                    }else if(bd_isOpen_text.getText().toString().equals("营业中")){
                        shopStatus.setOpen(true);
                    }
                    if(ApiConfig.app_packageName.equals(ApiConfig.SUPERAIDE)){
                        shopStatus.setDeliverType(0);
                    }
                    list.add(shopStatus);
                }
            }
            Gson gson = new Gson();
            // The list becomes one JSON array string in the param; it is "[]" when no statuses
            // exist.
            param.setParam(gson.toJson(list));
            UserApi api = new UserApi(mActivity);
            // Passing this routes the request's start, success and failure to this activity's
            // listener methods.
            api.shopOrderConf(param, this);
        }
    }
}
