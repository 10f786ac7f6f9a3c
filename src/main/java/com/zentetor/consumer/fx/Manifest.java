/*
 * Custom C2D messaging permission name, exposed as a string constant.
 */
package com.zentetor.consumer.fx;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.zentetor.consumer.fx.gcm.permission.C2D_MESSAGE";
    }
}
