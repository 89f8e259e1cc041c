/*
 * Read-only address record. Every field is private with a getter and no setter, so values arrive
 * only through JSON deserialization, as in AddressListBean's Gson parse.
 */
package com.vellalin.recycle.bean;

/** One saved address; also the address inside an order. Getters serve AddressListAdapter. */
public class AddressBean {

    private String id;
    private String addressee;
    private String tel;
    private String address;
    private String houseNum;
    private int isDefault;
    private String area;
    /**
     * Coordinates are kept as strings, so any numeric use must parse them first.
     */
    private String latitude;
    private String longitude;

    public String getId() {
        return id;
    }

    public String getAddressee() {
        return addressee;
    }

    public String getTel() {
        return tel;
    }

    public String getAddress() {
        return address;
    }

    public String getHouseNum() {
        return houseNum;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public String getArea() {
        return area;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
