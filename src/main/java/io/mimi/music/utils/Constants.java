package io.mimi.music.utils;

/**
 * App-wide constants.
 */
public final class Constants {

    /**
     * Intent action of the terms of use page; its web view scrolls vertically only.
     */
    public static final String MIMI_TERMS = "io.mimi.music.action.MIMI_TERMS";

    private Constants() {
    }
}
