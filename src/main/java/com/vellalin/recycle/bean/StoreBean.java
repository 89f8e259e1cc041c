package com.vellalin.recycle.bean;

/** A store in a list; the discounts are shown as "%s折". */
public class StoreBean {
    public String images;
    public String name;
    /**
     * Every field is a string, and each is null when absent from the JSON.
     */
    public String food_gratis;
    public String food_charge;
    public String distance;
    public String sold_num;
}
