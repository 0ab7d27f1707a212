package com.pririto.uc.addresspick;

/** One picker option: an id and the name shown for it. */
public class ProvinceBean {
    private long id;
    private String name;
    private String description;
    private String others;

    public ProvinceBean(long id, String name, String description, String others) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.others = others;
    }

    public long getId() {
        return id;
    }

    public String getPickerViewText() {
        return name;
    }
}
