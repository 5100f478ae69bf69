/*
 * Holds the custom MiPush receive permission name as a string constant.
 */
package com.alderia.kdyg;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.alderia.kdyg.permission.MIPUSH_RECEIVE";
    }
}
