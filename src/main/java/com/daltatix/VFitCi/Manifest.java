/*
 * Exposes one custom permission name as a string constant for lookup.
 */
package com.daltatix.VFitCi;

public final class Manifest {

    public static final class permission {
        public static final String MAPS_RECEIVE = "com.daltatix.VFitCi.permission.MAPS_RECEIVE";
    }
}
