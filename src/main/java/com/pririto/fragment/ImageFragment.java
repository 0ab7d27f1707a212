/*
 * Shows one PostsAlbum image in a zoomable TouchImageView and lets the user load its original
 * version or save it to storage. onActivityCreated reads the album from the arguments, loads its
 * URL into the view through GlideUtils, and sets up the yt and save buttons. Both background tasks
 * load whatever the shared path field holds when they run, so after yt switches path to the
 * original URL, a save writes the original too. loadImag hands its bitmap to the handler so the
 * view is updated outside the worker thread, and handler message 1 lets a single tap close the
 * screen.
 */
package com.pririto.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pririto.Constant;
import com.pririto.R;
import com.pririto.model.PostsAlbum;
import com.pririto.uc.TouchImageView;
import com.pririto.utils.GlideUtil.GlideUtils;
import com.pririto.utils.util.BitmapUtility;
import com.pririto.utils.util.CryptUtil;
import com.pririto.utils.util.DensityUtils;

import java.io.File;
import java.text.DecimalFormat;

public class ImageFragment extends GzBaseFragment{
	
	private GlideUtils glideUtils;
	
	private TouchImageView touch_image;
	
	/**图片的路径*/
    String path= "";
    
    TextView yt;
		
	private boolean canClose;
    /**
     * "#0.00" prints at least one integer digit and exactly two decimals, as used for the size
     * label.
     */
    private DecimalFormat df=new DecimalFormat("#0.00");
    
    PostsAlbum image;
	
	/**
	 * The album travels as the Serializable argument "image". onActivityCreated reads it back, and
	 * the yt click handler depends on that field.
	 */
	public static ImageFragment newInstance(PostsAlbum image){
		ImageFragment f=new ImageFragment();
		Bundle bundle=new Bundle();
		bundle.putSerializable("image", image);
		f.setArguments(bundle);
		return f;
	}
	
	TextView save;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		glideUtils=new GlideUtils();
		
		
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_image, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		touch_image=(TouchImageView)getView().findViewById(R.id.touch_image);
		yt=(TextView)getView().findViewById(R.id.yt);
		save=(TextView)getView().findViewById(R.id.save);
		yt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replacing path here also changes what a later SaveFile writes.
				path= image.getOriUrl();
				new loadImag().execute();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SaveFile().execute();
			}
		});
		
		if (getArguments()!=null) {
			image=(PostsAlbum)getArguments().getSerializable("image");
			path=image.getUrl();
			glideUtils.loadBitmapFromGidleFitCenter(getActivity(), path, touch_image);
			//原图
			if("".equals(image.getOriUrl())){
				yt.setVisibility(View.GONE);
			}else{
				yt.setVisibility(View.VISIBLE);
				if(image.getSize()==0){
					yt.setText("查看原图");
				}else{
					// The size is in bytes and is shown in megabytes with 0.01 added. For example,
					// 1048576 bytes gives 1.0 + 0.01, shown as "1.01".
					yt.setText("查看原图("+df.format((double)image.getSize()/1024.0/1024.0+0.01)+"M)");
				}
			}
		}
		
		touch_image.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (canClose) {
					try {
						getActivity().finish();
						getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
				// Returning false leaves the tap unconsumed for the view's own handling.
				return false;
			}
			
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return false;
			}
			
			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}
		});
		
		// A single tap closes the screen only after this 800 ms delay sets canClose, so a tap arriving
		// with the opening gesture is ignored.
		handler.sendEmptyMessageDelayed(1,800);

	}
	/**
	 * Message 0 carries the bitmap from loadImag and hides yt because the original is now shown.
	 * Message 1 is the delayed close-enable.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what==0) {
				touch_image.setImageBitmap((Bitmap)msg.obj);
				yt.setVisibility(View.GONE);
			}else if(msg.what==1){
				canClose=true;
			}
		}
	};
	
	//加载图片
	class loadImag extends AsyncTask<Object, String, String>{

		@Override
		protected void onPreExecute() {
			showDialog("正在加载...",true);
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Object... params) {
			try {
				// The bitmap is requested at screen width and height. It is posted to the handler
				// rather than set here because this runs on the worker thread.
				Bitmap bmp=glideUtils.loadBitmap(getActivity(), path, DensityUtils.getScreenW(getActivity()), DensityUtils.getScreenH(getActivity()));
				Message message=Message.obtain();
				message.what=0;
				message.obj=bmp;
				handler.sendMessage(message);
				// onPostExecute reads "1" as success and "0" as failure. Any exception in loading
				// yields "0".
				return "1";
			} catch (Exception e) {
				e.printStackTrace();
				return "0";
			}
		}
		@Override
		protected void onPostExecute(String s) {
			if ("0".equals(s)) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
				}
				dismissDialog();
			}else if("1".equals(s)){
				dismissDialog();
			}
			super.onPostExecute(s);
		}
	}
	//保存
	class SaveFile extends AsyncTask<Object, String, String>{
		@Override
		protected void onPreExecute() {
			showDialog("正在保存...",false);
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Object... params) {
			try {
				// Naming the file by the md5 of path gives the same URL the same file name each
				// time.
				String saveFile=Constant.SAVEIMAGEPATH+"/"+ CryptUtil.md5(path)+".jpg";
				Bitmap bmp=glideUtils.loadBitmap(getActivity(), path, DensityUtils.getScreenW(getActivity()), DensityUtils.getScreenH(getActivity()));
				BitmapUtility.saveImage(bmp, saveFile);
				return "1";
			} catch (Exception e) {
				e.printStackTrace();
				return "0";
			}
		}
		@Override
		protected void onPostExecute(String s) {
			if ("0".equals(s)) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "保存失败", Toast.LENGTH_SHORT).show();
				}
				dismissDialog();
			}else if("1".equals(s)){
				//通知图库扫描新文件
				String path=Constant.SAVEIMAGEPATH+"/"+CryptUtil.md5(ImageFragment.this.path)+".jpg";
				// The media scanner broadcast for this file Uri asks the system to index the new
				// image so galleries list it.
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(new File(path));
				intent.setData(uri);
				if (getActivity() !=null) {
					getActivity().sendBroadcast(intent);
					Toast.makeText(getActivity(), "保存成功"+path, Toast.LENGTH_SHORT).show();
				}
				dismissDialog();
			}
			super.onPostExecute(s);
		}
	}
	
}
