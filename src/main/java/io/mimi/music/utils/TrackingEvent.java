/*
 * Event names passed to TrackingManager.trackEvent; each string becomes the Google Analytics
 * action and the name passed to mMixpanelTracker.a.
 */
package io.mimi.music.utils;

public class TrackingEvent {
    public static final String EVENT_P_FIRST_OPEN = "P- First Open";
    public static final String EVENT_ENTER_APP = "Enter App";
    public static final String EVENT_PLAY_SONG = "Play Song";
    public static final String EVENT_SONG_COMPLETED = "Song Completed";
    public static final String EVENT_LOW_MEMORY = "Low Memory";
}
