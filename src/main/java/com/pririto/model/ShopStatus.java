/*
 * Holds one shop's status as an open flag, int values for delivery type, delivery auto, order
 * auto, shop id and user id, and a string shop_type. SettingManager indexes these objects by
 * shop_type, so two statuses with the same shop_type collapse there into one, with the later one
 * kept.
 */
package com.pririto.model;

public class ShopStatus {
    /**
     * Defaults to false, so a status never marked open reads as closed.
     */
    private boolean isOpen;
    private int deliverType;
    private int deliverAuto;
    private int orderAuto;
    private int shopId;
    private int userId;
    /**
     * Used as the map key in SettingManager; a null shop_type becomes a null key there.
     */
    private String shop_type;

    public String getShop_type() {
        return shop_type;
    }

    public void setShop_type(String shop_type) {
        this.shop_type = shop_type;
    }

    public int getOrderAuto() {
        return orderAuto;
    }

    public void setOrderAuto(int orderAuto) {
        this.orderAuto = orderAuto;
    }

    public int getDeliverType() {
        return deliverType;
    }

    public void setDeliverType(int deliverType) {
        this.deliverType = deliverType;
    }

    public int getDeliverAuto() {
        return deliverAuto;
    }

    public void setDeliverAuto(int deliverAuto) {
        this.deliverAuto = deliverAuto;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
