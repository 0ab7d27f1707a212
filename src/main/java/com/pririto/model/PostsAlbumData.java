/*
 * Serializable wrapper that holds a single PostsAlbum under data, which stays null until set.
 */
package com.pririto.model;

import java.io.Serializable;

public class PostsAlbumData implements Serializable {
    private static final long serialVersionUID = 1497935316023342951L;
    private PostsAlbum data;

    public PostsAlbum getData() {
        return data;
    }

    public void setData(PostsAlbum data) {
        this.data = data;
    }
}
