/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package com.normelor.lingdong.tomoloo;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.normelor.lingdong.tomoloo.permission.C2D_MESSAGE";
    }
}
