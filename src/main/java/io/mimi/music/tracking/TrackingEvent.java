/*
 * Package-private string constants naming tracking events and parameters. The first block holds
 * parameter keys for timing statistics of processing, relative processing, resampling and
 * decoding, plus sample rate, MIME type, data source path, total time and buffer duration, grouped
 * with the processing_debug_info event name. Later blocks name events for first open, the sign-up
 * and log-in steps, source selection, playlist use and playback, the eo screens, entering and
 * leaving the app, and low memory.
 */
package io.mimi.music.tracking;

class TrackingEvent {
    /**
     * Each constant is a compile-time constant, so classes in this package copy the value in when
     * compiled; after a change, those users must be recompiled.
     */
    static final String DEBUG_PROC_MS = "processingMs";
    static final String DEBUG_PROC_MEAN_MS = "processingMeanMs";
    static final String DEBUG_PROC_STD_MS = "processingStdMs";
    static final String DEBUG_PROC_MIN_MS = "processingMinMs";
    static final String DEBUG_PROC_MAX_MS = "processingMaxMs";
    static final String DEBUG_PROC_REL_MS = "processingRelativeMs";
    static final String DEBUG_PROC_REL_MEAN_MS = "processingRelativeMeanMs";
    static final String DEBUG_PROC_REL_STD_MS = "processingRelativeStdMs";
    static final String DEBUG_PROC_REL_MIN_MS = "processingRelativeMinMs";
    static final String DEBUG_PROC_REL_MAX_MS = "processingRelativeMaxMs";
    static final String DEBUG_RES_MS = "resamplingMs";
    static final String DEBUG_RES_MEAN_MS = "resamplingMeanMs";
    static final String DEBUG_RES_STD_MS = "resamplingStdMs";
    static final String DEBUG_RES_MIN_MS = "resamplingMinMs";
    static final String DEBUG_RES_MAX_MS = "resamplingMaxMs";
    static final String DEBUG_TOTAL_MS = "totalProcessMs";
    static final String DEBUG_SAMPLE_RATE = "sampleRate";
    static final String DEBUG_MIME = "mime";
    static final String DEBUG_DS = "dataSourcePath";
    static final String DEBUG_DEC_MEAN_MS = "decodingMeanMs";
    static final String DEBUG_DEC_STD_MS = "decodingStdMs";
    static final String DEBUG_DEC_MIN_MS = "decodingMinMs";
    static final String DEBUG_DEC_MAX_MS = "decodingMaxMs";
    static final String DEBUG_DEC_MS = "decodingMs";
    static final String DEBUG_BUF_DUR_MS = "bufferDurationMs";
    /**
     * The one event name in the block of debug keys above it.
     */
    static final String EVENT_DEBUG_INFO = "processing_debug_info";

    static final String EVENT_FIRST_OPEN = "first_app_open";

    /**
     * Sign-up steps are declared in order: initiate, name, email and country screens, then finish.
     */
    static final String EVENT_INITIATE_SIGN_UP = "initiate_sign_up";
    static final String EVENT_SU_NAME_SCREEN = "su_name";
    static final String EVENT_SU_EMAIL_SCREEN = "su_email";
    static final String EVENT_SU_COUNTRY_SCREEN = "su_country";
    static final String EVENT_FINISH_SIGN_UP = "finish_sign_up";

    static final String EVENT_INITIATE_LOG_IN = "initiate_log_in";
    static final String EVENT_FINISH_LOG_IN = "finish_log_in";

    static final String EVENT_SELECT_SOURCE = "select_source";
    static final String EVENT_VISIT_MIMI_PLAYLIST = "visit_mimi_playlist";
    static final String EVENT_ADD_FIRST_SONG_MIMI_PLAYLIST = "add_first_song_to_mimi_playlist";
    /**
     * Local and Spotify playback use separate names, so the two sources are counted apart for both
     * completion and play.
     */
    static final String EVENT_SONG_COMPLETED = "song_completed";
    static final String EVENT_SPOTIFY_SONG_COMPLETED = "spotify_song_completed";
    static final String EVENT_SPOTIFY_PLAY_SONG = "spotify_play_song";
    static final String EVENT_PLAY_SONG = "play_song";
    static final String EVENT_SHARE_INVITE = "initiate_share_invite";

    /**
     * One eo_ event per screen, plus a separate event for the Spotify login step.
     */
    static final String EVENT_EO_FIRST_SCREEN = "eo_first_screen";
    static final String EVENT_EO_SEX_SCREEN = "eo_sex_screen";
    static final String EVENT_EO_AGE_SCREEN = "eo_age_screen";
    static final String EVENT_EO_FEEDBACK_SCREEN = "eo_feedback_screen";
    static final String EVENT_EO_RATE_SCREEN = "eo_rate_screen";
    static final String EVENT_EO_BARMER_SCREEN = "eo_barmer_screen";
    static final String EVENT_EO_PERSONALIZE_SCREEN = "eo_personalize_screen";
    static final String EVENT_EO_MUSIC_SCREEN = "eo_music_screen";
    static final String EVENT_EO_SPOTIFY_SCREEN = "eo_spotify_screen";
    static final String EVENT_EO_SPOTIFY_LOGIN = "eo_spotify_login";

    /**
     * A matched pair for entering and leaving the app.
     */
    static final String EVENT_ENTER_APP = "enter_app";
    static final String EVENT_EXIT_APP = "exit_app";

    static final String EVENT_LOW_MEMORY = "low_memory";
}
