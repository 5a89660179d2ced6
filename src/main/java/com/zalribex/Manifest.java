/*
 * Holds the name of the INTERACT_ACROSS_USERS_FULL permission as a string constant in the nested
 * permission class.
 */
package com.zalribex;

public final class Manifest {
    public static final class permission {
        public static final String INTERACT_ACROSS_USERS_FULL="android.permission.INTERACT_ACROSS_USERS_FULL";
    }
}
