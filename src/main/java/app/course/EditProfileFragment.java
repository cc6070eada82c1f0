/*
 * Lets the signed-in user view and edit their profile. onCreateView binds the layout, loads the
 * profile and the course list over Volley, and wires taps to dialogs for the photo, the course,
 * the mobile number and the unlock code. A camera or gallery photo is shrunk, written to external
 * storage and kept as Base64 along with imageSource, which updateProfile later reads to decide
 * which image to upload. Changing the number runs requestMobileVerification, then showOtpDialog,
 * then verifyOtp or resendOtp, so otpDialog must exist before a verify response arrives. A shared
 * static progressDialog is raised by showProgress and closed by dismissProgress from the request
 * callbacks, and course ids that are chosen or unlocked are stored through PrefsManager so
 * updateProfile can send them.
 */
package app.course;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.session.ApiEndpoints;
import app.session.CircleTransformation;
import app.session.PrefsManager;
import app.session.ToastUtils;

import app.adapters.PopupAdapter;

import app.models.Course;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.RetryPolicy;

import ellarel.atoz_mentors.Activities.MainActivity;
import ellarel.atoz_mentors.R;

/**
 * Holds view references, the chosen image's Base64 text and the loaded courses as instance state.
 * The click handlers and the Volley callbacks share this state, and Volley delivers its callbacks
 * on the main thread.
 */
public class EditProfileFragment extends Fragment {

    /**
     * Request code for the camera intent. onActivityResult tests the gallery code 12 first and
     * then this value, so the two must stay distinct.
     */
    int cameraRequestCode = 0;
    /**
     * Shared by every instance: newInstance sets these three fields, and onCreateView later resets
     * context.
     */
    public static Fragment currentFragment;
    public static androidx.fragment.app.FragmentManager fragmentManager;
    /**
     * Used by the static helpers, by every dialog and by every Volley queue. The dialog methods
     * cast it to Activity, so it must hold an Activity when they run.
     */
    public static Context context;
    ProgressBar progressBar;
    ImageView profileImage, editImageIcon;
    TextView mobileText, changeButton, otpInput, otpMobileText, unlockCodeButton;
    EditText nameInput, emailInput, courseInput;
    Dialog otpDialog;
    /**
     * Static so that the static dismissProgress can reach it. showProgress replaces it on each
     * call, so dismissProgress only ever closes the dialog created last.
     */
    static ProgressDialog progressDialog;
    /**
     * Files written by the latest camera or gallery pick. They are used only to display the image;
     * the upload uses the Base64 fields.
     */
    File galleryImageFile, cameraImageFile;
    Random random;
    /**
     * Base64.DEFAULT output of the PNG bytes, with line breaks inserted. Each field is overwritten
     * only by a pick from its own source.
     */
    String cameraImageBase64, galleryImageBase64;
    /**
     * Replaced as a whole by loadCourses. Read by the course dialog's click handler and by the
     * title lookup in unlockCourse.
     */
    ArrayList<Course> courses;
    /**
     * Stays 0 until a pick succeeds; after that it is 1 or 2, set by the latest successful pick.
     * updateProfile sends only the Base64 string that matches, and sends no image while it is 0.
     */
    int imageSource;
    /**
     * Set only when a course row is tapped. The id sent to the server is read back from
     * PrefsManager, not from this field.
     */
    String selectedCourseId;
    LinearLayout editButton;

    /**
     * Stores the context and manager in static fields and returns a fresh fragment. onCreateView
     * later overwrites context with getActivity().
     */
    public static Fragment newInstance(Context addContext, androidx.fragment.app.FragmentManager fm, Bundle bundle) {
        context = addContext;
        fragmentManager = fm;
        currentFragment = new EditProfileFragment();
        return currentFragment;
    }

