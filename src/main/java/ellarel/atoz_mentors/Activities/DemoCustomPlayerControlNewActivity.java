/*
 * Plays one video with the android-youtube-player library, whose IFrame player is started by hand
 * with its controls and fullscreen button turned on. onCreate shows or hides the practice and test
 * entries from saved flags, reads the video id and description from the intent, and registers a
 * back callback before building the player. In fullscreen the library's view is moved into a
 * separate container and the inline player is hidden, with fullscreenFlag recording the state so
 * that Back leaves fullscreen before finishing.
 */
package ellarel.atoz_mentors.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

import app.course.PracticeFragment;
import app.session.AppFlags;
import app.session.PrefsManager;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import kotlin.Unit;

import ellarel.atoz_mentors.R;

public final class DemoCustomPlayerControlNewActivity extends AppCompatActivity {

    private boolean fullscreenFlag;
    /**
     * Empty and "Description" remain when the intent carries no extras or lacks the key.
     */
    private String videoId = "";
    private String videoDescription = "Description";
    /**
     * Public and also reached through the getters and setters below; initPracticeAndTestViews
     * assigns both from the layout.
     */
    public LinearLayout practice_text;
    public LinearLayout test_text;

    public LinearLayout getTestText() {
        return this.test_text;
    }

    public void setTestText(LinearLayout linearLayout) {
        this.test_text = linearLayout;
    }

    public LinearLayout getPracticeText() {
        return this.practice_text;
    }

    public void setPracticeText(LinearLayout linearLayout) {
        this.practice_text = linearLayout;
    }

    private YouTubePlayer youTubePlayer;

    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // In fullscreen, Back calls toggleFullscreen() instead of finishing. youTubePlayer is set
            // by then, since fullscreen is entered only through the button wired in the ready callback.
            if (fullscreenFlag) {
              youTubePlayer.toggleFullscreen();
            } else {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_demo_custom_player_control_new2);


        initPracticeAndTestViews();
        loadIntentData();




        // Registered with enabled set to true and never disabled, so every Back press goes through
        // the callback.
        getOnBackPressedDispatcher().addCallback(backPressedCallback);

        final YouTubePlayerView youTubePlayerView = findViewById(R.id.youtube_player_view);
        final FrameLayout fullScreenViewContainer = findViewById(R.id.full_screen_view_container);


        // Both options set to 1 turn on the IFrame player's controls and its fullscreen button.
        IFramePlayerOptions playerOptions = new IFramePlayerOptions.Builder()
                .controls(1)
                .fullscreen(1)
                .build();


        // This has to stay off before the initialize() call below that passes playerOptions.
        youTubePlayerView.setEnableAutomaticInitialization(false);

        youTubePlayerView.addFullscreenListener(new com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener() {


            @Override
            public void onExitFullscreen() { // exit fullscreen

                // The container is emptied on exit, so the next enter adds the fullscreen view to
                // an empty container.
                fullscreenFlag = false;

                youTubePlayerView.setVisibility(View.VISIBLE);
                fullScreenViewContainer.setVisibility(View.GONE);
                fullScreenViewContainer.removeAllViews();
            }

            @Override
            public void onEnterFullscreen(View view, kotlin.jvm.functions.Function0<Unit> exitFullscreen) { // enter fullscreen

                // The view passed in by the library replaces the inline player until
                // onExitFullscreen reverses this.
                fullscreenFlag = true;

                youTubePlayerView.setVisibility(View.GONE);
                fullScreenViewContainer.setVisibility(View.VISIBLE);
                fullScreenViewContainer.addView(view);
            }
        });

        youTubePlayerView.initialize(new com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                // Kept in a field so the back callback can call toggleFullscreen().
                DemoCustomPlayerControlNewActivity.this.youTubePlayer = youTubePlayer;

                // The start time is in seconds, with 0f meaning the beginning; the id is empty
                // when no "video_id" extra was given.
                youTubePlayer.loadVideo(videoId, 0f);

                final Button enterFullscreenButton = findViewById(R.id.enter_fullscreen_button);

                // The fullscreen button is wired only here, so it does nothing before the player
                // is ready.
                enterFullscreenButton.setOnClickListener(view -> {
                    youTubePlayer.toggleFullscreen();
                });
            }
        }, playerOptions);

        // The view observes the activity's lifecycle, so the library receives its lifecycle
        // events, such as destruction.
        getLifecycle().addObserver(youTubePlayerView);
    }
    private void loadIntentData() {
        // With no extras both fields keep their defaults; getString with a default also covers a
        // missing key.
        Bundle extras =getIntent().getExtras();
        if (extras != null) {
            videoId = extras.getString("video_id", "");
            videoDescription = extras.getString("video_desc", "Description");
        }
        TextView videoDescView = findViewById(R.id.video_desc);
        if(videoDescView!=null)
            videoDescView.setText(videoDescription);
    }
    private void initPracticeAndTestViews() {
        practice_text = findViewById(R.id.practice_text);
        test_text = findViewById(R.id.test_text);
        int practiceStatus = PrefsManager.getPracticeStatus(getApplicationContext());
        int testStatus = PrefsManager.getTestStatus(getApplicationContext());
        // Status 1 shows the entry and any other value hides it.
        if (practiceStatus == 1) {
            getPracticeText().setVisibility(View.VISIBLE);
        } else {
            getPracticeText().setVisibility(View.GONE);
        }
        if (testStatus == 1) {
            getTestText().setVisibility(View.VISIBLE);
        } else {
            getTestText().setVisibility(View.GONE);
        }
        // Before returning to MainActivity for practice, the shared question position is reset to
        // index 0 and number 1 and PracticeFragment's selection and state are cleared; finish()
        // then removes this player from the back stack.
        practice_text.setOnClickListener(view -> {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("practice", "practice");
            // One dashboard stands: the one below is cleared, not left holding MainActivity's statics.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            AppFlags.questionIndex = 0;
            AppFlags.questionNumber = 1;
            PracticeFragment.selectedAnswer = 0;
            PracticeFragment.state = 0;

            startActivity(intent);
            finish();
        });
    }

}
