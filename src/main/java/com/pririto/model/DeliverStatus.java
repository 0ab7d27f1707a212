/*
 * Carries a delivery account's identity as strings: the authenticated user id, shop number,
 * account type, a separate userId, and the dada and desc fields. It has getters and setters only,
 * and every field is null until set.
 */
package com.pririto.model;

public class DeliverStatus {
    private String deliverUid;  //认证用户id

    private String deliverShopNo;  //店铺编号

    private String deliverType;  //账号类型

    /**
     * Kept apart from deliverUid; nothing here links the two or checks that they match.
     */
    private String userId;

    /**
     * Any string, including null, is accepted and returned unchanged.
     */
    private String dada;

    private String desc;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDada() {
        return dada;
    }

    public void setDada(String dada) {
        this.dada = dada;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeliverUid() {
        return deliverUid;
    }

    public void setDeliverUid(String deliverUid) {
        this.deliverUid = deliverUid;
    }

    public String getDeliverShopNo() {
        return deliverShopNo;
    }

    public void setDeliverShopNo(String deliverShopNo) {
        this.deliverShopNo = deliverShopNo;
    }

    public String getDeliverType() {
        return deliverType;
    }

    public void setDeliverType(String deliverType) {
        this.deliverType = deliverType;
    }
}
