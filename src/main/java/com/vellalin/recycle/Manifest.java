/*
 * Exposes the app's custom message permission name as a compile-time string constant.
 */
package com.vellalin.recycle;

@SuppressWarnings("ALL")
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.vellalin.recycle.permission.JPUSH_MESSAGE";
    }
}
