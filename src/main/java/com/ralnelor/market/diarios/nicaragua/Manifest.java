package com.ralnelor.market.diarios.nicaragua;

/**
 * Holds the C2D_MESSAGE permission name string as a compile-time constant.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ralnelor.market.permission.C2D_MESSAGE";
    }
}
