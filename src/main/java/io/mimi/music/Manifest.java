/*
 * Holds the app's custom permission name as a single string constant.
 */
package io.mimi.music;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "io.mimi.music.permission.C2D_MESSAGE";
    }
}
