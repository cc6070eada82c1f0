/*
 * Countdown that passes each tick's remaining milliseconds to a Login_Activity and enables its
 * resend button when time runs out. setActivity must be called before callbacks can reach the
 * screen; ticks and the finish that arrive while no activity is set are dropped.
 */
package app.session;

import android.os.CountDownTimer;

import ellarel.atoz_mentors.Activities.Login_Activity;

public class LoginCountDownTimer extends CountDownTimer {
    private Login_Activity activity;

    public LoginCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setActivity(Login_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        if (activity != null) {
            activity.enableResendButton();
        }
    }
    @Override
    public void onTick(long millisUntilFinished) {
        if (activity != null) {
            activity.updateResendTimer(millisUntilFinished);
        }
    }
}
