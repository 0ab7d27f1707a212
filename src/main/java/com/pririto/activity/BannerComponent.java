/*
 * Wires an auto-scrolling image pager to a row of dot indicators and an optional "n/total"
 * counter, and routes banner taps by their protocol string. init or init2 must run first: they
 * bind the adapter to an empty list, so content only arrives through setBanners, which rebuilds
 * the dots and restarts scrolling. The page listener and initDot share preEnablePositon, the index
 * of the one enabled dot. The listener maps a pager position to a dot by taking it modulo the
 * banner count.
 */
package com.pririto.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.ThreadEnforcer;
import com.pririto.R;
import com.pririto.adapter.AdvertImagePagerAdapter;
import com.pririto.event.EventBus;
import com.pririto.model.Banner;
import com.pririto.uc.autoscrollviewpager.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BannerComponent {
    /**
     * The adapter and the dots read this same list; setBanners replaces it for both.
     */
    private List<Banner> banners;
    private AdvertImagePagerAdapter advertImagePagerAdapter;
    private LinearLayout viewGroup;
    private AutoScrollViewPager viewPager;
    private TextView viewGroupText;
    /**
     * Index of the dot currently enabled; onPageSelected disables it before enabling the new one.
     */
    private int preEnablePositon = 0;

    private Activity mAct;

    public void init(Activity activity, AutoScrollViewPager viewPager, LinearLayout viewGroup2) {
        this.mAct = activity;
        this.viewPager = viewPager;
        this.viewGroup = viewGroup2;
        banners = new ArrayList<Banner>();
        initdata();
    }
    public void init2(Activity activity, AutoScrollViewPager viewPager, LinearLayout viewGroup2,TextView viewGroupText) {
        this.mAct = activity;
        this.viewPager = viewPager;
        this.viewGroup = viewGroup2;
        this.viewGroupText = viewGroupText;
        banners = new ArrayList<Banner>();
        initdata();
    }


    private void initdata() {
        advertImagePagerAdapter = new AdvertImagePagerAdapter(mAct);
        advertImagePagerAdapter.setBanners(banners);
        viewPager.setAdapter(advertImagePagerAdapter);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Five seconds, given in milliseconds, between automatic page turns.
        viewPager.setInterval(5 * 1000);
        advertImagePagerAdapter.setImageOnclickListener(new AdvertImagePagerAdapter.ImageOnclickListener() {
            @Override
            public void onImageclick(Banner banner) {
                // Any exception while parsing the protocol or starting an activity is caught and
                // dropped, so the tap does nothing.
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("tid", banner.getId());
                    map.put("title", banner.getTitle());
                    String value = banner.getProtocol().substring(banner.getProtocol().indexOf("//") + 2);
                    // A link with nothing after its host, such as a shop link, is the host alone.
                    String uri = value.indexOf("/") < 0 ? value : value.substring(0, value.indexOf("/"));
                    // For "url/page" this gives "page"; with no "/", indexOf is -1, so value2 is
                    // the whole value.
                    String value2 = value.substring(value.indexOf("/") + 1);
                    if (uri.equals("url")) {
                        Intent intent = new Intent(mAct, GzWebViewActivity.class);
                        intent.putExtra("url", value2);
                        intent.putExtra("actbarTitle", banner.getTitle());
                        mAct.startActivity(intent);
                    } else if (uri.equals("posts")) {//帖子
                    } else if (banner.getProtocol().contains("tb.cn") || banner.getProtocol().contains("taobao.com")) {
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("event", "jumptaobao");
                        EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(hashMap);
                    } else if (uri.equals("groups")) {//小组
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void initDot() {
        viewGroup.removeAllViews();
        // The pager may already show another page when the list is replaced.
        preEnablePositon = banners.isEmpty() ? 0 : viewPager.getCurrentItem() % banners.size();
        ImageView localImageView;

        android.widget.LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Builds one dot per banner, so an empty list leaves the row empty.
        for (int i = 0; i < banners.size(); i++) {
            if (mAct == null) {
                break;
            }
            localImageView = new ImageView(mAct);
            // The view id is the banner index.
            localImageView.setId(i);
            localImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            localImageView.setLayoutParams(localLayoutParams);
            localImageView.setPadding(5, 5, 5, 5);
            localImageView.setImageResource(R.drawable.gallery_page_indicator_selector);
            if (i == preEnablePositon) {
                // 当前显示的图片的索引是选中的
                localImageView.setEnabled(true);
            } else {
                localImageView.setEnabled(false);
            }

            viewGroup.addView(localImageView);
        }
    }


    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The pager position can exceed the list size; with 3 banners, position 7 maps to dot
            // 1.
            int newPositon = position % banners.size();
            viewGroup.getChildAt(preEnablePositon).setEnabled(false);
            viewGroup.getChildAt(newPositon).setEnabled(true);
            preEnablePositon = newPositon;

            // Only init2 hands in a counter.
            if (viewGroupText != null) {
                // Shows a 1-based counter, e.g. dot 1 of 3 reads "2/3".
                viewGroupText.setText((newPositon + 1) + "/" + banners.size());
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * 停止自动滚动
     */
    public void stopAutoScroll() {
        viewPager.stopAutoScroll();

    }

    /**
     * 重新开始自动滚动
     */
    public void startAutoScroll() {
        viewPager.startAutoScroll();
    }


    public List<Banner> getBanners() {
        // Returns the field itself, the same list the adapter holds.
        return banners;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
        advertImagePagerAdapter.setBanners(banners);
        advertImagePagerAdapter.notifyDataSetChanged();
        // Runs after the adapter update so the dots reflect the new size and the pager's current
        // item.
        initDot();
        // Stopping then starting restarts the auto-scroll timer for the new content.
        viewPager.stopAutoScroll();
        viewPager.startAutoScroll();
    }

}
