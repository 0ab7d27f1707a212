package com.pririto.model;

import java.io.Serializable;

/** An order or delivery channel tab: its title and the status it lists. */
public class TopicChannel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String title;
    private String channelId;

    public TopicChannel(String title, String channelId) {
        this.title = title;
        this.channelId = channelId;
    }

    public String getTitle() {
        return title;
    }

    public String getChannelId() {
        return channelId;
    }
}
