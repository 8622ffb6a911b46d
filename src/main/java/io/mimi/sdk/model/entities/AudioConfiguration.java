/*
 * Holds device audio settings. The shown setup path reads only sampleRate and bufferSize, and
 * dataSource starts as NONE.
 */
package io.mimi.sdk.model.entities;

public class AudioConfiguration {
    public int androidApiVersion;
    public int bufferSize;
    public DataSource dataSource = DataSource.NONE;
    public String deviceModel;
    public String manufacturer;
    public int sampleRate;

    public enum DataSource {
        NONE,
        API,
        BUNDLE,
        NATIVE
    }
}
