/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no
 * registry here serves. Written from the app's callers (DemoCustomPlayerControlActivity); only the
 * members they and the stand-in use.
 */
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * The activity that hosts YouTubePlayerViews. The stand-in's views release their player when they
 * leave the window, so this adds nothing to Activity.
 */
public class YouTubeBaseActivity extends Activity {
}
