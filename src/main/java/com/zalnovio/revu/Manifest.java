package com.zalnovio.revu;

public final class Manifest
{

    /**
     * Custom permission names, each prefixed with this package name, com.zalnovio.revu.
     */
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.zalnovio.revu.permission.C2D_MESSAGE";

        public static final String MAPS_RECEIVE = "com.zalnovio.revu.permission.MAPS_RECEIVE";

        public static final String RECEIVE_ADM_MESSAGE = "com.zalnovio.revu.permission.RECEIVE_ADM_MESSAGE";

    }
}
