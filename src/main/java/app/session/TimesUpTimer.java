/*
 * Countdown for a timed test. Each tick packs the remaining milliseconds into a Bundle, and the
 * finish packs the text "TimesUp" into one. Each Bundle travels inside a Message to one of two
 * Handlers. The Handlers call updateTimerView or onTimerFinished on a newly constructed
 * TestFragment.
 */
package app.session;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import app.course.TestFragment;

public class TimesUpTimer extends CountDownTimer{

    String finishText = "TimesUp";
    long millisInFuture,countDownInterval;
    Context context;

    /**
     * A Handler built without a Looper argument binds to the constructing thread's looper, so the
     * timer must be created on a thread that has one.
     */
    private Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {

            // Get the remaining time from the message

            Bundle bundle = message.getData();
            // The key "millisUntilFinished" must match the one written in onTick.
            long millisUntilFinished = bundle.getLong("millisUntilFinished");
            new TestFragment().updateTimerView(millisUntilFinished);

        }

    };

    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {

            // Get the finish text from the message

            Bundle bundle = message.getData();
            // The key "finishmsg" must match the one written in onFinish, which always puts
            // finishText.
            String finishMsg = bundle.getString("finishmsg");
            new TestFragment().onTimerFinished(finishMsg);

        }

    };

    public TimesUpTimer(long millisInFuture, long countDownInterval, Context context) {
        super(millisInFuture, countDownInterval);

        this.countDownInterval = countDownInterval;
        this.millisInFuture = millisInFuture;
        this.context = context;
    }

    @Override
    public void onFinish() {

        Bundle bundle = new Bundle();
        bundle.putString("finishmsg", finishText);
        Message message = new Message();
        message.setData(bundle);
        // Delivered through finishHandler rather than called directly, so the fragment call runs
        // on the handler's thread.
        finishHandler.sendMessage(message);


    }

    @Override
    public void onTick(long millisUntilFinished) {

        Bundle bundle = new Bundle();
        bundle.putLong("millisUntilFinished", millisUntilFinished);
        Message message = new Message();
        message.setData(bundle);
        // One message is posted per tick, each carrying that tick's remaining time.
        tickHandler.sendMessage(message);

    }

}
