/*
 * Renders a single picture on a black full-size layout. A zoomable TouchImageView holds still
 * images, a plain ImageView holds gifs, and a centered TextView carries loading or failure text.
 * init creates these children, and setUrl chooses the loading path from the url. A "file:" gif is
 * shown directly. A remote gif is fetched by LoadGifTask into Constant.gifDir under a name built
 * from the url's hashCode, or taken from that file if it is already there. Any other url is loaded
 * by Glide as a bitmap. On success one image view becomes visible and the text hides, and tapping
 * a gif finishes the Activity.
 */
package com.pririto.uc.galleryviewpager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pririto.Constant;
import com.pririto.R;
import com.pririto.uc.TouchImageView;
import com.pririto.utils.GlideUtil.GlideUtils;
import com.pririto.utils.util.FileUtility;
import com.pririto.utils.util.StringUtils;

import java.io.File;

public class UrlTouchImageViewForImage extends RelativeLayout {
	// URL to get picture
	private String imageUrl;

	/**
	 * Becomes visible only once a non-gif bitmap is delivered; it is GONE during loading and after
	 * failure.
	 */
	protected TouchImageView mImageView;
	protected ImageView mGifImageView;
	/** A tap on a gif closes the page. The cast requires the constructor's context to be an Activity. */
	private final OnClickListener finishOnTap = new OnClickListener() {
		@Override
		public void onClick(View v) {
			((Activity) mContext).finish();
		}
	};
	protected Context mContext;
	/**
	 * Made in init; every gif path loads through it into mGifImageView.
	 */
	private GlideUtils imageLoaderClient;

	public TouchImageView getImageView() {
		return mImageView;
	}

	private BitmapFactory.Options opt;
	protected TextView tvProgress;

	public String getImageUrl() {
		return imageUrl;
	}



	public UrlTouchImageViewForImage(Context context) {
		super(context);
		mContext = context;
		init();
	}
	public UrlTouchImageViewForImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}


	/**
	 * The image views begin GONE so the loading text is alone on the black background until
	 * something loads; tvProgress is added last so it sits on top.
	 */
	protected void init() {
		imageLoaderClient = new GlideUtils();
		opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inSampleSize = 50;


		mImageView = new TouchImageView(mContext);
		mGifImageView = new ImageView(mContext);
		this.setBackgroundColor(Color.BLACK);
		LayoutParams para = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mImageView.setLayoutParams(para);
		mGifImageView.setLayoutParams(para);
		addView(mImageView);
		addView(mGifImageView);
		mImageView.setVisibility(View.GONE);
		mGifImageView.setVisibility(View.GONE);
		tvProgress = new TextView(mContext);
		tvProgress.setGravity(Gravity.CENTER);
		tvProgress.setTextSize(20);
		LayoutParams para1 = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		para1.addRule(RelativeLayout.CENTER_IN_PARENT);
		tvProgress.setLayoutParams(para1);
		tvProgress.setText(StringUtils.getString(R.string.imageloadingcontent2));
		addView(tvProgress);
	}


	/**
	 * A null url fails at the first endsWith call. Gif urls are detected before GlideUtils.webp
	 * runs, so they keep their original form; for other urls imageUrl holds the rewritten value
	 * Glide loads.
	 */
	public void setUrl(String url) {

		if (!url.endsWith(".gif")){
			url=GlideUtils.webp(url);
		}
		this.imageUrl = url;
		if (url.endsWith(".gif")) {
			if (url.startsWith("file:")){
				mGifImageView.setVisibility(View.VISIBLE);
				mGifImageView.setOnClickListener(finishOnTap);
				mImageView.setVisibility(View.GONE);

				tvProgress.setVisibility(View.GONE);
				imageLoaderClient.Glidde_loadImage(mContext, url,mGifImageView);
			}else{
				File gifFolder = new File(Constant.gifDir );
				if (!gifFolder.exists()) {
					gifFolder.mkdirs();
				}
				// remote gifs are cached locally under their url hash
				File fileGif = new File(Constant.gifDir + "/" + (url.hashCode() +".gif") );
				imageUrl =Constant.gifDir + "/" + (url.hashCode() +".gif") ;

				if (fileGif.exists()) {
					mGifImageView.setVisibility(View.VISIBLE);
					mGifImageView.setOnClickListener(finishOnTap);
					mImageView.setVisibility(View.GONE);

					tvProgress.setVisibility(View.GONE);
					imageLoaderClient.Glidde_loadImage(mContext,"file://"+ fileGif.getPath(),mGifImageView);
				}else{
					// Runs the download in the background; the result is applied in onPostExecute.
					new LoadGifTask(fileGif).execute(url);
				}

			}

		} else {
			// skipMemoryCache(true) stops Glide from keeping this bitmap in its memory cache; when
			// it arrives, the zoomable view replaces the loading text.
			Glide.with(mContext).load(url).asBitmap().skipMemoryCache(true).into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
					try {
						mImageView.setVisibility(View.VISIBLE);
						mGifImageView.setVisibility(View.GONE);
						tvProgress.setVisibility(View.GONE);
						// With MATRIX, the image matrix controls placement and scaling rather than
						// a fixed fit mode.
						mImageView.setScaleType(ImageView.ScaleType.MATRIX);
						mImageView.setImageBitmap(resource);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onLoadFailed(Exception e, Drawable errorDrawable) {
					super.onLoadFailed(e, errorDrawable);
					// The text switches to the failure string and stays visible, while both image
					// views stay GONE.
					tvProgress.setText(StringUtils.getString(R.string.imageloadingcontent1));
				}
			});
		}

	}

	/**
	 * Being an inner class lets it update the outer views; doInBackground runs on a worker thread
	 * and onPostExecute on the main thread.
	 */
	public class LoadGifTask extends AsyncTask<String, Void, Boolean> {//<params, progress, result>

		private File file;

		public LoadGifTask(File file) {
			this.file = file;
		}

		@Override
		protected Boolean doInBackground(String... p) {//实际执行任务
			try {
				String url = p[0];
				// The target file is created empty, if absent, before the download writes to its
				// path.
				if (!file.exists())
					file.createNewFile();

				FileUtility.loadFileFromUrl(url,file.getPath());

				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} catch (Throwable e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (success) {
				mGifImageView.setVisibility(View.VISIBLE);
				mGifImageView.setOnClickListener(finishOnTap);
				tvProgress.setVisibility(View.GONE);
				mImageView.setVisibility(View.GONE);
				imageLoaderClient.Glidde_loadImage(mContext,"file://"+ file.getPath(),mGifImageView);
			}else{
				// A failed download leaves no cache file, so the next call downloads again.
				file.delete();
				tvProgress.setText(StringUtils.getString(R.string.imageloadingcontent1));
			}
		}


	}

}
