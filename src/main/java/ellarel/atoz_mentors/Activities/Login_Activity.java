/*
 * Runs a login screen. The mobile number, name and email are checked on the device, then posted to
 * the login endpoint, and the JSON reply decides whether to show an OTP dialog, open the main
 * screen or open registration. The OTP dialog posts codes to the verify endpoint and can ask for a
 * resend, with the resend button driven by a two-minute countdown. An SMS consent flow started in
 * onCreate, plus a receiver registered in onStart and unregistered in onStop, can fill the code
 * from an incoming message. Every request uses the static progressDialog, which showProgress opens
 * and the network callbacks close through dismissProgress.
 */
package ellarel.atoz_mentors.Activities;

import app.session.ApiEndpoints;
import app.session.LoginCountDownTimer;
import app.session.PrefsManager;
import app.session.SmsBroadcastReceiver;
import app.session.ToastUtils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.gms.auth.api.phone.SmsRetriever;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import ellarel.atoz_mentors.R;

/**
 * Keeps the form views, the OTP dialog and the server's user id between callbacks. Volley delivers
 * responses on the main thread by default, so these fields are read and written from that thread
 * without locking.
 */
public class Login_Activity extends AppCompatActivity {

    /**
     * Form inputs. Their text is read again inside each request's getParams, so the values sent
     * are those present when Volley builds the body.
     */
    EditText mobileInput,nameInput,emailInput;
    /**
     * Set only by showOtpDialog. The verify button and fillOtpFromSms write to or read from it, so
     * it stays null until the first OTP dialog is built.
     */
    TextView otpInput;
    Dialog otpDialog;
    TextView otpMobileText;
    /**
     * Assigned to this in onCreate just after requestPermissions runs; every later use of context
     * depends on that assignment.
     */
    Context context;
    LinearLayout loginButton;
   /**
    * Filled from user_details in a successful login reply, then handed to the OTP dialog and to
    * Registration_Activity.
    */
   String  userId;
    /**
     * Static and shared by all requests. showProgress replaces it with a new dialog, and
     * dismissProgress closes whichever dialog it points to at that moment.
     */
    static ProgressDialog progressDialog;
    /**
     * Holds one boolean, stored under the name of permissions[0] and set after the first request
     * attempt. A later denial with no rationale due can then be treated as permanent.
     */
    private SharedPreferences permissionPrefs;
    /**
     * Checked and requested as one group. requestPermissions and onRequestPermissionsResult index
     * it by positions 0 to 2.
     */
    String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+";
    SmsBroadcastReceiver smsReceiver;
    /**
     * Request code for the SMS consent screen. onActivityResult reads the message only when this
     * code returns with RESULT_OK.
     */
    private static final int REQ_USER_CONSENT = 200;
    private static final int REQUEST_PERMISSION_SETTING = 101;
    /**
     * Puts the first run of six digits found in the SMS into the OTP field. The group's empty
     * alternative lets the match start anywhere, so for "Your code is 482913" the field gets
     * 482913. A message with no six digits in a row leaves the field unchanged.
     */
    private void fillOtpFromSms(String sms) {
        Pattern otpPattern = Pattern.compile("(|^)\\d{6}");
        Matcher matcher = otpPattern.matcher(sms);
        if (matcher.find()) {
            otpInput.setText(matcher.group(0));
        }
    }
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    /**
     * Static so any callback can call it. The null and isShowing checks allow calls when no dialog
     * exists or it is already closed, which happens because several paths dismiss more than once.
     */
    public static void dismissProgress()
    {
        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
    /**
     * Uses the NetworkInfo API. Returns true only when there is an active network and it reports
     * itself connected; no active network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Builds a fresh receiver on each onStart and registers it for the SMS Retriever broadcast,
     * requiring the sender to hold the Play services SEND permission. When the receiver passes
     * back a consent intent, it is started under REQ_USER_CONSENT so the user can approve sharing
     * the message. Timeouts are ignored. onStop must unregister this same instance.
     */
    private void registerSmsReceiver() {
        smsReceiver = new SmsBroadcastReceiver();
        smsReceiver.smsListener = new SmsBroadcastReceiver.SmsListener() {
            @Override public void onConsentIntent(Intent intent) { startActivityForResult(intent, REQ_USER_CONSENT); }
            @Override public void onTimeout() {  }
        };
        IntentFilter filter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
        registerReceiver(smsReceiver, filter, "com.google.android.gms.auth.api.phone.permission.SEND", null);
    }
    /**
     * Asks Play services to watch for an incoming SMS from any sender, since the sender filter is
     * null. The approved message then arrives through the receiver and onActivityResult. Both
     * listeners are empty, so a failure only means there is no automatic fill.
     */
    private void startSmsUserConsent() {
        SmsRetriever.getClient(context)
                .startSmsUserConsent(null)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                    }
                });
    }
    /**
     * Posts user_id and the current mobile field to the resend endpoint. Any status, and a JSON
     * parse error, just closes the progress dialog; only a network error shows a toast. The caller
     * in showOtpDialog handles the timer and the button.
     */
    public void resendOtp(final String userId, String otpText) {
        Request<String> resendRequest = new StringRequest(Request.Method.POST,
                ApiEndpoints.resendOtpUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");
                    String status = jsonObject.getString("status");
                    if(status.equals("true"))
                    {

                        dismissProgress();
                    }
                    else
                    {

                        dismissProgress();
                    }
                }catch (JSONException e)
                {
                    e.printStackTrace();
                    dismissProgress();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(Login_Activity.this, volleyError.toString(), Toast.LENGTH_SHORT).show();
                        dismissProgress();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("user_mobile_no",mobileInput.getText().toString());
                return params;
            }

        };
        // Each attempt waits up to 10 seconds. retry rethrows at once, so Volley never makes a
        // second attempt, and the first timeout or failure goes straight to the error listener.
        resendRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 10000;
            }
            @Override
            public int getCurrentRetryCount() {
                return 10000;
            }
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        // A new request queue is created on every call instead of being shared.
        final RequestQueue requestQueue = Volley.newRequestQueue(Login_Activity.this);
        resendRequest.setShouldCache(false);
        requestQueue.add(resendRequest);
    }


    /**
     * Sends the login form and routes on the reply. The caller opens the progress dialog right
     * after this returns, so the dismissProgress here only clears a dialog left from an earlier
     * request. The response arrives later on the main thread, after showProgress has run.
     */
    public void registerUser() {
        dismissProgress();

        Request<String> registerRequest = new StringRequest(Request.Method.POST,
                ApiEndpoints.loginUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgress();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");
                    String status = jsonObject.getString("status");
                    // Only the exact string "true" counts as success; any other status shows the
                    // server's message as a toast.
                    if(status.equals("true"))
                    {

                        // optString returns an empty string for a missing key. So a reply without
                        // mob_verification_status skips the OTP branch and goes on to the profile
                        // check.
                        JSONObject userDetails = jsonObject.getJSONObject("user_details");
                        userId = userDetails.optString("user_id");
                        String verificationStatus = userDetails.optString("mob_verification_status");
                        String profileCompleted = userDetails.optString("is_profile_completed");
                        String courseId = userDetails.optString("course_id");
                        String profileImage = userDetails.optString("user_profile_img");
                        String course_title = userDetails.optString("course_title");

                        // Routing order: an unverified mobile ("0") opens the OTP dialog.
                        // Otherwise, is_profile_completed "1" saves course and user data and opens
                        // MainActivity, closing this screen. Anything else opens
                        // Registration_Activity with the user id and leaves this screen on the
                        // back stack.
                        if(verificationStatus.equals("0"))
                        {
                            // ignore repeated logins within 10 seconds of the last OTP dialog
                            if (SystemClock.elapsedRealtime() - lastOtpDialogTime < 10000) return;
                            // elapsedRealtime keeps counting through sleep and ignores wall-clock
                            // changes. For example, a second login reply 4 s after the dialog
                            // opened is dropped, while one at 12 s builds a new dialog.
                            lastOtpDialogTime = SystemClock.elapsedRealtime();
                             showOtpDialog(userId);


                        }
                        else if(profileCompleted.equals("1"))
                        {
                            PrefsManager.saveCourseId(context, courseId);
                            PrefsManager.saveUserData(context,userId,profileImage,course_title);
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.putExtra("practice","");
                            startActivity(intent);
                            finish();
                        }
                        else {
                            Intent intent = new Intent(Login_Activity.this, Registration_Activity.class);
                            intent.putExtra("user_id_login",userId);
                            startActivity(intent);
                        }

                    }
                    else
                    {
                        ToastUtils.show(context,message,Toast.LENGTH_SHORT);

                    }
                }catch (JSONException e)
                {
                    // Reached when the reply is not valid JSON or lacks message, status or
                    // user_details, because getString and getJSONObject throw where optString
                    // would not.
                    e.printStackTrace();
                    dismissProgress();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtils.show(context, volleyError.toString(), Toast.LENGTH_SHORT);
                        dismissProgress();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                // A missing FCM token is sent as an empty string rather than left out of the form.
                String fcm_id= PrefsManager.getFcmToken(context)!=null?PrefsManager.getFcmToken(context):"";
                Map<String, String> params = new HashMap<>();
                params.put("user_mobile_no",mobileInput.getText().toString());
                params.put("user_full_name", nameInput.getText().toString());
                params.put("user_email", emailInput.getText().toString());
                // ANDROID_ID identifies the device to the server; on Android 8.0 and later its
                // value is scoped per app signing key and user.
                params.put("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                params.put("fcm_id", fcm_id);
                return params;
            }

        };
        registerRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 10000;
            }
            @Override
            public int getCurrentRetryCount() {
                return 10000;
            }
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        final RequestQueue requestQueue = Volley.newRequestQueue(Login_Activity.this);
        registerRequest.setShouldCache(false);
        requestQueue.add(registerRequest);
    }

    /**
     * Posts the typed code together with user_id and the mobile number. On status "true" the OTP
     * dialog closes, Registration_Activity opens with the user id, and this screen finishes. On
     * any other status the server message is shown and the dialog still closes, so a new dialog
     * needs another login. Progress closes on every path.
     */
    public void verifyOtp(final String userId, final String otpText) {

        Request<String> verifyRequest = new StringRequest(Request.Method.POST,
                ApiEndpoints.verifyOtpUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String message = jsonObject.getString("message");
                    String status = jsonObject.getString("status");
                    if(status.equals("true"))
                    {
                        otpDialog.dismiss();

                        Intent intent = new Intent(Login_Activity.this, Registration_Activity.class);
                        intent.putExtra("user_id_login",userId);
                        startActivity(intent);
                        finish();
                    }
                    else
                    {
                        Toast.makeText(Login_Activity.this, message, Toast.LENGTH_SHORT).show();
                        otpDialog.dismiss();

                    }
                    dismissProgress();
                }catch (JSONException e)
                {
                    e.printStackTrace();
                    dismissProgress();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(Login_Activity.this, volleyError.toString(), Toast.LENGTH_SHORT).show();
                        dismissProgress();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("verification_code", otpText);
                params.put("user_mobile_no",mobileInput.getText().toString());

                return params;
            }

        };
        verifyRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 10000;
            }
            @Override
            public int getCurrentRetryCount() {
                return 10000;
            }
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        final RequestQueue requestQueue = Volley.newRequestQueue(Login_Activity.this);
        verifyRequest.setShouldCache(false);
        requestQueue.add(verifyRequest);

    }
    /**
     * Called from onCreate. If any of the three permissions is missing, it takes one of three
     * paths. If a rationale is due, a dialog's Grant button asks again. If the flag is unset, the
     * system prompt is shown directly. If the flag is set and no rationale is due, a dialog's
     * Grant button opens this app's settings page.
     */
    public void requestPermissions()
    {
        if (ContextCompat.checkSelfPermission(Login_Activity.this, permissions[0]) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(Login_Activity.this, permissions[1]) != PackageManager.PERMISSION_GRANTED  ||
                ContextCompat.checkSelfPermission(Login_Activity.this, permissions[2]) != PackageManager.PERMISSION_GRANTED
        ) {
           if (ActivityCompat.shouldShowRequestPermissionRationale(Login_Activity.this,
                    permissions[0]) || ActivityCompat.shouldShowRequestPermissionRationale(Login_Activity.this,
                    permissions[1])|| ActivityCompat.shouldShowRequestPermissionRationale(Login_Activity.this,
                    permissions[2])) {

                //Show Information about why you need the permission
                AlertDialog.Builder builder = new AlertDialog.Builder(Login_Activity.this);
                builder.setTitle("Need Multiple Permissions");
                builder.setMessage("This app needs Camera and Read External Storage permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(Login_Activity.this, permissions, 100);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                });
                builder.show();
            }
            else if (!permissionPrefs.getBoolean(permissions[0], false)) {
                //just request the permission
                ActivityCompat.requestPermissions(Login_Activity.this, permissions, 100);
            }
            else
                {
                    //Previously Permission Request was cancelled with 'Dont Ask Again',
                    // Redirect to Settings after showing Information about why you need the permission
                    AlertDialog.Builder builder = new AlertDialog.Builder(Login_Activity.this);
                    builder.setTitle("Need Multiple Permissions");
                    builder.setMessage("This app needs Camera and Read External Storage permissions.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, REQUEST_PERMISSION_SETTING);

                            Toast.makeText(getBaseContext(), "Go to Permissions to Grant  Camera and Read External Storage", Toast.LENGTH_SHORT).show();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                        }
                    });
                    builder.show();
            }

            // Runs on every path where a permission was missing, recording that a request was
            // attempted. commit writes synchronously, so the next onCreate sees the flag. The flag
            // is keyed by permissions[0] but stands for the whole group.
            SharedPreferences.Editor editor = permissionPrefs.edit();
            editor.putBoolean(permissions[0], true);
            editor.commit();
        }
    }
    private long lastOtpDialogTime = 0; // time the OTP dialog was last shown

    /**
     * Looks the button up inside otpDialog, so showOtpDialog must have built the dialog first.
     */
    public void enableResendButton() {
        TextView resendOtp = otpDialog.findViewById(R.id.regenrate_button);
        resendOtp.setEnabled(true);
    }

    /**
     * Shows whole seconds left, rounding down: 65400 ms gives "Left 65 (s)", and anything under
     * 1000 ms gives 0 and the label "Resend". The button's enabled state is not touched here.
     */
    public void updateResendTimer(long millisUntilFinished) {
        long seconds = millisUntilFinished / 1000;
        TextView resendOtp = otpDialog.findViewById(R.id.regenrate_button);
        String text = "Left " + seconds + " (s)";
        if (seconds == 0) text = "Resend";
        resendOtp.setText(text);
    }
    /**
     * Builds a new OTP dialog on each call that cannot be cancelled by back press or an outside
     * touch, and binds otpInput to it. It starts a 120-second countdown that ticks every second,
     * with the resend button disabled. Verify refuses an empty code; resend restarts the timer,
     * disables the button again and posts a resend request.
     */
    public void showOtpDialog(final String userId) {

        otpDialog = new Dialog(context);
        Display display = getWindowManager().getDefaultDisplay();
        // The dialog is 20 px narrower than the display; for example, a 1080 px screen gives 1060
        // px. Its height wraps the content.
        int width = display.getWidth();
        int dialogWidth=width-20;
        otpDialog.setCancelable(false);
        otpDialog.setCanceledOnTouchOutside(false);
        otpDialog.setContentView(R.layout.demo_otppopup);
        otpDialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        otpDialog.setCancelable(false);
        otpInput = otpDialog.findViewById(R.id.otp);

        TextView verifyOtpButton = otpDialog.findViewById(R.id.verify_button);

        // The timer is local and captured by the resend listener, so each dialog has its own
        // timer. setActivity hands it this activity.
        final LoginCountDownTimer timer = new LoginCountDownTimer(  120000L, 1000L);
        timer.setActivity(Login_Activity.this);
        verifyOtpButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                if(otpInput.getText().toString().equals("")) {
                    Toast.makeText(context, "Please Enter OTP", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    verifyOtp(userId,otpInput.getText().toString());
                    // verifyOtp is queued before showProgress, but its reply is delivered later on
                    // the main thread, so the progress dialog is already showing when a callback
                    // dismisses it.
                    showProgress();
                }
            }
        });
        final TextView resendOtp = otpDialog.findViewById(R.id.regenrate_button);
        otpMobileText=otpDialog.findViewById(R.id.otpmob_no);
        otpMobileText.setText(mobileInput.getText().toString()+" and at "+emailInput.getText().toString());
        resendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                timer.start();
                resendOtp.setEnabled(false);
                 resendOtp(userId, otpInput.getText().toString());
                showProgress();
            }
        });
        // The button starts disabled, and the timer starts before the dialog is shown.
        resendOtp.setEnabled(false);
        timer.start();
        otpDialog.show();
    }
    /**
     * Creates a new dialog styled with MyTheme that cannot be cancelled, and stores it in the
     * static field that dismissProgress reads.
     */
    public void showProgress()
    {
        progressDialog=new ProgressDialog(context,R.style.MyTheme);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Handles only the consent result. With RESULT_OK and non-null data, the SMS text extra is
     * passed to fillOtpFromSms, which writes into the current OTP dialog's field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_USER_CONSENT && resultCode == Activity.RESULT_OK && data != null) {
            String message = data.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
            fillOtpFromSms(message);
        }
    }

    /**
     * Binds the form, runs the permission check, sets context, colours the status bar on Lollipop
     * and later, starts SMS consent and wires the login button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_xml);
        mobileInput=findViewById(R.id.edmobno_login);
        nameInput=findViewById(R.id.edname_login);
        emailInput=findViewById(R.id.edemail_login);
        loginButton=findViewById(R.id.login_bt);
        permissionPrefs = getSharedPreferences("permissionStatus", MODE_PRIVATE);
        requestPermissions();
        context = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.bar_color));
        }
        startSmsUserConsent();
        loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure: connectivity, then a mobile
                // number of at least 10 characters (longer also passes), a non-empty name, and
                // finally the email pattern on the trimmed text. On success the request is queued,
                // the progress dialog is shown and the keyboard is hidden.
                if(isNetworkAvailable()==true) {
                    if (mobileInput.getText().length() < 10) {
                        mobileInput.setError("Please Enter Valid Mobile Number");
                    } else if (nameInput.getText().toString().equals("")) {
                        nameInput.setError("Enter Your Name");
                    } else if (emailInput.getText().toString().trim().matches(emailPattern) == false) {
                        emailInput.setError("Invalid email address");
                    } else {
                        registerUser();
                        showProgress();
                        hideKeyboard(Login_Activity.this);
                    }
                }
                else
                {
                    Toast.makeText(context, "No Internet Connection Found", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 is the request code passed by every requestPermissions call in this class. All
        // granted needs nothing said; otherwise the rationale state picks the dialog or the toast.
        if(requestCode == 100) {
            if (grantResults.length > 0 && Registration_Activity.allPermissionGranted(grantResults)) {
                return;
            }
            // If a rationale is still due after a denial, the explanation dialog appears again. If
            // none is due, the system will not prompt again, so only a toast is shown.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Login_Activity.this, this.permissions[0]) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(Login_Activity.this, this.permissions[1])||ActivityCompat.shouldShowRequestPermissionRationale(Login_Activity.this, this.permissions[2])) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Login_Activity.this);
                builder.setTitle("Need Multiple Permissions");
                builder.setMessage("This app needs Camera and Read External Storage permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(Login_Activity.this, Login_Activity.this.permissions, 100);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                });
                builder.show();
            }

            else {
                Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The receiver exists only between onStart and onStop, so registration is paired with the
     * screen being visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        registerSmsReceiver();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters the instance created in the matching onStart; unregisterReceiver throws if
        // the receiver is not registered.
        unregisterReceiver(smsReceiver);
    }
}
