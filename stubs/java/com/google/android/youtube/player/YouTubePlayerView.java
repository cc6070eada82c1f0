/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no
 * registry here serves. Written from the app's callers (DemoCustomPlayerControlActivity); only the
 * members they and the stand-in use.
 *
 * A plain stand-in of the YouTube service: it plays no picture or sound. Every video it loads lasts
 * VIDEO_LENGTH_MILLIS (a fixed ten minutes, as the stand-in has no service to ask). While playing,
 * the position advances with SystemClock.uptimeMillis, so under Robolectric the looper clock drives it.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * The player's view: black, with a time bar along the bottom and, in the DEFAULT style, the video
 * id at the top. initialize hands out the view's player, on the main thread after the call returns.
 */
public class YouTubePlayerView extends View implements YouTubePlayer.Provider {
    static final int VIDEO_LENGTH_MILLIS = 10 * 60 * 1000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Player player;

    /**
     * The library's YouTubePlayerView is a ViewGroup and throws IllegalStateException when its
     * context is not a YouTubeBaseActivity; this one is a plain View and takes any context.
     */
    public YouTubePlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /** Fails for a null or empty key. A view initialized before hands out the same player, restored. */
    @Override
    public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only a null or empty key fails here, and no service is asked; the library's view
                // checks the key with the YouTube service and can also fail for other reasons,
                // such as SERVICE_MISSING when the YouTube app is absent.
                if (developerKey == null || developerKey.isEmpty()) {
                    listener.onInitializationFailure(YouTubePlayerView.this,
                            YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
                    return;
                }
                boolean restored = player != null;
                if (!restored) {
                    player = new Player();
                }
                listener.onInitializationSuccess(YouTubePlayerView.this, player, restored);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        if (player != null) {
            player.release();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (player == null || player.videoId == null) {
            return;
        }
        float barHeight = dp(4f);
        float barTop = getHeight() - barHeight;
        paint.setColor(Color.GRAY);
        canvas.drawRect(0f, barTop, getWidth(), getHeight(), paint);
        if (player.duration > 0) {
            paint.setColor(Color.RED);
            canvas.drawRect(0f, barTop, getWidth() * (float) player.getCurrentTimeMillis() / player.duration,
                    getHeight(), paint);
        }
        if (player.style == YouTubePlayer.PlayerStyle.DEFAULT) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(dp(14f));
            canvas.drawText(player.videoId, dp(8f), dp(20f), paint);
        }
        if (player.playing) {
            postInvalidateDelayed(500);
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** The view's player. Its listeners are called through the main looper, after the call that caused them. */
    private final class Player implements YouTubePlayer {
        private PlayerStateChangeListener stateListener;
        private PlaybackEventListener playbackListener;
        private OnFullscreenListener fullscreenListener;
        private int fullscreenFlags;
        private PlayerStyle style = PlayerStyle.DEFAULT;
        private String videoId;
        /** Counts loads and releases, so a pending load that was overtaken does nothing. */
        private int loads;
        private int duration;
        /** The position at markUptime; while playing the position runs on from there. */
        private int position;
        private long markUptime;
        private boolean playing;
        private boolean fullscreen;
        private int orientationBeforeFullscreen;

        private final Runnable endOfVideo = new Runnable() {
            @Override
            public void run() {
                position = duration;
                playing = false;
                invalidate();
                if (playbackListener != null) {
                    playbackListener.onStopped();
                }
                if (stateListener != null) {
                    stateListener.onVideoEnded();
                }
            }
        };

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        @Override
        public void setFullscreenControlFlags(int flags) {
            fullscreenFlags = flags;
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
            this.style = style;
            invalidate();
        }

        @Override
        public void loadVideo(final String id, final int startTimeMillis) {
            stop();
            videoId = id;
            duration = 0;
            position = 0;
            final int load = ++loads;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (load != loads) {
                        return;
                    }
                    if (id == null || id.isEmpty()) {
                        videoId = null;
                        if (stateListener != null) {
                            stateListener.onError(ErrorReason.NOT_PLAYABLE);
                        }
                        return;
                    }
                    // This player never calls onBuffering, because it loads no data; the library's
                    // player reports buffering while the video's data arrives.
                    if (stateListener != null) {
                        stateListener.onLoading();
                    }
                    duration = VIDEO_LENGTH_MILLIS;
                    position = Math.max(0, Math.min(startTimeMillis, duration));
                    if (stateListener != null) {
                        stateListener.onLoaded(id);
                    }
                    start();
                    if (stateListener != null) {
                        stateListener.onVideoStarted();
                    }
                    if (playbackListener != null) {
                        playbackListener.onPlaying();
                    }
                }
            });
        }

        /** From the start again if the video had ended. */
        @Override
        public void play() {
            if (duration == 0 || playing) {
                return;
            }
            if (position >= duration) {
                position = 0;
            }
            start();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (playbackListener != null) {
                        playbackListener.onPlaying();
                    }
                }
            });
        }

        @Override
        public void pause() {
            if (!playing) {
                return;
            }
            stop();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (playbackListener != null) {
                        playbackListener.onPaused();
                    }
                }
            });
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        /** Keeps playing or paused as it was; the position is held within the video. */
        @Override
        public void seekToMillis(final int millis) {
            if (duration == 0) {
                return;
            }
            boolean wasPlaying = playing;
            stop();
            position = Math.max(0, Math.min(millis, duration));
            if (wasPlaying) {
                start();
            }
            invalidate();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (playbackListener != null) {
                        playbackListener.onSeekTo(millis);
                    }
                }
            });
        }

        @Override
        public int getDurationMillis() {
            return duration;
        }

        @Override
        public int getCurrentTimeMillis() {
            if (!playing) {
                return position;
            }
            return (int) Math.min(duration, position + SystemClock.uptimeMillis() - markUptime);
        }

        @Override
        public void setFullscreen(final boolean fullscreen) {
            if (fullscreen == this.fullscreen) {
                return;
            }
            // Only the requested orientation and the listener follow fullscreen here, and the view
            // keeps its size; the library's player takes over the whole screen.
            this.fullscreen = fullscreen;
            if ((fullscreenFlags & FULLSCREEN_FLAG_CONTROL_ORIENTATION) != 0 && getContext() instanceof Activity) {
                Activity activity = (Activity) getContext();
                if (fullscreen) {
                    orientationBeforeFullscreen = activity.getRequestedOrientation();
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(orientationBeforeFullscreen);
                }
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (fullscreenListener != null) {
                        fullscreenListener.onFullscreen(fullscreen);
                    }
                }
            });
        }

        @Override
        public void release() {
            // Once released, the library's player throws IllegalStateException from any further
            // call; this one keeps accepting calls and only drops its listeners and its tie to the
            // view.
            stop();
            loads++;
            videoId = null;
            duration = 0;
            position = 0;
            stateListener = null;
            playbackListener = null;
            fullscreenListener = null;
            if (player == this) {
                player = null;
            }
            invalidate();
        }

        /** Starts the clock at the current position and schedules the end of the video. */
        private void start() {
            markUptime = SystemClock.uptimeMillis();
            playing = true;
            mainHandler.postDelayed(endOfVideo, duration - position);
            invalidate();
        }

        /** Holds the position where it is now and cancels the end of the video. */
        private void stop() {
            position = getCurrentTimeMillis();
            playing = false;
            mainHandler.removeCallbacks(endOfVideo);
            invalidate();
        }
    }
}
