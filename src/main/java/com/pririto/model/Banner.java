package com.pririto.model;

/** A banner: id, title, its image's url and the protocol link it opens. */
public class Banner {
    private String id;
    private String title;
    private String protocol;
    private String url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getUrl() {
        return url;
    }
}
