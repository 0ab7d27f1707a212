/*
 * Shows the shop owner's account screen: shop name, address, logo and expiry date, which order
 * platforms and delivery service are bound, and links to the settings screens. Status comes from a
 * userMe request whose reply arrives in onSuccess, which routes by request tag; shopAuth uses the
 * same callbacks and opens the page it gets back. The dataLoading flag, set in onStart and cleared
 * by onSuccess or onFaile, blocks a second request while one is pending. Shop info is cached in
 * SettingManager, and onResume and the updateShopInfo bus subscriber repaint the header from that
 * cache.
 */
package com.pririto.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;
import com.pririto.GuZhiApplication;
import com.pririto.R;
import com.pririto.activity.FFLoginActivity;
import com.pririto.activity.GzWebViewActivity;
import com.pririto.activity.MFAddBluetoothActivity;
import com.pririto.activity.MFAutoSendSettingActivity;
import com.pririto.activity.MFBaiduSettingActivity;
import com.pririto.activity.MFDaDaSettingActivity;
import com.pririto.activity.MFFeieSettingActivity;
import com.pririto.activity.MFPlatSettingActivity;
import com.pririto.activity.MFVoiceSettingActivity;
import com.pririto.api.ApiConfig;
import com.pririto.api.ResultCode;
import com.pririto.api.UserApi;
import com.pririto.api.param.UserParam;
import com.pririto.event.EventBus;
import com.pririto.http.VolleyListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pririto.manager.SettingManager;
import com.pririto.model.DeliverStatus;
import com.pririto.model.FFUser;
import com.pririto.model.ShopInfo;
import com.pririto.model.ShopStatus;
import com.pririto.model.result.ShopAuthData;
import com.pririto.model.result.ShopStatusListData;
import com.pririto.uc.DeleteDialog;
import com.pririto.utils.GlideUtil.GlideUtils;
import com.pririto.utils.util.ActivityManager;
import com.pririto.utils.util.DateUtils;
import com.pririto.utils.util.FFUserPrefUtils;
import com.pririto.utils.util.JSONHelper;
import com.pririto.utils.util.JsonUtil;
import com.pririto.utils.util.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 个人中心页面
 */
