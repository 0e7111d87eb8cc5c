/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant string.
 */
package jp.draratro.mybravia;

public final class Manifest {

    public final static class permission {
        public static final String C2D_MESSAGE = "jp.draratro.mybravia.permission.C2D_MESSAGE";
    }

}
