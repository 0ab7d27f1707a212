/*
 * Extends UserBean with profile data: an album list, a coin balance, fan, follow, liked and group
 * counts kept as strings, and an int role. Implements Serializable, so instances can be written
 * and read back as long as the stored class version matches.
 */
package com.pririto.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FFUser extends UserBean implements Serializable {
    /**
     * Same number as in User; changing it makes objects serialized earlier fail to load with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1497935616093492911L;
    /**
     * Null until setAlbums is called, so getAlbums may return null.
     */
    private ArrayList<PostsAlbum> albums;
    /**
     * Balance is a double, so decimal amounts may pick up binary rounding error.
     */
    private double coin = 0.00;
    /**
     * The counts start as the string "0" so a fresh object has a value to show, but their setters
     * accept any string, including null.
     */
    private String fansCount = "0";
    private String followsCount = "0";
    private String likedCount = "0";
    private String groupCount = "0";
    /**
     * Defaults to 0 until set.
     */
    private int role;

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getLikedCount() {
        return likedCount;
    }

    public void setLikedCount(String likedCount) {
        this.likedCount = likedCount;
    }

    public double getCoin() {
        return coin;
    }

    public void setCoin(double coin) {
        this.coin = coin;
    }

    public String getFansCount() {
        return fansCount;
    }

    public void setFansCount(String fansCount) {
        this.fansCount = fansCount;
    }

    public String getFollowsCount() {
        return followsCount;
    }

    public void setFollowsCount(String followsCount) {
        this.followsCount = followsCount;
    }

    /**
     * Static access to the serialization constant; it returns the same value for every instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public ArrayList<PostsAlbum> getAlbums() {
        return albums;
    }

    public void setAlbums(ArrayList<PostsAlbum> albums) {
        this.albums = albums;
    }

    public String getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(String groupCount) {
        this.groupCount = groupCount;
    }

}
