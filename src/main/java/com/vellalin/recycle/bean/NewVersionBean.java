/*
 * Update info: the new version name, its change text and the download URL.
 */
package com.vellalin.recycle.bean;

public class NewVersionBean {
    public String newversion;
    public String content;
    public String downloadurl;
}
