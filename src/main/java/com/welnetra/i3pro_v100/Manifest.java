/*
 * Exposes one permission name string as a compile-time constant for other code to reference.
 */
package com.welnetra.i3pro_v100;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.welnetra.lite_v100.permission.C2D_MESSAGE";
    }
}
