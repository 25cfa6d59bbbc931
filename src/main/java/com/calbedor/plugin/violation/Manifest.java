package com.calbedor.plugin.violation;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Full permission name stored as a plain string constant.
         */
        public static final String baidulocation = "android.permission.BAIDU_LOCATION_SERVICE.autohome.baidulocation";
    }
}
