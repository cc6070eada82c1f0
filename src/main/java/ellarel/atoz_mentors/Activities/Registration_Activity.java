/*
 * Collects a student's school, board, class, course and an optional profile photo, and posts them
 * as a registration form. onCreate starts loading the course list, and the parsed entries back the
 * course picker dialog. Picking a camera or gallery photo stores it as a Base64 string in a field
 * and sets imageSource. The register button checks connectivity and a chosen course, shows the
 * shared progress dialog and calls registerUser, which on success saves the returned user and
 * course data through PrefsManager and replaces this screen with MainActivity. Every onResume
 * reloads the permission preferences and checks the camera and storage permissions, showing a
 * dialog or sending the user to app settings when any is missing.
 */
package ellarel.atoz_mentors.Activities;

import app.session.ApiEndpoints;
import app.session.CircleTransformation;
import app.session.PrefsManager;
import app.adapters.PopupAdapter;
import app.models.Course;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import ellarel.atoz_mentors.R;

public class Registration_Activity extends androidx.appcompat.app.AppCompatActivity {

    EditText schoolEdit, boardEdit, classEdit, courseEdit;
    LinearLayout registerButton;
    ProgressBar progressBar;
    ImageView profileImage;
    Context context;
    String userId = "";
    /**
     * Static so that the static dismissProgress can close it. Each showProgress call replaces it
     * with a new dialog, and only the latest one is tracked.
     */
    static ProgressDialog progressDialog;
    /**
     * Indexes 0 to 2 are checked one by one in checkPermissions and onRequestPermissionsResult.
     * The camera permission at index 0 is also the preferences key that records an earlier
     * request.
     */
    String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private SharedPreferences prefs;
    /**
     * Set when the user is sent to app settings, so that onPostResume rechecks the camera
     * permission on return.
     */
    private boolean settingsOpened = false;
    /**
     * Request code for the camera intent. onActivityResult tests the gallery code 12 before this
     * one, so the two values must differ.
     */
    int cameraRequestCode = 0;
    Random random;
    File cameraFile, galleryFile;
    /**
     * Stays 0 until a photo is saved, then holds 1 for gallery or 2 for camera. registerUser uses
     * it to choose which Base64 string to send.
     */
    int imageSource;
    String cameraImageBase64, galleryImageBase64;

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Does nothing when no dialog was shown or it is already closed. Because of this, every reply
     * path of registerUser can call it, and the status-false path calls it twice with no effect
     * the second time.
     */
    public static void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network is active, and that counts as offline
        // here.
        return networkInfo != null && networkInfo.isConnected();
    }

    private void saveCameraImage(Intent data) {
        // The "data" extra holds the bitmap the camera app returns, which is a small thumbnail
        // because the intent in showImageSourceDialog asks for no output file.
        Bitmap bp = (Bitmap) data.getExtras().get("data");

        if (bp != null) {
            /* there is an image present */
            /* write to sdcard */
            String mainDirectoryname = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MyProfile";
            File f = new File(mainDirectoryname);
            if (!f.exists()) {
                f.mkdirs();
            }
            // The name uses a random number from 0 to 999. If a file with that name already
            // exists, createNewFile leaves it in place and the stream below writes over it.
            cameraFile = new File(f, "Acme" + random.nextInt(1000) + ".png");
            try {
                cameraFile.createNewFile();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument 0 is ignored. The same bytes are
                // Base64-encoded for the upload and written to the file.
                bp.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream);
                byte[] bytes = byteArrayOutputStream.toByteArray();
                cameraImageBase64 = Base64.encodeToString(bytes, Base64.DEFAULT);
                // 2 marks the camera as the image source, so registerUser sends cameraImageBase64.
                // The most recent pick of either kind wins. A pick that fails before this line
                // leaves the previous one in place, and the error is shown.
                imageSource = 2;
                // try-with-resources closes the stream even when the write fails. A failure here
                // goes to the Toast, but by then imageSource and the Base64 string are already
                // set.
                try (FileOutputStream fo = new FileOutputStream(cameraFile)) {
                    fo.write(bytes);
                    fo.flush();
                }
                // Picasso loads from the saved file rather than from the bitmap, shows the default
                // user icon until the load finishes or if it fails, and passes the result through
                // CircleTransformation.
                Picasso.with(context).load(cameraFile).
                        placeholder(R.drawable.icn_user_profile).
                        error(R.drawable.icn_user_profile).
                        transform(new CircleTransformation()).
                        into(profileImage);
            } catch (Exception e) {
                Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * Resolves the picked content Uri to a file path through the DATA column, then decodes a
     * downsampled bitmap from that path and saves it the same way the camera path does.
     */
    private void saveGalleryImage(Intent data) {
        Uri uri = data.getData();
        String[] projection = {MediaStore.MediaColumns.DATA};
        // managedQuery ties the cursor to this activity's lifecycle. Only the first row is read.
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();
        String selectedImagePath = cursor.getString(column_index);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Read only the image size to pick a sample size
        BitmapFactory.decodeFile(selectedImagePath, options);

        // Doubles the scale while halving once more would still keep both sides at 200 or more.
        // For 1600 x 1200: scale 1 gives 800 and 600, so it goes to 2; 400 and 300, so it goes to
        // 4; then 200 and 150 fails, so the scale stays at 4.
        int scale = 1;
        while (options.outWidth / scale / 2 >= 200
                && options.outHeight / scale / 2 >= 200)
            scale *= 2;
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        // With inSampleSize 4, a 1600 x 1200 image decodes at 400 x 300. bt is null when the path
        // cannot be decoded, and then nothing is saved or shown.
        Bitmap bt = BitmapFactory.decodeFile(selectedImagePath, options);
        if (bt != null) {
            /* there is an image present */
            /* write to sdcard */
            String mainDirectoryname = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MygalleryProfile";
            File f = new File(mainDirectoryname);
            if (!f.exists()) {
                f.mkdirs();
            }
            // Uses a separate directory from the camera images, with the same random 0 to 999
            // naming.
            galleryFile = new File(f, "Acme" + random.nextInt(1000) + ".png");
            try {
                galleryFile.createNewFile();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bt.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream);
                byte[] bytes = byteArrayOutputStream.toByteArray();
                galleryImageBase64 = Base64.encodeToString(bytes, Base64.DEFAULT);
                // 1 marks the gallery as the image source, so registerUser sends galleryImageBase64
                // (set only here, as for the camera).
                imageSource = 1;
                try (FileOutputStream fo = new FileOutputStream(galleryFile)) {
                    fo.write(bytes);
                    fo.flush();
                }
                Picasso.with(context).load(galleryFile).
                        placeholder(R.drawable.icn_user_profile).
                        error(R.drawable.icn_user_profile).
                        transform(new CircleTransformation()).
                        into(profileImage);
            } catch (Exception e) {
                Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
            }


        }
    }

    private void onCameraPermissionGranted() {
    }

    private void showImageSourceDialog() {
        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                Intent intent;
                // Options are matched by their label text, so renaming an entry in items also
                // means changing the matching equals check.
                if (items[item].equals("Take Photo")) {
                    intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    // The result comes back to onActivityResult with cameraRequestCode and goes to
                    // saveCameraImage.
                    startActivityForResult(intent, cameraRequestCode);
                } else if (items[item].equals("Choose from Library")) {
                    intent = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    // Code 12 sends the result to saveGalleryImage in onActivityResult.
                    startActivityForResult(
                            Intent.createChooser(intent, "Select File"),
                            12);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    String courseId;
    ArrayList<Course> courses;

    /**
     * Called once from onCreate. Until the reply arrives, courses is the empty list made there, so
     * the picker shows no entries.
     */
    public void loadCourses() {
        StringRequest courseReq = new StringRequest(Request.Method.GET, ApiEndpoints.allCoursesUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Replaces the field with a new list. A dialog that is already open keeps
                        // the list it was given.
                        courses = parseCourses(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show();
            }
        });
        // retry rethrows the error, so a request that fails or times out is not retried. Each
        // attempt gets a 20000 ms timeout.
        courseReq.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 20000;
            }

            @Override
            public int getCurrentTimeout() {
                return 20000;
            }

            @Override
            public void retry(com.android.volley.VolleyError error) throws com.android.volley.VolleyError {
                throw error;
            }
        });

        // A new request queue is built on each call.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        courseReq.setShouldCache(false);
        requestQueue.add(courseReq);
    }

    /**
     * Reads the "response" array and maps each element's course_id and course_title to a Course.
     * For {"response":[{"course_id":"7","course_title":"Physics"}]} it returns one Course with id
     * "7". On a JSON error, such as a missing key, the courses parsed before it are kept and the
     * rest are dropped. The returned list is never null.
     */
    public ArrayList<Course> parseCourses(String response) {
        ArrayList<Course> courses = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(response);
            JSONArray array = obj.getJSONArray("response");
            for (int i = 0; i < array.length(); i++) {
                Course course = new Course();
                course.setCourseId(array.getJSONObject(i).getString("course_id"));
                course.setCourseTitle(array.getJSONObject(i).getString("course_title"));
                courses.add(course);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return courses;
    }

    public void registerUser() {
        // Posts the form as parameters. Their values are read in getParams when Volley builds the
        // request body, not when this method runs.
        StringRequest registerReq = new StringRequest(Request.Method.POST, ApiEndpoints.registrationUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String message = obj.getString("message");
                    String status = obj.getString("status");
                    dismissProgress();
                    // status is compared as text. A JSON boolean true also matches, because
                    // getString converts the value to a string.
                    if (status.equals("true")) {
                        JSONObject details = obj.getJSONObject("user_details");
                        // These locals shadow the userId and courseId fields. Only the values from
                        // the reply are saved, and optString gives an empty string for any missing
                        // key.
                        String userId = details.optString("user_id");
                        String courseId = details.optString("course_id");
                        String userImg = details.optString("user_profile_img");
                        String courseTitle = details.optString("course_title");
                        PrefsManager.saveUserData(context, userId, userImg, courseTitle);
                        PrefsManager.saveCourseId(context, courseId);
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra("practice", "");
                        startActivity(intent);
                        // finish removes this screen, so pressing back from MainActivity does not
                        // return to registration.
                        finish();
                    } else {
                        dismissProgress();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or that lacks message or status, ends here and
                    // only closes the dialog.
                    e.printStackTrace();
                    dismissProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                Toast.makeText(Registration_Activity.this, error.toString(), Toast.LENGTH_SHORT).show();
                dismissProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", userId);
                params.put("school_university", schoolEdit.getText().toString());
                params.put("board", boardEdit.getText().toString());
                params.put("class", classEdit.getText().toString());
                params.put("course_id", courseId);
                // imageSource 0, meaning no photo was saved, sends an empty string instead.
                if (imageSource == 1) {
                    params.put("user_profile_img", galleryImageBase64);
                } else if (imageSource == 2) {
                    params.put("user_profile_img", cameraImageBase64);
                } else {
                    params.put("user_profile_img", "");
                }
                return params;
            }
        };
        // Same no-retry policy as the course request, with a 10000 ms timeout.
        registerReq.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 10000;
            }

            @Override
            public int getCurrentTimeout() {
                return 10000;
            }

            @Override
            public void retry(com.android.volley.VolleyError error) throws com.android.volley.VolleyError {
                throw error;
            }
        });
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        registerReq.setShouldCache(false);
        requestQueue.add(registerReq);
    }

    /**
     * Called on every onResume. If all three permissions are granted it returns early. Otherwise
     * it takes one of three paths: a rationale dialog that asks again with code 100, a dialog that
     * opens app settings once the flag from an earlier call is set, or a direct request.
     */
    public void checkPermissions() {
        if (ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, permissions[1]) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, permissions[2]) == PackageManager.PERMISSION_GRANTED) {
            onCameraPermissionGranted();
            return;
        } else if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) ||
                androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1]) ||
                androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[2])) {
            // Explain why the app needs these permissions before requesting them again.
            androidx.appcompat.app.AlertDialog.Builder alertBuilder = new  androidx.appcompat.app.AlertDialog.Builder(this);
            alertBuilder.setTitle("Need Multiple Permissions");
            alertBuilder.setMessage("This app needs Camera and Read External Storage permissions.");
            alertBuilder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // Request the permission. The result will be received in onRequestPermissionResult() callback method.
                    androidx.core.app.ActivityCompat.requestPermissions(Registration_Activity.this, permissions,
                            100);
                }
            });
            alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertBuilder.show();
        } else if (prefs.getBoolean(permissions[0], false)) {
            // Previously Permission Request was cancelled with 'Dont Ask Again',
            // Redirect to Settings after showing Information about why you need the permission
            androidx.appcompat.app.AlertDialog.Builder builder = new  androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle("Need Multiple Permissions");
            builder.setMessage("This app needs Camera and Read External Storage permissions.");
            builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    settingsOpened = true;
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    // Code 101 brings the return through onActivityResult, and settingsOpened lets
                    // onPostResume recheck as well.
                    startActivityForResult(intent, 101);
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


        } else {
            // First request, with the flag still unset. The result arrives in
            // onRequestPermissionsResult with code 100.
            androidx.core.app.ActivityCompat.requestPermissions(this, permissions, 100);
        }

        // Only reached when some permission is missing. Setting the flag under permissions[0]
        // sends the next call that finds no rationale due down the settings path.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(permissions[0], true);
        editor.commit();
    }

    /**
     * The adapter shows list, but a tap reads the courses field at the same position. The two
     * match only while list is that field, as onCreate passes it.
     */
    public void showCourseDialog(ArrayList<Course> list) {
        try {
            Dialog dialog = new Dialog(context);
            /* inflate view */
            LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.course_list, null,
                    false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            ListView courseListView = (ListView) view.findViewById(R.id.list_view);
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText("Select Course");
            courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    dialog.dismiss();
                    // courseId is what registerUser sends. courseEdit only shows the title, and
                    // its non-empty text is what the register button checks.
                    courseId = courses.get(position).getCourseId();
                    courseEdit.setText(courses.get(position).getCourseTitle());

                }
            });

            BaseAdapter adapter = new PopupAdapter(list,
                    context);
            courseListView.setAdapter(adapter);
            courseListView.setTextFilterEnabled(true);
            adapter.notifyDataSetChanged();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call makes a new dialog and stores it in the static field. The user cannot cancel it,
     * so only dismissProgress closes it.
     */
    public void showProgress() {
        progressDialog = new ProgressDialog(context, R.style.MyTheme);
        progressDialog.setCancelable(false);

        progressDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled camera or gallery pick leaves the
        // earlier image and imageSource as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == 12) {
                saveGalleryImage(data);
            } else if (requestCode == cameraRequestCode) {
                saveCameraImage(data);
            } else if (requestCode == 101) {
                // The return from app settings rechecks only the camera permission at index 0.
                if (ContextCompat.checkSelfPermission(this, permissions[0])
                        == PackageManager.PERMISSION_GRANTED) {
                    onCameraPermissionGranted();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_xml);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        schoolEdit = (EditText) findViewById(R.id.edschool_signup);
        boardEdit = (EditText) findViewById(R.id.edboard_signup);
        classEdit = (EditText) findViewById(R.id.edclass_signup);
        courseEdit = (EditText) findViewById(R.id.edcourse_signup);
        registerButton = (LinearLayout) findViewById(R.id.btn_register);
        profileImage = (ImageView) findViewById(R.id.profile_img);
        // context and courses must be set before loadCourses, which builds its request queue from
        // context.
        context = this;
        random = new Random();
        courses = new ArrayList<>();
        loadCourses();
        courseEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCourseDialog(courses);
            }
        });
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageSourceDialog();
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkConnected()) {
                    // Only the course is required. School, board and class may be empty.
                    if (courseEdit.getText().toString().equals("")) {
                        Toast.makeText(context, "Please Select Course", Toast.LENGTH_SHORT).show();
                    } else {
                        // The dialog is shown before the request is queued, and every reply path
                        // of registerUser closes it.
                        showProgress();
                        registerUser();
                        hideKeyboard(Registration_Activity.this);
                    }
                } else {
                    Toast.makeText(context, "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The status bar color is set only on API 21 and above, where setStatusBarColor
            // exists.
            window.setStatusBarColor(getResources().getColor(R.color.bar_color));
        }

        Intent intent = getIntent();
        // userId is null when the extra is absent, and registerUser sends whatever value it holds.
        userId = intent.getStringExtra("user_id_login");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after onResume, so checkPermissions has already run for this resume. The extra
        // check matters only after a trip to app settings.
        if (settingsOpened && ContextCompat.checkSelfPermission(this, permissions[0])
                == PackageManager.PERMISSION_GRANTED) {
            onCameraPermissionGranted();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] requestedPermissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, requestedPermissions, grantResults);

        switch (requestCode) {
            case 100: {
                // The length check comes first because allPermissionGranted returns true for an
                // empty array, which the platform passes when a request is interrupted.
                if (grantResults.length > 0 && allPermissionGranted(grantResults)) {

                    // All Permissions Granted
                    onCameraPermissionGranted();

                } else if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) ||
                        androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1]) ||
                        androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[2])) {
                    // Some permission was denied but a rationale is still due, so the dialog
                    // offers to ask again with code 100.
                    androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
                    alertBuilder.setTitle("Need Multiple Permissions");
                    alertBuilder.setMessage("This app needs Camera and Read External Storage permissions.");
                    alertBuilder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Request the permission. The result will be received in onRequestPermissionResult() callback method.
                            androidx.core.app.ActivityCompat.requestPermissions(Registration_Activity.this, permissions,
                                    100);
                        }
                    });
                    alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertBuilder.show();

                } else {
                    // Denied with no rationale due. Only a message is shown here; because
                    // checkPermissions already set the flag, the next onResume leads to the
                    // settings dialog.
                    Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }

    /**
     * Returns false at the first result that is not granted. For {GRANTED, DENIED, GRANTED} it
     * stops at index 1.
     */
    static boolean allPermissionGranted(int[] grantResults) {
        for (int permission : grantResults) {

            if (permission != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // prefs is first assigned here and checkPermissions reads it, so this line must stay
        // before that call. onResume always runs after onCreate.
        prefs = getSharedPreferences("permissionStatus", MODE_PRIVATE);
        checkPermissions();

    }
}
