/*
 * Listens for SMS Retriever broadcasts and passes the outcome to smsListener. On success it hands
 * over the consent intent found in the extras; on timeout it calls onTimeout. Broadcasts with
 * other actions and other status codes are ignored. smsListener is used without a null check, so
 * it must be set before a broadcast arrives.
 */
package app.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class SmsBroadcastReceiver extends BroadcastReceiver {
    public SmsBroadcastReceiver() {
    }
    /**
     * Callback pair the receiver reports to, one method for each handled status code.
     */
    public interface SmsListener {
        void onConsentIntent(Intent intent);
        void onTimeout();
    }

    public SmsListener smsListener;


    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            final Bundle extras = intent.getExtras();
            // The status is stored under EXTRA_STATUS; its code selects the branch below.
            final Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    // Get consent intent
                    Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                    smsListener.onConsentIntent(consentIntent);


                    break;
                case CommonStatusCodes.TIMEOUT:
                    smsListener.onTimeout();
                    break;
            }
        }
    }
}
