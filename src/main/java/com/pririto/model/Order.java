/*
 * One order as a row of the ORMLite table tb_order, plus in-memory fields that are not persisted.
 * Only fields carrying @DatabaseField are written and read back, so an order loaded from the
 * database has the unannotated fields (state flags, shop name, item and group lists, status
 * message, pay type, income) at their defaults until other code fills them. The row id is assigned
 * by the database, and orderId has a unique index, so a second row with the same orderId is
 * rejected.
 */
package com.pririto.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

/**
 * ORMLite builds objects of this class through the implicit no-argument constructor when it loads
 * rows, so adding a constructor with arguments requires keeping a no-argument one as well.
 */
@DatabaseTable(tableName = "tb_order")
public class Order {
    /**
     * Assigned by the database on create; ORMLite writes the new value back into this field, so it
     * is 0 until the order is first saved.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * A unique index on orderId: inserting another order with an existing orderId fails at the
     * database rather than adding a duplicate row. With no columnName given, the column takes the
     * field's name.
     */
    @DatabaseField(uniqueIndex = true, uniqueIndexName = "orderId")
    private String orderId;
    @DatabaseField(columnName = "shopId")
    private String shopId;
    @DatabaseField(columnName = "daySn")
    private String daySn;
    @DatabaseField(columnName = "type")
    private String type;
    /**
     * Kept as a string column, not a boolean.
     */
    @DatabaseField(columnName = "print")
    private String print;
    @DatabaseField(columnName = "status")
    private String status;
    /**
     * Both times are stored as longs and default to 0 when unset.
     */
    @DatabaseField(columnName = "createAt")
    private long createAt;
    @DatabaseField(columnName = "deliverTime")
    private long deliverTime;
    /**
     * Fees, prices and quantity are text columns, so sorting or summing them in a query compares
     * strings, not numbers.
     */
    @DatabaseField(columnName = "packageFee")
    private String packageFee;
    @DatabaseField(columnName = "deliverFee")
    private String deliverFee;
    @DatabaseField(columnName = "totalPrice")
    private String totalPrice;
    @DatabaseField(columnName = "oriPrice")
    private String oriPrice;
    @DatabaseField(columnName = "totalQuantity")
    private String totalQuantity;
    @DatabaseField(columnName = "description")
    private String description;
    /**
     * Persisted booleans; they default to false when not set.
     */
    @DatabaseField(columnName = "deliver")
    private boolean deliver;
    @DatabaseField(columnName = "book")
    private boolean book;
    @DatabaseField(columnName = "consigness")
    private String consigness;
    @DatabaseField(columnName = "phone")
    private String phone;
    @DatabaseField(columnName = "deliverPoi")
    private String deliverPoi;
    @DatabaseField(columnName = "dist")
    private String dist;
    /**
     * Unlike orderId this column has no unique index, so several rows may share a plfOrderId.
     */
    @DatabaseField(columnName = "plfOrderId")
    private String plfOrderId;

    /**
     * Not annotated, so not saved: both flags are false on every object loaded from the table.
     */
    private boolean food_state = false;
    private boolean other_state = false;

    /**
     * Not persisted; null on loaded orders until set.
     */
    private String shopName;

    /**
     * Not persisted; null until setItems is called, so callers must check for null before
     * iterating.
     */
    private ArrayList<Item> items;

    private String statusMsg;
    /**
     * Order groups and basket groups are separate non-persisted lists; nothing here keeps them in
     * step with items.
     */
    private ArrayList<OrderGroup> orderGroups;
    private ArrayList<BasketGroup> basketGroups;
    /**
     * Pay type and income are in-memory strings only and are lost when the order is saved and
     * reloaded.
     */
    private String payType;
    private String income;

    public String getPlfOrderId() {
        return plfOrderId;
    }

    public void setPlfOrderId(String plfOrderId) {
        this.plfOrderId = plfOrderId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getDaySn() {
        return daySn;
    }

    public void setDaySn(String daySn) {
        this.daySn = daySn;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDeliverFee() {
        return deliverFee;
    }

    public void setDeliverFee(String deliverFee) {
        this.deliverFee = deliverFee;
    }

    public long getDeliverTime() {
        return deliverTime;
    }

    public void setDeliverTime(long deliverTime) {
        this.deliverTime = deliverTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isBook() {
        return book;
    }

    public void setBook(boolean book) {
        this.book = book;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getOriPrice() {
        return oriPrice;
    }

    public void setOriPrice(String oriPrice) {
        this.oriPrice = oriPrice;
    }

    public String getConsigness() {
        return consigness;
    }

    public void setConsigness(String consigness) {
        this.consigness = consigness;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDeliverPoi() {
        return deliverPoi;
    }

    public void setDeliverPoi(String deliverPoi) {
        this.deliverPoi = deliverPoi;
    }

    public String getPackageFee() {
        return packageFee;
    }

    public void setPackageFee(String packageFee) {
        this.packageFee = packageFee;
    }

    public String getDist() {
        return dist;
    }

    public void setDist(String dist) {
        this.dist = dist;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public String getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(String totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public boolean isDeliver() {
        return deliver;
    }

    public void setDeliver(boolean deliver) {
        this.deliver = deliver;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public ArrayList<OrderGroup> getOrderGroups() {
        return orderGroups;
    }

    public void setOrderGroups(ArrayList<OrderGroup> orderGroups) {
        this.orderGroups = orderGroups;
    }

    public boolean isFood_state() {
        return food_state;
    }

    public void setFood_state(boolean food_state) {
        this.food_state = food_state;
    }

    public boolean isOther_state() {
        return other_state;
    }

    public void setOther_state(boolean other_state) {
        this.other_state = other_state;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getPrint() {
        return print;
    }

    public void setPrint(String print) {
        this.print = print;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public ArrayList<BasketGroup> getBasketGroups() {
        return basketGroups;
    }

    public void setBasketGroups(ArrayList<BasketGroup> basketGroups) {
        this.basketGroups = basketGroups;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}