public class FFPersonFragment extends GzBaseFragment implements
    View.OnClickListener, VolleyListener {
	private GlideUtils glideUtils = new GlideUtils();
	private LinearLayout print_setting;
	private LinearLayout auto_send_setting;
	private LinearLayout voice_setting,plat_setting,feie_setting;
	private boolean  isload = false;
	private RelativeLayout login_out,upload_log,dada_chongzhi;//退出登录
	private RelativeLayout text_print;//测试打印
	private Activity mActivity;
	private RelativeLayout ele_auth_img;
	private  RelativeLayout mt_auth_img;
	private RelativeLayout bd_auth_img;
	private RelativeLayout dada_auth_img;
	private TextView business_name;
	private TextView address;
	private ImageView logo;
	FFUserPrefUtils userPrefUtils;
	private LinearLayout ele_auth;
	private LinearLayout mt_auth;
	private LinearLayout bd_auth;
	private LinearLayout dada_bind;
	private TextView about_super,expireAt;
	/**
	 * Last shop list received from userMe, which is also handed to SettingManager.
	 */
	private ArrayList<ShopStatus> shopStatuses;
	FFUser user;
	/**
	 * True from onStart until onSuccess or onFaile; getShopStatus and shopAuth send nothing while
	 * it is set, so a click during a pending fetch is dropped.
	 */
	private boolean dataLoading = false;
	/**
	 * Lets only the first of setUserVisibleHint or initData trigger the initial fetch; later
	 * visibility changes never refetch through this flag.
	 */
	private boolean isFirstLoad =true;
	/**
	 * Set before leaving for a binding or authorisation screen, so that onResume refetches the
	 * status once on return and the bound badges can update.
	 */
	private boolean isGoToAuth = false;
	public  static FFPersonFragment newInstance() {
		return new FFPersonFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view =null;
		// The SUPERAIDE build gets the cut layout and all others the full one; initView looks up
		// the same ids in either, so each layout must hold every one of them, or
		// setOnClickListener throws on a null view.
		if (ApiConfig.app_packageName.equals(ApiConfig.ALL)){
			view = inflater.inflate(R.layout.ff_fragment_person, container, false);
		}else if (ApiConfig.app_packageName.equals(ApiConfig.SUPERAIDE)){
			view = inflater.inflate(R.layout.ff_fragment_person_cut, container, false);
		}else {
			view =	inflater.inflate(R.layout.ff_fragment_person, container, false);
		}
		return view;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		// Registered here, before any view exists, and unregistered in onDestroy, so
		// updateShopInfo can run before initView has set the views; its catch block absorbs any
		// resulting exception.
		EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).register(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		initData();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Can run before onViewCreated. getShopStatus reads userPrefUtils, which only initData
		// sets, so until then the first fetch is left to initData.
		if (isVisibleToUser && userPrefUtils != null){
			if (isFirstLoad){
				// Cleared first so that initData, which checks the same flag, does not fetch a
				// second time.
				isFirstLoad =false;
				getShopStatus();
			}
		}
	}
	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * Binds every view and makes this fragment the click listener; the four *_auth_img views are
	 * the bound badges, and onClick reads their visibility as the bound state.
	 */
	private void initView(View view) {
		text_print =  (RelativeLayout)view.findViewById(R.id.text_print);
		text_print.setOnClickListener(this);
		login_out =  (RelativeLayout)view.findViewById(R.id.login_out);
		login_out.setOnClickListener(this);
		ele_auth_img =  (RelativeLayout)view.findViewById(R.id.ele_auth_img);
		mt_auth_img =  (RelativeLayout)view.findViewById(R.id.mt_auth_img);
		bd_auth_img = (RelativeLayout)view.findViewById(R.id.bd_auth_img);
		dada_auth_img = (RelativeLayout)view.findViewById(R.id.dada_auth_img);
		business_name = (TextView) view.findViewById(R.id.business_name);
		address = (TextView)view.findViewById(R.id.address);
		logo = (ImageView) view.findViewById(R.id.logo);
		print_setting = (LinearLayout)view.findViewById(R.id.print_setting);
		print_setting.setOnClickListener(this);
		auto_send_setting= (LinearLayout)view.findViewById(R.id.auto_send_setting);
		auto_send_setting.setOnClickListener(this);
		voice_setting= (LinearLayout)view.findViewById(R.id.voice_setting);
		voice_setting.setOnClickListener(this);
		plat_setting= (LinearLayout)view.findViewById(R.id.plat_setting);
		plat_setting.setOnClickListener(this);
		feie_setting= (LinearLayout)view.findViewById(R.id.feie_setting);
		feie_setting.setOnClickListener(this);
		ele_auth= (LinearLayout)view.findViewById(R.id.ele_auth);
		ele_auth.setOnClickListener(this);
		mt_auth= (LinearLayout)view.findViewById(R.id.mt_auth);
		mt_auth.setOnClickListener(this);
		bd_auth= (LinearLayout)view.findViewById(R.id.bd_auth);
		bd_auth.setOnClickListener(this);
		dada_bind = (LinearLayout)view.findViewById(R.id.dada_bind);
		dada_bind.setOnClickListener(this);
		upload_log = (RelativeLayout)view.findViewById(R.id.upload_log);
		upload_log.setOnClickListener(this);
		dada_chongzhi  = (RelativeLayout)view.findViewById(R.id.dada_chongzhi);
		dada_chongzhi.setOnClickListener(this);
		about_super = (TextView)view.findViewById(R.id.about_super);
		expireAt = (TextView)view.findViewById(R.id.expireAt);

	}

	private void initData() {


		// Sets userPrefUtils, which getShopStatus and shopAuth read and which setUserVisibleHint
		// checks to know the view is ready.
		userPrefUtils = new FFUserPrefUtils(getActivity());
		user = userPrefUtils.getUser();
        if (isFirstLoad){
            isFirstLoad =false;
            getShopStatus();
        }
		about_super.setText("关于超助 version"+ GuZhiApplication.getInstance().getVersion());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).unregister(this);
	}

	@Override
	public void onClick(View v) {
        Intent intent;
		// Each platform item reads its badge first: a visible badge means the platform is bound,
		// and only a toast is shown. ele and mt go through shopAuth, which fetches a web
		// authorisation page; bd and the delivery service open their own setting screens instead.
		switch (v.getId()) {
			case R.id.ele_auth:
				if (ele_auth_img.getVisibility()==View.VISIBLE){
					Toast.makeText(getActivity(), "饿了么平台已绑定", Toast.LENGTH_SHORT).show();
				}else {
					shopAuth("ele");
				}

				break;
			case R.id.mt_auth:
				if (mt_auth_img.getVisibility()==View.VISIBLE){
					Toast.makeText(getActivity(), "美团外卖平台已绑定", Toast.LENGTH_SHORT).show();
				}else {
					shopAuth("mt");
				}

				break;
			case R.id.bd_auth:
                {
                    if (bd_auth_img.getVisibility()==View.VISIBLE){
                        Toast.makeText(getActivity(), "百度外卖平台已绑定", Toast.LENGTH_SHORT).show();
                    }else {
                        // Set so that onResume refetches the status after the setting screen
                        // closes.
                        isGoToAuth =true;
                        Intent baiduIntent = new Intent(getActivity(), MFBaiduSettingActivity.class);
                        startActivity(baiduIntent);
                    }
                }

				break;
            case R.id.dada_bind:
                if (dada_auth_img.getVisibility()==View.VISIBLE){
                    Toast.makeText(getActivity(), "达达平台已绑定", Toast.LENGTH_SHORT).show();
                }else {
                    isGoToAuth =true;
                    Intent dadaIntent = new Intent(getActivity(), MFDaDaSettingActivity.class);
                    startActivity(dadaIntent);
                }
				break;
			case R.id.print_setting:
					intent = new Intent(getActivity(), MFAddBluetoothActivity.class);
					startActivity(intent);
				break;
			case R.id.auto_send_setting:
                intent = new Intent(getActivity(), MFPlatSettingActivity.class);
                startActivity(intent);
				break;
			case R.id.plat_setting:
                intent = new Intent(getActivity(), MFAutoSendSettingActivity.class);
                startActivity(intent);
				break;
			case R.id.voice_setting:
				intent = new Intent(getActivity(), MFVoiceSettingActivity.class);
				startActivity(intent);
				break;
			case R.id.feie_setting:
			     intent = new Intent(getActivity(), MFFeieSettingActivity.class);
				startActivity(intent);
				break;
			case R.id.dada_chongzhi:
			    // Opens a fixed recharge page in the in-app web view, with the bar title passed as
			    // actbarTitle.
			    Intent i = new Intent(getActivity(), GzWebViewActivity.class);
			    i.putExtra("url","http://newopen.imdada.cn/mobile/index");
			    i.putExtra("actbarTitle","达达充值");
                getActivity().startActivity(i);
                break;
			case R.id.text_print:
				// Runs only when a device is connected. The map is posted on the same common bus
				// this fragment listens on, and updateShopInfo here ignores it because its event
				// key differs.
				if (GuZhiApplication.getInstance().getDevice()!=null) {
					 HashMap<String, Object> hashMap = new HashMap<>();
					 hashMap.put("event", "text_print");
					 EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(hashMap);
				}else {
					Toast.makeText(getActivity(), "打印机未连接", Toast.LENGTH_SHORT).show();
				}


				break;
			case R.id.upload_log:
				showUploadLogDialog();

				break;
			case R.id.login_out://退出登录
				showLoginOutDialog();

			break;
			default:
			break;
		}
	}

    /**
     * 获取门店授权和配送渠道信息
     */
    private void getShopStatus(){
		// Sends the saved user's id as a string; the reply comes to onSuccess under the me tag.
		// Needs initData to have run, because userPrefUtils is null before then.
		if (!dataLoading){
			UserParam param = new UserParam();
			param.setUserId(""+userPrefUtils.getUser().getId());
			new UserApi(mActivity).userMe(param,this);
		}

    }
	/**
	 * 门店授权
	 */
	private void shopAuth(String type){
		// type is the platform key, ele or mt, as onClick passes it. The progress dialog is shown
		// only when a request is actually sent, and onSuccess or onFaile dismisses it.
		if (!dataLoading){
			showDialog("正在获取",true);
			UserParam param = new UserParam();
			param.setUserId(""+userPrefUtils.getUser().getId());
			param.setType(type);
			new UserApi(mActivity).shopAuth(param,this);
		}

	}
	/**
	 * VolleyListener's start callback, not the fragment lifecycle onStart; it marks a request as
	 * pending.
	 */
	@Override
	public void onStart(String tag) {
		dataLoading = true;
	}

	@Override
	public void onSuccess(String response, String tag) {
		// Also called after the status fetch, which showed no dialog; dismissDialog does nothing
		// when no dialog exists.
		dismissDialog();
		dataLoading = false;
		// A failed result from either request shows the server's message as a toast.
		if (JSONHelper.isSuccess(response)){
			if (tag.equals("v1/user/me.do")){
				ShopStatusListData shopStatusListData = (ShopStatusListData) JsonUtil.getMode(response,ShopStatusListData.class);
				shopStatuses = shopStatusListData.getData().getShops();
				SettingManager.getInstance().setShopStatuses(shopStatuses);
				// Badges are made visible here and never hidden, so a platform that later drops
				// out of the list keeps its badge until the view is created again.
				if (shopStatuses!=null&&shopStatuses.size()>0){
					for (ShopStatus shopStatus:shopStatuses){
						if (shopStatus.getShop_type().equals("ele")){
							ele_auth_img.setVisibility(View.VISIBLE);
						}
						if (shopStatus.getShop_type().equals("mt")){
							mt_auth_img.setVisibility(View.VISIBLE);
						}
						if (shopStatus.getShop_type().equals("bd")){
							bd_auth_img.setVisibility(View.VISIBLE);
						}
					}
				}
				ArrayList<DeliverStatus> delivers = shopStatusListData.getData().getDelivers();
				if (delivers!=null&&delivers.size()>0){
					for (DeliverStatus deliverStatus:delivers){
						// A delivery entry whose type is "1" turns on the delivery badge; entries
						// with a null type are skipped.
						if (deliverStatus.getDeliverType()!=null&&deliverStatus.getDeliverType().equals("1"))
							dada_auth_img.setVisibility(View.VISIBLE);
					}
				}
				// Cached in SettingManager so that onResume and updateShopInfo can repaint without
				// a new request; an empty name or address keeps the text already shown.
				ShopInfo info = shopStatusListData.getData().getInfo();
				if (info!=null){
					SettingManager.getInstance().setInfo(info);
					glideUtils.Glidde_loadCropCircleImage(getActivity(),info.getLogo(),logo);
					if (info.getName()!=null&&!"".equals(info.getName())){
						business_name.setText(info.getName());
					}
					if (info.getAddress()!=null&&!"".equals(info.getAddress())){
						address.setText(info.getAddress());
					}
					if (ApiConfig.app_packageName.equals(ApiConfig.SUPERAIDE)){
						// expireAt is read as milliseconds since the epoch, which is what
						// Date(long) takes; zero or less hides the line. Only the SUPERAIDE build
						// touches this view.
						if (info.getExpireAt()>0){
							expireAt.setVisibility(View.VISIBLE);
							expireAt.setText("账号有效期至："+ DateUtils.getStringDate8(new Date(info.getExpireAt())));
						}else {
							expireAt.setVisibility(View.GONE);
						}
					}

				}

			}else if (tag.equals("v1/shop/auth.do")){
				ShopAuthData shopAuthData = (ShopAuthData) JsonUtil.getMode(response,ShopAuthData.class);
				// The data field is the authorisation page URL, which opens in the web view;
				// isGoToAuth makes the return to this screen refetch the bound status.
				String url = shopAuthData.getData();
                isGoToAuth =true;
				Intent i = new Intent(mActivity, GzWebViewActivity.class);
				i.putExtra("url",url);
				i.putExtra("actbarTitle","门店授权");
				mActivity.startActivity(i);

			}

		}else {
			Toast.makeText(mActivity, ""+ JSONHelper.getResultMsg(response), Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onFaile(VolleyError volleyError, String tag) {
		dismissDialog();
		// Clears the pending flag so the next click or resume can send again.
		dataLoading = false;
		ResultCode.toastVolleyError(mActivity,volleyError);
	}

    @Override //碎片生命周期中再次显示时执行的方法(如果使用隐藏和显示)
    public void onResume() {
        super.onResume();
        // Returning from an auth or setting screen refetches once. The header below repaints from
        // the cache, which still holds the previous reply until that fetch completes.
        if (isGoToAuth){
            isGoToAuth =false;
            getShopStatus();
        }
        ShopInfo info = SettingManager.getInstance().getInfo();
        if (info!=null){
            glideUtils.Glidde_loadCropCircleImage(getActivity(),info.getLogo(),logo);
            if (info.getName()!=null&&!"".equals(info.getName())){
                business_name.setText(info.getName());
            }
            if (info.getAddress()!=null&&!"".equals(info.getAddress())){
                address.setText(info.getAddress());
            }
			if (ApiConfig.app_packageName.equals(ApiConfig.SUPERAIDE)){
				if (info.getExpireAt()>0){
					expireAt.setVisibility(View.VISIBLE);
					expireAt.setText("账号有效期至："+DateUtils.getStringDate8(new Date(info.getExpireAt())));
				}else {
					expireAt.setVisibility(View.GONE);
				}
			}
        }
    }

    private void showLoginOutDialog() {
		// Confirming starts the login screen, then finishes the other activities and logs out, in
		// that order. Any exception is printed, and the dialog has already been dismissed by then.
		final DeleteDialog dialog = DeleteDialog.create(getActivity(), true);
		dialog.setTitle(StringUtils.getString(R.string.leftcontent3));
		dialog.setContent(StringUtils.getString(R.string.leftcontent4));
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
				try {
					Intent intent = new Intent(getActivity(),
							FFLoginActivity.class);
					startActivity(intent);

					ActivityManager.getInstance().finishAllWithoutTop();
					GuZhiApplication.getInstance().logout();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}
	private void showUploadLogDialog() {
		final DeleteDialog dialog = DeleteDialog.create(getActivity(), true);
		dialog.setTitle("上传日志");
		dialog.setContent("是否上传日志");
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
				try {
					// Logs are taken from today's directory, as reported by the application.
					String todayPath = GuZhiApplication.getInstance().getTodayPath();
					File logDir = new File(todayPath);
					// listFiles returns null when the path is not a directory. Only the first entry
					// is uploaded, and listFiles has no defined order. A missing or empty
					// directory shows the failure message.
					File[] files = logDir.listFiles();
					if (files == null || files.length == 0) {
						Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_SHORT).show();
					} else {
						File file = files[0];
						showDialog("正在上传",true);
						// Both callbacks dismiss the progress dialog and show the outcome as a
						// toast.
						new UserApi(getActivity()).logUpload(file,new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								dismissDialog();
								Toast.makeText(getActivity(), "上传成功", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
								dismissDialog();
								Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_SHORT).show();
							}
						});
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}
	/**
	 * Receives every HashMap posted on the common bus and acts only on the updateShopInfo event,
	 * repainting the header from the SettingManager cache the same way onResume does.
	 */
	@Subscribe
	public void updateShopInfo(HashMap<String,Object> hashMap){
		String event = (String) hashMap.get("event");
		try {
			if ("updateShopInfo".equals(event)){
				ShopInfo info = SettingManager.getInstance().getInfo();
				if (info!=null){
					glideUtils.Glidde_loadCropCircleImage(getActivity(),info.getLogo(),logo);
					if (info.getName()!=null&&!"".equals(info.getName())){
						business_name.setText(info.getName());
					}
					if (info.getAddress()!=null&&!"".equals(info.getAddress())){
						address.setText(info.getAddress());
					}
					if (ApiConfig.app_packageName.equals(ApiConfig.SUPERAIDE)){
						if (info.getExpireAt()>0){
							expireAt.setVisibility(View.VISIBLE);
							expireAt.setText("账号有效期至："+DateUtils.getStringDate8(new Date(info.getExpireAt())));
						}else {
							expireAt.setVisibility(View.GONE);
						}
					}
				}
			}
		}catch (Exception e){

		}

	}
}
