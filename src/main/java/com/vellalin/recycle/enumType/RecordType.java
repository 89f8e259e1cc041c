/*
 * Ride kinds, each with a display label and an int code. The codes 0 and 1 follow declaration
 * order, so they match ordinal().
 */
package com.vellalin.recycle.enumType;

/** Kind of ride in the travel records. */
public enum RecordType {
    FAST_CAR("快车", 0),
    INTERCITY_SPECIAL_LINE("城际专线", 1);

    private final String type;
    private final int code;

    RecordType(String type, int code) {
        this.type = type;
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public int getCode() {
        return code;
    }
}
