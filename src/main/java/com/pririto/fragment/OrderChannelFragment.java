/*
 * Builds a tab strip and a ViewPager from channels(), where each row is a title and an id, and
 * page() turns each row into a fragment. Subclasses override both methods to reuse this layout
 * logic. Tapping a tab moves the pager, and a page change recolours the tabs. Unread counts arrive
 * through setUnread keyed by tab title. They are kept in unreadMap and drawn as a BadgeView on the
 * tab whose text equals that title.
 */
package com.pririto.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jauker.widget.BadgeView;
import com.pririto.R;
import com.pririto.activity.MFSearchOrderActivity;
import com.pririto.model.TopicChannel;

import java.util.ArrayList;
import java.util.HashMap;

/** Orders tab: one OrderFragment per status channel in a pager, with a tab strip, unread badges and the search entry. */
public class OrderChannelFragment extends GzBaseFragment {
    private static final String[][] CHANNELS = {{"已处理", "valid"}, {"预约订单", "booking"}, {"配送中", "delivering"},
            {"申请退款", "refunding"}, {"已完成", "settled"}, {"已取消", "invalid"}};
    /**
     * Lives as long as the fragment object, so onViewCreated can redraw counts that were set
     * earlier.
     */
    private final HashMap<String, Integer> unreadMap = new HashMap<>();
    /**
     * Null until onViewCreated. setUnread checks it to tell whether the tabs exist yet.
     */
    private ArrayList<TextView> tabViews;

    public static OrderChannelFragment newInstance() {
        return new OrderChannelFragment();
    }

    /**
     * Package-private hook: DistributionChannelFragment overrides this and page to supply its own
     * channels and pages.
     */
    String[][] channels() {
        return CHANNELS;
    }

    Fragment page(TopicChannel channel) {
        return OrderFragment.newInstance(0, channel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_channel, container, false);
        view.findViewById(R.id.order_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MFSearchOrderActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final String[][] channels = channels();
        final ViewPager pager = (ViewPager) view.findViewById(R.id.channel_pager);
        LinearLayout tabs = (LinearLayout) view.findViewById(R.id.channel_tabs);
        tabViews = new ArrayList<>();
        for (int i = 0; i < channels.length; i++) {
            final int index = i;
            TextView tab = new TextView(getActivity());
            tab.setText(channels[i][0]);
            tab.setTextSize(13);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(index);
                }
            });
            // Zero width with weight 1 gives every tab an equal share of the row.
            tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            tabViews.add(tab);
        }
        // Every channel stays loaded so each one keeps its list, its count and its events.
        pager.setOffscreenPageLimit(channels.length);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when no fragment exists yet for that
                // position. Each page is built from the same row as its tab, so tab index and page
                // index always match.
                return page(new TopicChannel(channels[position][0], channels[position][1]));
            }

            @Override
            public int getCount() {
                return channels.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The pager fires no page-change event for its initial item, so the first highlight is set
        // by hand.
        selectTab(pager.getCurrentItem());
        // Draws any counts that were given before this view existed.
        for (String title : unreadMap.keySet()) {
            showUnread(title);
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setTextColor(i == position ? Color.parseColor("#3f8cd6") : Color.parseColor("#666666"));
        }
    }

    /**
     * The count is kept, so a count given before the tabs exist shows once they do. Each tab's
     * BadgeView is stored in its tag.
     */
    public void setUnread(String title, int count) {
        unreadMap.put(title, count);
        if (tabViews != null) {
            showUnread(title);
        }
    }

    private void showUnread(String title) {
        for (TextView tab : tabViews) {
            // Tabs are matched by their text, so a title that no tab carries stores its count but
            // draws nothing.
            if (title.equals(tab.getText().toString())) {
                BadgeView badgeView = (BadgeView) tab.getTag();
                // Each tab gets its badge once, and later counts reuse it.
                if (badgeView == null) {
                    badgeView = new BadgeView(getActivity());
                    badgeView.setTargetView(tab);
                    badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
                    badgeView.setBackground(9, Color.parseColor("#fd6e6e"));
                    tab.setTag(badgeView);
                }
                badgeView.setBadgeCount(unreadMap.get(title));
            }
        }
    }
}
