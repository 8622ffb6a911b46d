/*
 * Only a private constructor is declared, so no instances can be created.
 */
package io.mimi.music.utils;

public class MusicPlayerHelper {
    private MusicPlayerHelper() {
    }
}
