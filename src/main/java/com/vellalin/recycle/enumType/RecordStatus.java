/*
 * Ride states, each pairing a display label with an int code from 0 to 3 in declaration order.
 * getCode gives the number and getStatus gives the label.
 */
package com.vellalin.recycle.enumType;

/** State of a ride in the travel records. */
public enum RecordStatus {
    ORDER_TO_BE_RECEIVED("待接单", 0),
    WAITING_FOR_THE_CAR("等待上车", 1),
    ON_THE_WAY("行程中", 2),
    DONE("已完成", 3);

    private final String status;
    private final int code;

    RecordStatus(String status, int code) {
        this.status = status;
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }
}