    /**
     * Hides the keyboard using the focused view's window token. When nothing has focus, a new View
     * stands in so there is still an object to read a token from.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Uses the token of the view that was passed in, so it works for a button inside a dialog's
     * own window.
     */
    public static void hideKeyboardFor(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.edit_profile, container, false);
        // Replaces the context stored by newInstance, so every later static helper, dialog and
        // request uses this fragment's activity.
        context = getActivity();
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        profileImage = (ImageView) rootView.findViewById(R.id.profile_img);
        editImageIcon = (ImageView) rootView.findViewById(R.id.edit_image);
        mobileText = (TextView) rootView.findViewById(R.id.u_mob);
        changeButton = (TextView) rootView.findViewById(R.id.change_btn);
        unlockCodeButton = (TextView) rootView.findViewById(R.id.unlock_code_btn);
        nameInput = (EditText) rootView.findViewById(R.id.ed_name);
        emailInput = (EditText) rootView.findViewById(R.id.ed_email);
        courseInput = (EditText) rootView.findViewById(R.id.ed_course);
        editButton = (LinearLayout) rootView.findViewById(R.id.btn_edit);
        // Sets up MainActivity's shared header for this screen: back returns to fragment 0, the
        // title is set, the drawer is locked and sign-out is hidden.
        MainActivity.hideHeader(context);
        MainActivity.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.showFragment(0, null);
            }
        });
        MainActivity.setHeaderTitle(context, "Edit Profile");
        MainActivity.showHeader(context);
        MainActivity.lockDrawer(context);
        MainActivity.hideSignout(context);
        // random and courses must exist before the requests and handlers below use them. Until
        // loadCourses responds, the course dialog opens on this empty list.
        random = new Random();
        courses = new ArrayList<>();
        // Both requests go out at once on separate queues, so their responses can arrive in either
        // order.
        loadUserDetails();
        loadCourses();
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImagePickerDialog();
            }
        });
        courseInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCourseDialog(courses);
            }
        });
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMobileDialog();
            }
        });
        unlockCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUnlockCodeDialog();
            }
        });
        // Name and email are read when the button is tapped and are sent without validation. The
        // spinner shown here is closed by updateProfile's callbacks.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = nameInput.getText().toString();
                String email = emailInput.getText().toString();
                showProgress();
                updateProfile(name, email);
            }
        });
        return rootView;
    }

    /**
     * Fetches the unlock code's logo in a background task and saves it as images/logo.png under
     * the app's internal files directory. The progress dialog is created on the calling thread and
     * shown in onPreExecute, before the background work starts.
     */
    private static void downloadLogo(final Context context, final String image_url) {
        final ProgressDialog dialog = new ProgressDialog(context);
        class SaveLogoTask extends AsyncTask<Void, Void, Void> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.setTitle("Processing");
                dialog.setMessage("Please Wait...");
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // The file name is appended as given; for example, "a.png" gives baseUrl +
                    // "uploads/code_logo/a.png".
                    String logoImageUrl = ApiEndpoints.baseUrl + "uploads/code_logo/" + image_url;  //url
                    String root = context.getFilesDir().getAbsolutePath();
                    File myDir = new File(root + "/images/");
                    myDir.mkdirs();

                    // A fixed name, so each unlock overwrites the previously saved logo.
                    String fname = "logo" + ".png";

                    File file = new File(myDir, fname);
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
                        // Picasso's get() loads synchronously and must not run on the main thread,
                        // which is why this call sits in doInBackground.
                        Bitmap bmp = Picasso.with(context).load(logoImageUrl).get();
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                        // Asks the media scanner to index the file that was just saved.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(Uri.fromFile(file));
                        context.sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                ToastUtils.show(context, "Saved", Toast.LENGTH_SHORT);
            }
        }
        // Each call starts a new task, which uses the context passed in rather than the static
        // field.
        SaveLogoTask st2 = new SaveLogoTask();
        st2.execute();
    }

    /**
     * Does nothing when no dialog has been shown yet or the latest one is already closed, so a
     * callback may call it more than once.
     */
    public static void dismissProgress() {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored, which leaves the current image and imageSource unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // 12 is the request code of the gallery chooser
            if (requestCode == 12) {
                handleGalleryResult(data);
            } else if (requestCode == cameraRequestCode) {
                handleCameraResult(data);
            }
        }
    }

    /**
     * Reads the small bitmap that the camera app returns in the "data" extra. It writes that
     * bitmap as a PNG under MyProfile on external storage, keeps its Base64 text for upload and
     * shows it cropped to a circle.
     */
    private void handleCameraResult(Intent data) {
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        if (thumbnail != null) {
            String filepath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/MyProfile";
            File dir = new File(filepath);
            if (!dir.exists()) dir.mkdirs();
            // nextInt(1000) gives 0 to 999, for example AtoZ42.png. If a number repeats, that
            // existing file is reused, and the FileOutputStream truncates and overwrites it.
            cameraImageFile = new File(dir, "AtoZ" + random.nextInt(1000) + ".png");
            try {
                cameraImageFile.createNewFile();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // PNG is lossless, so Bitmap.compress ignores the quality argument of 0. The same
                // bytes feed both the Base64 string and the file.
                thumbnail.compress(Bitmap.CompressFormat.PNG, 0, bytes);
                byte[] byteArray = bytes.toByteArray();
                cameraImageBase64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
                FileOutputStream fo = new FileOutputStream(cameraImageFile);
                fo.write(byteArray);
                fo.flush();
                fo.close();
                // Set once the photo is encoded and written, so a pick that throws keeps the
                // previous imageSource.
                imageSource = 2;
                Picasso.with(context).load(cameraImageFile).placeholder(R.drawable.icn_user_profile).error(R.drawable.icn_user_profile).transform(new CircleTransformation()).into(profileImage);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Turns the picked content Uri into a file path through the MediaStore DATA column and decodes
     * a downsampled copy. It then stores and shows the image the same way the camera path does,
     * but under MygalleryProfile and with imageSource 1.
     */
    private void handleGalleryResult(Intent intent) {
        Uri uri = intent.getData();
        String[] projection = {MediaStore.Images.Media.DATA};
        // managedQuery hands the cursor's lifecycle to the activity. Only the first row's path is
        // read.
        Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(columnIndex);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only measures the image: with inJustDecodeBounds set, it returns no
        // bitmap but fills in outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Downsample by powers of two while both sides stay at least 200px after halving
        int scale = 1;
        // For a 1600x1200 photo: at scale 1, halving gives 800x600, so scale becomes 2. Halving
        // then gives 400x300, so scale becomes 4. At 4, the height gives 1200/4/2 = 150, which is
        // below 200, so the loop stops and the image decodes at about 400x300.
        while (options.outWidth / scale / 2 >= 200 && options.outHeight / scale / 2 >= 200) {
            scale *= 2;
        }
        // The decoder applies this power-of-two sample size, so the result stays at or above 200px
        // per side whenever the source was that large. The flag is then cleared so the second
        // decode returns pixels.
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        Bitmap thumbnail = BitmapFactory.decodeFile(path, options);
        if (thumbnail != null) {
            String filepath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/MygalleryProfile";
            File dir = new File(filepath);
            if (!dir.exists()) dir.mkdirs();
            galleryImageFile = new File(dir, "AtoZ" + random.nextInt(1000) + ".png");
            try {
                galleryImageFile.createNewFile();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                thumbnail.compress(Bitmap.CompressFormat.PNG, 0, bytes);
                byte[] byteArray = bytes.toByteArray();
                galleryImageBase64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
                FileOutputStream fo = new FileOutputStream(galleryImageFile);
                fo.write(byteArray);
                fo.flush();
                fo.close();
                imageSource = 1;
                Picasso.with(context).load(galleryImageFile).placeholder(R.drawable.icn_user_profile).error(R.drawable.icn_user_profile).transform(new CircleTransformation()).into(profileImage);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Offers the camera, the gallery or cancel. Items are matched by their label text, so renaming
     * an item means changing its test as well. Results return through onActivityResult.
     */
    private void showImagePickerDialog() {
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // No EXTRA_OUTPUT is given, so the camera app returns only a thumbnail in the
                    // "data" extra, which handleCameraResult reads.
                    startActivityForResult(intent, cameraRequestCode);
                } else if (items[item].equals("Choose from Library")) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    // The chooser is started with code 12, which onActivityResult routes to
                    // handleGalleryResult.
                    startActivityForResult(Intent.createChooser(intent, "Select File"), 12);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Replaces the courses field with a fresh list on success. On error only a toast appears and
     * the field keeps its previous contents. This request returns 20000 from getCurrentTimeout()
     * and getCurrentRetryCount(), where the others return 10000.
     */
    public void loadCourses() {
        // A GET with no parameters; the response body is passed straight to parseCourses.
        com.android.volley.Request<String> sr = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.GET, ApiEndpoints.allCoursesUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                courses = parseCourses(response);
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // retry rethrows the error, so a timeout ends the request at once and reaches the error
        // listener instead of being sent again.
        sr.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(com.android.volley.VolleyError error) throws com.android.volley.VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 20000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 20000;
            }
        });
        // Each call creates a new RequestQueue, as every request method here does. Caching is off,
        // so every call reaches the server.
        com.android.volley.RequestQueue requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(context);
        sr.setShouldCache(false);
        requestQueue.add(sr);
    }

    /**
     * Expects an object whose "response" array holds items with course_id and course_title. On
     * malformed JSON or a missing key, parsing stops and the courses read so far are returned, so
     * the result is never null but may be empty or partial.
     */
    public ArrayList<Course> parseCourses(String response) {
        ArrayList<Course> courses = new ArrayList<>();
        try {
            JSONObject responseObj = new JSONObject(response);
            JSONArray courseArray = responseObj.getJSONArray("response");
            for (int i = 0; i < courseArray.length(); i++) {
                Course course = new Course();
                course.setCourseId(courseArray.getJSONObject(i).getString("course_id"));
                course.setCourseTitle(courseArray.getJSONObject(i).getString("course_title"));
                courses.add(course);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return courses;
    }

    /**
     * Posts the stored user id and, when status is "true", fills the screen from user_details. Any
     * other status only hides the progress bar. verifyOtp also calls this method so that a newly
     * verified number appears.
     */
    public void loadUserDetails() {
        com.android.volley.Request<String> sr = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, ApiEndpoints.userProfileUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // optString returns an empty string for a missing key, so a missing status
                    // takes the do-nothing path instead of throwing.
                    String status = jsonObj.optString("status");
                    if (status.equals("true")) {
                        JSONObject userDetails = jsonObj.getJSONObject("user_details");
                        String mobile = userDetails.optString("user_mobile_no");
                        String name = userDetails.optString("user_full_name");
                        String email = userDetails.optString("user_email");
                        String image = userDetails.optString("user_profile_img");
                        String course = userDetails.optString("course_title");
                        // Only the string "1" counts as locked. Any other value, including a
                        // missing key, disables the course field and marks the button Unlocked.
                        Boolean is_locked = Boolean.valueOf(userDetails.optString("is_locked").equals("1"));
                        if (!is_locked) {
                            courseInput.setEnabled(false);
                            unlockCodeButton.setText("Unlocked");
                            unlockCodeButton.setTextColor(Color.parseColor("#268041"));
                        }
                        // An empty image URL skips Picasso and leaves the layout's default image
                        // in place.
                        if (!image.equals("")) {
                            Picasso.with(context).load(image).transform(new CircleTransformation())
                                    .placeholder(context.getResources().getDrawable(R.drawable.icn_user_profile))
                                    .error(context.getResources().getDrawable(R.drawable.icn_user_profile))
                                    .into(profileImage);
                        }
                        mobileText.setText("" + mobile);
                        nameInput.setText(name);
                        emailInput.setText("" + email);
                        courseInput.setText(course);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", PrefsManager.getUserId(context));
                return params;
            }
        };

        sr.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(com.android.volley.VolleyError error) throws com.android.volley.VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 10000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10000;
            }
        });
        com.android.volley.RequestQueue requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(context);
        sr.setShouldCache(false);
        requestQueue.add(sr);
    }

    /**
     * Asks the server to resend the code to mobile for userId. A parsed response toasts the
     * server's message and closes the spinner that the resend tap opened. The OTP dialog stays
     * open for another attempt.
     */
    public void resendOtp(final String userId, String otp, final String mobile) {
        com.android.volley.Request<String> sr = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, ApiEndpoints.resendOtpUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // getString throws when message or status is missing. That case goes to the
                    // catch, which only closes the spinner.
                    String message = jsonObj.getString("message");
                    String status = jsonObj.getString("status");
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    if (status.equals("true")) {
                        dismissProgress();
                    } else {
                        dismissProgress();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissProgress();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show();
                dismissProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("user_mobile_no", mobile);
                return params;
            }
        };
        sr.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(com.android.volley.VolleyError error) throws com.android.volley.VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 10000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10000;
            }
        });
        com.android.volley.RequestQueue requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(context);
        sr.setShouldCache(false);
        requestQueue.add(sr);
    }

    /**
     * Posts the name, the email, the stored user and course ids, and the latest picked image if
     * there is one. On status "true" it saves the returned user id, image, course title and course
     * id, then shows fragment 0. Otherwise it toasts the message and stays on this screen.
     */
    public void updateProfile(final String name, final String email) {
        com.android.volley.Request<String> sr = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, ApiEndpoints.editProfileUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Runs first, so every branch below, including a parse failure, ends with no
                // spinner. Later dismissProgress calls find it closed and do nothing.
                dismissProgress();
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.optString("status");
                    String message = jsonObj.optString("message");
                    if (status.equals("true")) {
                        JSONObject userDetails = jsonObj.getJSONObject("user_details");
                        String userId = userDetails.optString("user_id");
                        String courseId = userDetails.optString("course_id");
                        String image = userDetails.optString("user_profile_img");
                        String course = userDetails.optString("course_title");
                        PrefsManager.saveUserData(context, userId, image, course);
                        PrefsManager.saveCourseId(context, courseId);
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        MainActivity.showFragment(0, null);
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        dismissProgress();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissProgress();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                progressBar.setVisibility(View.GONE);
                dismissProgress();
                Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", PrefsManager.getUserId(context));
                params.put("user_full_name", name);
                params.put("user_email", email);
                // The course id comes from PrefsManager, which showCourseDialog and unlockCourse
                // update, rather than from selectedCourseId.
                params.put("course_id", PrefsManager.getCourseId(context));
                // 1 = picked from the gallery, 2 = taken with the camera
                if (imageSource == 1) {
                    params.put("user_profile_img", galleryImageBase64);
                } else if (imageSource == 2) {
                    params.put("user_profile_img", cameraImageBase64);
                }
                return params;
            }
        };
        sr.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(com.android.volley.VolleyError error) throws com.android.volley.VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 10000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10000;
            }
        });
        com.android.volley.RequestQueue requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(context);
        sr.setShouldCache(false);
        requestQueue.add(sr);
    }

    /**
     * Posts the new number. Only status "true" together with mob_verification_status "2" opens the
     * OTP dialog. A "true" status with any other verification value ends with no toast and no
     * dialog, and a false status only toasts the message.
     */
    public void requestMobileVerification(final String mobileNumber) {
        com.android.volley.Request<String> sr = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, ApiEndpoints.updateMobileUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.optString("status");
                    String message = jsonObj.optString("message");
                    String verificationStatus = jsonObj.optString("mob_verification_status");
                    if (status.equals("true")) {
                        if (verificationStatus.equals("2")) {
                            // The typed number is passed on, and verifyOtp and resendOtp later
                            // send it back with the code.
                            showOtpDialog(PrefsManager.getUserId(context), mobileNumber);
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        } else {
                            return;
                        }
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", PrefsManager.getUserId(context));
                params.put("user_mobile_no", mobileNumber);
                return params;
            }
        };
        sr.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(com.android.volley.VolleyError error) throws com.android.volley.VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 10000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10000;
            }
        });
        com.android.volley.RequestQueue requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(context);
        sr.setShouldCache(false);
        requestQueue.add(sr);
    }

    /**
     * Sends the typed code with the user id and number. On success it toasts, closes the OTP
     * dialog and reloads the profile so the new number shows. On a false status it closes the
     * dialog without a toast. otpDialog must already have been created by showOtpDialog.
     */
    public void verifyOtp(final String userId, String otp, final String mobile) {
        com.android.volley.Request<String> sr = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, ApiEndpoints.verifyOtpUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String message = jsonObj.getString("message");
                    String status = jsonObj.getString("status");
                    if (status.equals("true")) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        otpDialog.dismiss();
                        loadUserDetails();
                    } else {
                        otpDialog.dismiss();
                    }
                    // Runs after either branch to close the spinner that the verify tap opened.
                    dismissProgress();
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissProgress();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show();
                dismissProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("verification_code", otp);
                params.put("user_mobile_no", mobile);
                return params;
            }
        };

        sr.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(com.android.volley.VolleyError error) throws com.android.volley.VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 10000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10000;
            }
        });
        com.android.volley.RequestQueue requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(context);
        sr.setShouldCache(false);
        requestQueue.add(sr);
    }

    /**
     * Shows the given list in a dialog with no title bar. Tapping a row closes the dialog, saves
     * that course's id through PrefsManager and puts its title in the course field. The click
     * reads the courses field by position, which lines up with the rows as long as loadCourses
     * does not replace the list while the dialog is open.
     */
    public void showCourseDialog(ArrayList<Course> courses) {
        try {
            final Dialog dialog = new Dialog(context);
            String infalService = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li = (LayoutInflater) context.getApplicationContext().getSystemService(infalService);
            View view = li.inflate(R.layout.course_list, null, false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            // Touches outside the dialog are ignored, so it closes on a row tap or the back key.
            dialog.setCanceledOnTouchOutside(false);
            ListView listView = (ListView) view.findViewById(R.id.list_view);
            TextView heading = (TextView) view.findViewById(R.id.title);
            heading.setText("Select Course");
            EditText editTextSearch = (EditText) view.findViewById(R.id.Search_et);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long l) {
                    dialog.dismiss();
                    selectedCourseId = EditProfileFragment.this.courses.get(itemPosition).getCourseId();
                    PrefsManager.saveCourseId(context, selectedCourseId);
                    courseInput.setText(EditProfileFragment.this.courses.get(itemPosition).getCourseTitle());
                }
            });
            BaseAdapter adapter = new PopupAdapter(courses, context);
            listView.setAdapter(adapter);
            listView.setTextFilterEnabled(true);
            adapter.notifyDataSetChanged();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a non-cancellable dialog sized to the screen width minus 20 pixels, for example 1060
     * on a 1080-pixel display. It shows the number the code was sent to and stays up until
     * verifyOtp receives a parsed response. Resend leaves it open.
     */
    public void showOtpDialog(final String userId, final String mobile) {
        Activity activity = (Activity) context;
        otpDialog = new Dialog(context);
        WindowManager manager = activity.getWindowManager();
        Display display = manager.getDefaultDisplay();
        int width = display.getWidth() - 20;
        otpDialog.setCancelable(false);
        otpDialog.setCanceledOnTouchOutside(false);
        otpDialog.setContentView(R.layout.demo_otppopup);
        otpDialog.getWindow().setLayout(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        otpDialog.setCancelable(false);
        otpInput = (TextView) otpDialog.findViewById(R.id.otp);
        TextView verifyButton = (TextView) otpDialog.findViewById(R.id.verify_button);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code only shows a toast. Otherwise the request is queued first and the
                // spinner is shown right after it.
                if (otpInput.getText().toString().equals("")) {
                    Toast.makeText(context, "Please Enter OTP", Toast.LENGTH_SHORT).show();
                } else {
                    verifyOtp(userId, otpInput.getText().toString(), mobile);
                    showProgress();
                }
            }
        });
        TextView resendButton = (TextView) otpDialog.findViewById(R.id.regenrate_button);
        otpMobileText = (TextView) otpDialog.findViewById(R.id.otpmob_no);
        otpMobileText.setText(mobile);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendOtp(userId, otpInput.getText().toString(), mobile);
                showProgress();
            }
        });
        otpDialog.show();
    }

    /**
     * The dialog cannot be cancelled by the user; only dismissProgress, called from the request
     * callbacks, closes it.
     */
    public void showProgress() {
        progressDialog = new ProgressDialog(context, R.style.MyTheme);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Asks for a new number and accepts any input of at least 10 characters. For example, "98765"
     * toasts an error and keeps the dialog open, while "9876543210" closes it, starts
     * requestMobileVerification and hides the keyboard.
     */
    public void showMobileDialog() {
        Activity activity = (Activity) context;
        final Dialog dialog = new Dialog(context);
        WindowManager manager = activity.getWindowManager();
        Display display = manager.getDefaultDisplay();
        int width = display.getWidth() - 20;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.acc_notipopup);
        dialog.getWindow().setLayout(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();
        final EditText mobileInput = (EditText) dialog.findViewById(R.id.unlock_code);
        LinearLayout okButton = (LinearLayout) dialog.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mobileInput.getText().toString().length() >= 10) {
                    dialog.dismiss();
                    requestMobileVerification(mobileInput.getText().toString());
                    hideKeyboard((Activity) context);
                } else {
                    Toast.makeText(context, "Please Enter Valid Mobile Number", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Every OK tap closes the dialog before the code is checked. A code shorter than 8 characters
     * therefore only shows a toast, and the user must reopen the dialog to try again.
     */
    public void showUnlockCodeDialog() {
        Activity activity = (Activity) context;
        final Dialog dialog = new Dialog(context);
        WindowManager manager = activity.getWindowManager();
        Display display = manager.getDefaultDisplay();
        int width = display.getWidth() - 20;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.code_popup);
        dialog.getWindow().setLayout(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        final EditText codeInput = (EditText) dialog.findViewById(R.id.unlock_code);
        LinearLayout okButton = (LinearLayout) dialog.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardFor(context, v);
                dialog.dismiss();
                if (codeInput.getText().toString().length() >= 8) {
                    unlockCourse(codeInput.getText().toString());
                } else {
                    ToastUtils.show(context, "Please enter valid code.", Toast.LENGTH_SHORT);
                }
            }
        });
        dialog.show();
    }

    /**
     * Posts the code for the stored user. On status "true" it marks the button Unlocked, saves the
     * returned course id, shows the matching title if the loaded list has it, locks the course
     * field and downloads the code's logo. The server's message is toasted in either case.
     */
    public void unlockCourse(final String code) {
        // Method 1 is Volley's Request.Method.POST, the same verb the other requests name
        // explicitly.
        com.android.volley.Request<String> sr = new com.android.volley.toolbox.StringRequest(1, ApiEndpoints.updateCodeUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.optString("status");
                    String message = jsonObj.optString("message");
                    String logo = jsonObj.optString("code_logo");
                    String course_id = jsonObj.optString("course_id");
                    String course_title = null;
                    if (status.equals("true")) {
                        unlockCodeButton.setText("Unlocked");
                        PrefsManager.saveCourseId(context, course_id);
                        // Ids are compared ignoring case. If courses is still empty or lacks the
                        // id, the field keeps its current text.
                        for (Course course : courses) {
                            if (course.getCourseId().equalsIgnoreCase(course_id)) {
                                course_title = course.getCourseTitle();
                                break;
                            }
                        }
                        if (course_title != null) {
                            courseInput.setText(course_title);
                        }
                        courseInput.setEnabled(false);
                        downloadLogo(context, logo);
                    }
                    ToastUtils.show(context, message, Toast.LENGTH_SHORT);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                ToastUtils.show(context, error.toString(), Toast.LENGTH_SHORT);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", PrefsManager.getUserId(context));
                params.put("user_code", code);
                return params;
            }
        };

        // Unlike the other policies, this retry returns without throwing, so Volley's network loop
        // sends the request again after a timeout instead of delivering the error.
        sr.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(com.android.volley.VolleyError error) {

            }

            @Override
            public int getCurrentTimeout() {
                return 10000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10000;
            }
        });
        com.android.volley.RequestQueue requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(context);
        sr.setShouldCache(false);
        requestQueue.add(sr);
    }
}
