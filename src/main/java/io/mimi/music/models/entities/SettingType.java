/*
 * Two setting kinds, app version and open-source license, told apart by constant.
 */
package io.mimi.music.models.entities;

public enum SettingType {
    APP_VERSION,
    OSS_LICENSE
}
