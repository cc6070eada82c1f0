/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no
 * registry here serves. Written from the app's callers (DemoCustomPlayerControlActivity); only the
 * members they and the stand-in use.
 */
package com.google.android.youtube.player;

/** Why a player could not be initialized. */
public enum YouTubeInitializationResult {
    /** The developer key was null or empty. */
    DEVELOPER_KEY_INVALID
}
