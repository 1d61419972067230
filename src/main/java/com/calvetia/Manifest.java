/*
 * Holds one permission-name string constant, reachable as Manifest.permission.MAPS_RECEIVE, for
 * code to reference.
 */
package com.calvetia;

public final class Manifest {

    public static final class permission {
        /** Permission: id: com.calvetia.permission.MAPS_RECEIVE */
        public static final String MAPS_RECEIVE = "com.calvetia.permission.MAPS_RECEIVE";
    }
}
