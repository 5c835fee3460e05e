/*
 * Holds the string name of one permission, nested by category.
 */
package com.garrero.booiespizza;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.garrero.booiespizza.permission.C2D_MESSAGE";
    }
}
