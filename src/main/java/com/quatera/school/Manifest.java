/*
 * Exposes the app's C2D_MESSAGE permission name as one string constant.
 */
package com.quatera.school;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.quatera.school.permission.C2D_MESSAGE";
    }
}
