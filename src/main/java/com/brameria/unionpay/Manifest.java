/*
 * Exposes the app's JPush message permission name as a string constant.
 */
package com.brameria.unionpay;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.brameria.unionpay.permission.JPUSH_MESSAGE";
    }
}
