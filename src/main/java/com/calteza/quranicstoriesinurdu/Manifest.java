/*
 * Holds the package's cloud-message permission name as a string constant.
 */
package com.calteza.quranicstoriesinurdu;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.calteza.quranicstoriesinurdu.permission.C2D_MESSAGE";
    }
}
