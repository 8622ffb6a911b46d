/*
 * Four setting kinds; the constants carry no values or behavior of their own.
 */
package io.mimi.music.utils;

public enum SettingType {
    APP_VERSION,
    OSS_LICENSE,
    REFRESH_FORCE,
    AUDIO_CONFIGURATION
}
