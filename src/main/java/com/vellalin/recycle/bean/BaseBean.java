package com.vellalin.recycle.bean;

/** Envelope of every server answer: code 0 means success, otherwise msg says why. */
public class BaseBean {

    /**
     * Defaults to 0, so a body without a code field reads as success.
     */
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
