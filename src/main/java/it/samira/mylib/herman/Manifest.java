/*
 * Holds two permission name strings, both namespaced under this package, as constants of the
 * nested permission class.
 */
package it.samira.mylib.herman;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="it.samira.mylib.herman.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="it.samira.mylib.herman.permission.MAPS_RECEIVE";
    }
}
