/*
 * Feeds a ViewPager with one ImageView per banner. setBanners supplies the list, and
 * instantiateItem builds a page that loads the banner's url through GlideUtils and forwards taps
 * to the listener. destroyItem removes the page again. The page view itself is the key object,
 * which is why isViewFromObject compares identity.
 */
package com.pririto.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pririto.model.Banner;
import com.pririto.utils.GlideUtil.GlideUtils;

import java.util.List;

/** Banner pages: each shows its banner's image and reports a tap to the ImageOnclickListener. */
public class AdvertImagePagerAdapter extends PagerAdapter {

    public interface ImageOnclickListener {
        void onImageclick(Banner banner);
    }

    private Context mContext;
    private List<Banner> banners;
    private ImageOnclickListener imageOnclickListener;
    private GlideUtils glideUtils = new GlideUtils();

    public AdvertImagePagerAdapter(Context context) {
        mContext = context;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }

    public void setImageOnclickListener(ImageOnclickListener listener) {
        imageOnclickListener = listener;
    }

    @Override
    public int getCount() {
        // With no list set there are zero pages, so the pager shows nothing instead of failing.
        return banners == null ? 0 : banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so a new list
        // from setBanners appears once the caller notifies.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The final local lets the click handler report the banner this page was built for.
        final Banner banner = banners.get(position);
        ImageView page = new ImageView(mContext);
        page.setScaleType(ImageView.ScaleType.CENTER_CROP);
        glideUtils.Glidde_loadImageBanner(mContext, banner.getUrl(), page);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after the pages exist still
                // receives taps.
                if (imageOnclickListener != null) {
                    imageOnclickListener.onImageclick(banner);
                }
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
