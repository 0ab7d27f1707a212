package com.pririto.model;

import java.io.Serializable;

/** An image: preview url, original url and original size in bytes. */
public class PostsAlbum implements Serializable {
    private static final long serialVersionUID = 1L;
    private String url;
    private String oriUrl;
    private long size;

    public String getUrl() {
        return url;
    }

    public String getOriUrl() {
        return oriUrl;
    }

    public long getSize() {
        return size;
    }
}
