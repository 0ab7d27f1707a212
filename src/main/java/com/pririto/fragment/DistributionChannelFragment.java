/*
 * Reuses OrderChannelFragment's tab strip, pager and badges, overriding only the channel list, the
 * page factory and the layout.
 */
package com.pririto.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pririto.R;
import com.pririto.model.TopicChannel;

/** Delivery tab: one DistributionFragment per courier-order status, with the same tab strip and badges as the Orders tab. */
public class DistributionChannelFragment extends OrderChannelFragment {
    /**
     * Each row is a title and a status id. The titles "待接单" and "订单异常" must match the strings
     * DistributionFragment checks when posting unread counts.
     */
    private static final String[][] CHANNELS = {{"待接单", "1"}, {"待取货", "2"}, {"配送中", "3"},
            {"订单异常", "-1"}, {"已取消", "5"}, {"已完成", "4"}};

    public static DistributionChannelFragment newInstance() {
        return new DistributionChannelFragment();
    }

    @Override
    String[][] channels() {
        return CHANNELS;
    }

    @Override
    Fragment page(TopicChannel channel) {
        return DistributionFragment.newInstance(channel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must still contain channel_pager and channel_tabs, because the inherited
        // onViewCreated looks them up. The parent's search button is not wired here.
        return inflater.inflate(R.layout.fragment_distribution_channel, container, false);
    }
}
