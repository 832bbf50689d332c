/*
 * Constant holding the app's C2D_MESSAGE permission name, reachable as
 * Manifest.permission.C2D_MESSAGE.
 */
package com.zenvodor.timepasschat.base;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zenvodor.timepasschat.permission.C2D_MESSAGE";
    }
}
