/*
 * Plays one video with the YouTube Android Player API under the activity's own play, pause,
 * fullscreen and seek-bar controls, and records the viewing when the user leaves with Back.
 * onCreate reads the video id and description from the launching intent and shows the practice and
 * test entries according to saved flags. The player reaches the activity through
 * onInitializationSuccess, which loads the video and attaches the listeners. While the video
 * plays, progressRunnable refreshes the remaining-time label every 100 ms through the shared
 * handler, and playbackListener starts and stops that loop. On Back the current position is saved
 * to preferences, posted to the server with Volley, and counted in the local database.
 */
package ellarel.atoz_mentors.Activities;

import app.course.PracticeFragment;
import app.database.DatabaseHelper;
import app.session.ApiEndpoints;
import app.session.AppFlags;
import app.session.PrefsManager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import ellarel.atoz_mentors.R;


public class DemoCustomPlayerControlActivity extends YouTubeBaseActivity implements YouTubePlayer.PlayerStateChangeListener, YouTubePlayer.OnFullscreenListener,
        YouTubePlayer.OnInitializedListener, View.OnClickListener {



    /**
     * Static, so the value is shared by every instance and is overwritten by each onCreate from
     * the "video_id" extra; getStringExtra gives null when that extra is absent.
     */
    public static String videoId = "";

    /**
     * The sensor variants let the device turn between normal and reverse portrait, or normal and
     * reverse landscape, while onFullscreen keeps the orientation locked to one of the two.
     */
    @SuppressLint("InlinedApi")
    private static final int portraitOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

    @SuppressLint("InlinedApi")
    private static final int landscapeOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    LinearLayout practiceLayout,testLayout;
    /**
     * Mirrors the player's fullscreen state as reported to onFullscreen; the fullscreen button
     * asks the player for the opposite of this value.
     */
    private boolean fullscreen;
    private ImageButton fullscreenButton;
    DatabaseHelper database;
    String watchCount;

    private YouTubePlayer youTubePlayer;
    private YouTubePlayerView playerView;

    private View controlsView;
    private TextView playTimeView;
    private SeekBar videoSeekBar;
    /**
     * Assigned in onCreate; progressRunnable reposts itself on it and playbackListener and
     * onDestroy cancel it.
     */
    private Handler handler = null;
    String videoDescription = "";
    LinearLayout touchLayout;
    TextView videoDescView;
    /**
     * Read from preferences in onCreate; 1 shows the matching layout and any other value hides it.
     */
    int practiceEnabled = 0;
    int testEnabled = 0;

    /**
     * Within this class it keeps its initial 0, which onBackPressed stores as the first record for
     * a lecture.
     */
    int lastPosition = 0;
    /**
     * Row count for the current lecture, refreshed in onBackPressed to choose between insert and
     * update.
     */
    int existingRecord = 0;
    private boolean autoRotate = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; Android rejects window features
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_custom_player);
        database = new DatabaseHelper(getApplicationContext());





        playerView = (YouTubePlayerView) findViewById(R.id.youtube_player_view);
        touchLayout = (LinearLayout) findViewById(R.id.liner1);
        videoDescView = (TextView) findViewById(R.id.video_desc);
        practiceLayout = (LinearLayout) findViewById(R.id.practice_text);
        testLayout = (LinearLayout) findViewById(R.id.test_text);

        fullscreenButton = (ImageButton) findViewById(R.id.fullscreen_button);
        fullscreenButton.setOnClickListener(this);
        fullscreen = false;

        // Initialization is asynchronous: the result comes back to onInitializationSuccess or
        // onInitializationFailure on this activity, and the same call is repeated from
        // onActivityResult for request code 1.
        playerView.initialize("YOUR_CLIENT_ID", this);

        Intent intent = getIntent();

        videoId = intent.getStringExtra("video_id");
        videoDescription = intent.getStringExtra("video_desc");

        videoDescView.setText(videoDescription);

        practiceEnabled = PrefsManager.getPracticeStatus(getApplicationContext());
        testEnabled = PrefsManager.getTestStatus(getApplicationContext());


        if(practiceEnabled == 1){
            practiceLayout.setVisibility(View.VISIBLE);
        }
        else{
            practiceLayout.setVisibility(View.GONE);
        }
        if(testEnabled == 1){
            testLayout.setVisibility(View.VISIBLE);
        }
        else{
            testLayout.setVisibility(View.GONE);
        }

        controlsView = findViewById(R.id.video_control);
        findViewById(R.id.play_video).setOnClickListener(this);
        findViewById(R.id.pause_video).setOnClickListener(this);


        // This is read once per onCreate. A later change to the system auto-rotate setting has no
        // effect on the flags given to setFullscreenControlFlags() until the activity is recreated.
        autoRotate = Settings.System.getInt(getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;

        playTimeView = (TextView) findViewById(R.id.play_time);
        videoSeekBar = (SeekBar) findViewById(R.id.video_seekbar);
        videoSeekBar.setOnSeekBarChangeListener(seekListener);

        // Leaving for practice resets the shared question position to the first question (index 0,
        // number 1) and clears PracticeFragment's selection and state, then finish() removes this
        // player from the back stack.
        practiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                Intent i = new Intent(DemoCustomPlayerControlActivity.this, MainActivity.class);
                i.putExtra("practice", "practice");
                // One dashboard stands: the one below is cleared, not left holding MainActivity's statics.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                AppFlags.questionIndex = 0;
                AppFlags.questionNumber = 1;
                PracticeFragment.selectedAnswer = 0;
                PracticeFragment.state = 0;
                startActivity(i);
                finish();
            }
        });
        // Created with the current thread's looper, here the main thread, so every post of
        // progressRunnable runs on the UI thread where the views can be updated.
        handler = new Handler();
        // Swallow all touches on this layout
        touchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

    }


    // Shows the remaining time and returns it in milliseconds
    private int updatePlayTime() {
        if (youTubePlayer == null) return 0;

        // Remaining time is duration minus position; with a duration of 300000 and a position of
        // 120000 this is 180000 ms, shown as "--:03:00".
        int timeInMillis = youTubePlayer.getDurationMillis() - youTubePlayer.getCurrentTimeMillis();
        String playTime = formatTime(timeInMillis);
        playTimeView.setText(playTime);
        return timeInMillis;
    }

    /**
     * Splits whole milliseconds into hours, minutes and seconds, writing "--" when there is no
     * full hour; for example 3725000 ms gives 3725 s, 62 min and 1 h, shown as "1:02:05".
     */
    private String formatTime(int millis) {
        int seconds = millis / 1000;
        int minutes = seconds / 60;
        int hours = minutes / 60;
        return (hours == 0 ? "--:" : hours + ":") + String.format("%02d:%02d", minutes % 60, seconds % 60);
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, com.google.android.youtube.player.YouTubeInitializationResult result) {
        // Only a toast is shown; youTubePlayer stays null, so the play, pause and fullscreen
        // buttons, which check for null, do nothing.
        Toast.makeText(this, "Failed to initialize Player.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdStarted() {
    }

    @Override
    public void onVideoEnded() {
    }



    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean restored) {
        if (player == null) {
            return;
        }
        youTubePlayer = player;
        // Fills the time label as soon as the player exists, before playback starts.
        updatePlayTime();
        player.setPlayerStateChangeListener(this);
        player.setOnFullscreenListener(this);
        // Fullscreen control flags
        player.setFullscreenControlFlags(autoRotate ? 15 : 11);
        // When restored is true the player resumes its earlier state, so the video is loaded only
        // on a fresh start, beginning 3000 ms into it.
        if (!restored) {
            player.loadVideo(videoId, 3000);
        }

        player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
        // With the player in MINIMAL style, the activity's own control panel is made visible for
        // play, pause and seeking.
        controlsView.setVisibility(View.VISIBLE);
        // A second set call, so playerStateListener replaces this activity as the state listener
        // and its onVideoStarted is the one that refreshes the label.
        player.setPlayerStateChangeListener(playerStateListener);
        player.setPlaybackEventListener(playbackListener);
    }


    @Override
    public void onError(YouTubePlayer.ErrorReason errorReason) {}

    @Override
    public void onFullscreen(boolean _fullscreen) {
        fullscreen = _fullscreen;
        // Entering fullscreen locks the screen to landscape and leaving it locks portrait.
        setRequestedOrientation(fullscreen ? landscapeOrientation : portraitOrientation);
    }

    @Override
    public void onLoaded(String s) {
    }

    @Override
    public void onVideoStarted() {

    }
    YouTubePlayer.PlaybackEventListener playbackListener =
            new YouTubePlayer.PlaybackEventListener() {
                @Override
                public void onPlaying() {
                    // One chain at a time: a pending post of the runnable is replaced, not added to.
                    handler.removeCallbacks(progressRunnable);
                    // The first tick comes after 100 ms and progressRunnable then reposts itself
                    // at the same interval; the label is also refreshed at once.
                    handler.postDelayed(progressRunnable, 100);
                    updatePlayTime();
                }

                @Override
                public void onBuffering(boolean b) {

                }

                @Override
                public void onPaused() {
                    // Removing pending posts ends the loop, because each run reposts itself only
                    // when it executes.
                    handler.removeCallbacks(progressRunnable);
                }

                @Override
                public void onStopped() {
                    handler.removeCallbacks(progressRunnable);
                }

                @Override
                public void onSeekTo(int i) {
                    handler.removeCallbacks(progressRunnable);
                    // Restarts the loop so the label follows the new position.
                    handler.postDelayed(progressRunnable, 100);
                }
            };
    YouTubePlayer.PlayerStateChangeListener playerStateListener =
            new YouTubePlayer.PlayerStateChangeListener() {
                @Override
                public void onLoading() {

                }

                @Override
                public void onAdStarted() {

                }

                @Override
                public void onVideoEnded() {

                }

                @Override
                public void onError(YouTubePlayer.ErrorReason errorReason) {

                }

                @Override
                public void onLoaded(String s) {

                }

                @Override
                public void onVideoStarted() {
                    updatePlayTime();
                }
            };



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // Repeats the initialization from onCreate when request code 1 returns, whatever the
            // result code is.
            getPlayerView().initialize("YOUR_CLIENT_ID", this);
        }
    }

    /**
     * Returns the player view typed as the Provider that initialize() is called on.
     */
    public YouTubePlayer.Provider getPlayerView() {
        return playerView;
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Turning the device to landscape asks the player for fullscreen, which reaches
        // onFullscreen and locks landscape; portrait leaves fullscreen. Before the player exists
        // the change is ignored.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (youTubePlayer == null) return;
            youTubePlayer.setFullscreen(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (youTubePlayer == null) return;
            youTubePlayer.setFullscreen(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pause_video:
                // Guarding on isPlaying() means pause acts only when isPlaying() is true, and play
                // only when it is false.
                if (youTubePlayer != null && youTubePlayer.isPlaying()) {
                    youTubePlayer.pause();
                }
                break;
            case R.id.play_video:
                if (youTubePlayer != null && !youTubePlayer.isPlaying()) {
                    youTubePlayer.play();
                }
                break;
            case R.id.fullscreen_button:
                // onFullscreen turns the new state into the orientation.
                if (youTubePlayer != null) {
                    youTubePlayer.setFullscreen(!fullscreen);
                }
                break;
        }
    }

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // youTubePlayer is set whenever this runs, since the runnable is posted only from
            // playbackListener, which is attached to the player in onInitializationSuccess.
            int timeInMillis = updatePlayTime();
            // Reposting comes before the end check, so the loop goes on until removeCallbacks is
            // called from playbackListener or onDestroy.
            handler.postDelayed(progressRunnable, 100);
            // Almost no time left: rewind, pause and reset the seek bar
            if (timeInMillis <= 1000) {
                // For example, with a 300000 ms duration and position 299200, the remaining 800 ms
                // is at most 1000, so playback jumps to 2000 ms and pauses before the video ends.
                youTubePlayer.seekToMillis(2000);
                youTubePlayer.pause();
                // setProgress notifies seekListener, which ignores fromUser. A change to 0
                // therefore also passes 0 to seekToMillis() after the seekToMillis(2000) above.
                videoSeekBar.setProgress(0);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The runnable would go on reposting itself and reading the released player.
        handler.removeCallbacks(progressRunnable);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed() runs first and finishes the activity; the saving steps below still
        // run in this same call.
        super.onBackPressed();
        // This stores the time watched as formatTime shows it, for example "--:01:05", not milliseconds.
        String watchTime = formatTime(youTubePlayer == null ? 0 : youTubePlayer.getCurrentTimeMillis());
        // Saved to preferences before saveWatchTime(), whose request parameters read it back from
        // there.
        PrefsManager.saveWatchTime(getApplicationContext(), watchTime);
        saveWatchTime();
        // The row count decides the branch below: 0 inserts a new record, any other count updates
        // the existing one.
        existingRecord = database.countTopicLearn(PrefsManager.getLectureId(getApplicationContext()));

        if(existingRecord == 0){
            // The first record stores lastPosition as a string, which is "0" here.
            database.insertTopicLearn(PrefsManager.getLectureId(getApplicationContext()), "" + lastPosition);
        }
        else{
            watchCount = database.getWatchVideoTime(PrefsManager.getLectureId(getApplicationContext()));
            // The stored value has to be an integer string, as Integer.parseInt throws otherwise;
            // it is incremented by one, so "3" becomes "4".
            int newCount = Integer.parseInt(watchCount) + 1;
            database.updateTopicLearn("" + newCount , PrefsManager.getLectureId(getApplicationContext()));
        }
    }

    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress is treated as a percentage of getDurationMillis(), and this assumes the player
            // is already set. For example, with getDurationMillis() = 300000, progress 50 gives
            // 150000, and progress 100 is capped to 298000.
            long seekValue;
            // Two seconds before the end is the highest target, so seeking to the end leaves 2000
            // ms, above the 1000 ms at which progressRunnable rewinds.
            long safeBounds = youTubePlayer.getDurationMillis() - 2000;
            seekValue = youTubePlayer.getDurationMillis() * progress / 100;
            if (seekValue > safeBounds) {
                seekValue = safeBounds;
            }
            youTubePlayer.seekToMillis((int) seekValue);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Posts the user id, lecture id and saved watch time to the add-learn-topic endpoint; both the
     * reply and any error are ignored.
     */
    public void saveWatchTime(){
        String url = ApiEndpoints.addLearnTopicUrl;

        Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // Volley calls getParams when it builds the request body, so these values are read
                // from preferences at send time; a missing watch time is sent as "0".
                params.put("user_id", PrefsManager.getUserId(getApplicationContext()));
                params.put("lecture_id", PrefsManager.getLectureId(getApplicationContext()));
                params.put("watch_video_time", PrefsManager.getWatchTime(getApplicationContext()) != null ? PrefsManager.getWatchTime(getApplicationContext()):"0");

                return params;
            }


        };
        // Each attempt gets a 10000 ms timeout, and retry() rethrows the error it is given, so a
        // failed request is not attempted again.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 10000;
            }

            @Override
            public int getCurrentTimeout() {
                return 10000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });
        // A new request queue is built on each call, from the application context.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);

    }


}
