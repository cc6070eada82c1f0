/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no
 * registry here serves. Written from the app's callers (DemoCustomPlayerControlActivity); only the
 * members they and the stand-in use. The player is YouTubePlayerView's.
 */
package com.google.android.youtube.player;

/** A player of one video at a time. Call it, and expect its callbacks, on the main thread. */
public interface YouTubePlayer {
    /** Fullscreen control flag: the player turns the activity to landscape in fullscreen and back after. */
    int FULLSCREEN_FLAG_CONTROL_ORIENTATION = 1;

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setOnFullscreenListener(OnFullscreenListener listener);

    void setFullscreenControlFlags(int flags);

    void setPlayerStyle(PlayerStyle style);

    /** Loads the video and plays it from startTimeMillis. */
    void loadVideo(String videoId, int startTimeMillis);

    void play();

    void pause();

    boolean isPlaying();

    void seekToMillis(int millis);

    /** 0 until a video is loaded. */
    int getDurationMillis();

    int getCurrentTimeMillis();

    void setFullscreen(boolean fullscreen);

    /** Stops, unloads the video and drops the listeners. */
    void release();

    enum PlayerStyle {
        /** Title, controls and time bar. */
        DEFAULT,
        /** Only the time bar and play/pause controls. */
        MINIMAL
    }

    enum ErrorReason {
        /** The video id was null or empty. */
        NOT_PLAYABLE
    }

    /** What initializes players: YouTubePlayerView. */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        /** Playback stopped for a reason other than pause, such as the end of the video. */
        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }
}
