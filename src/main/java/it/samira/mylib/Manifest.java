/*
 * Holds the custom permission name strings for this package as constants in a nested permission
 * class.
 */
package it.samira.mylib;


public final class Manifest {
	public static final class permission {
		public static final String MAPS_RECEIVE = "it.samira.mylib.permission.MAPS_RECEIVE";
		public static final String C2D_MESSAGE = "it.samira.mylib.permission.C2D_MESSAGE";
	};
}
