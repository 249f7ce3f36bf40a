/*
 * Holds this package's C2D_MESSAGE permission name as a string constant.
 */
package com.velvoro.xvideos;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.velvoro.xvideos.permission.C2D_MESSAGE";
    }
}
