/*
 * Hosts the app's main screen: a toolbar, a side drawer and a single frame where course screens
 * are swapped in by number. onCreate binds the views into static fields, which lets other screens
 * call the static helpers to show or hide header parts, the back and sign-out buttons, or to open
 * another screen through showFragment without holding a reference to the activity. Each swap is
 * tagged and put on the back stack, and onBackPressed reads those tags to decide whether to leave,
 * jump to another screen or ask before aborting a test. At start-up it also posts the stored user
 * id to the server and, depending on the answer, forces a re-login or closes the app.
 */
package ellarel.atoz_mentors.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import app.course.ChapterListFragment;
import app.course.ConceptFragment;
import app.course.EditProfileFragment;
import app.course.LectureListFragment;
import app.course.PracticeFragment;
import app.course.ProgressFragment;
import app.course.ResultFragment;
import app.course.ResultFragment2;
import app.course.SolutionFragment;
import app.course.SubjectListFragment;
import app.course.TestFragment;
import app.course.TestFragment2;
import app.course.TestListFragment;
import app.course.TricksFragment;

import app.session.ApiEndpoints;
import app.session.PrefsManager;

import ellarel.atoz_mentors.R;

/**
 * Only drawer closing is handled for navigation items; the item itself is not inspected.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * The static view fields are shared by every instance and are rebound by each onCreate, so the
     * helpers below act on the most recently created screen and must not run before onCreate has
     * set them.
     */
    public static DrawerLayout drawerLayout;
    static TextView titleText;
    public static Toolbar toolbar;
    static RelativeLayout relHeading;
    public static TextView headingText;
    static ActionBarDrawerToggle drawerToggle;
    public static TextView signoutButton;
    public static TextView backButton;
    static RelativeLayout toolbarRelative;

    public static FragmentManager fragmentManager;
    static FragmentTransaction fragmentTransaction;
    /**
     * Set by showFragment to the screen it last built, or null when the type was unknown or the
     * manager was not yet set.
     */
    static Fragment currentFragment;
    /**
     * Holds the "practice" intent extra read in onCreate, which picks the first screen.
     */
    String practiceExtra = "";
    /**
     * Points at the activity itself; used as the context for dialogs, toasts, the request queue
     * and the session store.
     */
    static Context appContext;

    /**
     * The Context parameter here and in the other static helpers is not used; they only change the
     * shared views.
     */
    public static void hideSignout(Context context) {
        signoutButton.setVisibility(View.GONE);
    }

    /**
     * Builds the screen for fragmentType and replaces the frame's content with it. Types 0 to 13
     * map to a fixed screen and tag, for example 11 builds the practice screen tagged "Practice",
     * 4 the test screen tagged "Test_Papers". Any other type returns without committing, and so
     * does a call made before onCreate has set fragmentManager.
     */
    public static void showFragment(int fragmentType, Bundle data) {

        currentFragment = null;

        // A fresh transaction is begun per call because a committed transaction cannot be reused.
        if (fragmentManager != null) {
            fragmentTransaction = fragmentManager.beginTransaction();
        } else {
            return;
        }

        switch (fragmentType) {
            case 0:

                currentFragment = SubjectListFragment.newInstance(appContext, fragmentManager);
                if (currentFragment != null) {
                    fragmentTransaction.replace(R.id.frame, currentFragment, "Subjects");
                    // Every shown screen is pushed on the back stack, so the first screen shown
                    // from onCreate makes the count 1, which onBackPressed treats as the last
                    // screen.
                    fragmentTransaction.addToBackStack(null);
                }
                break;

            case 1:

                currentFragment = ChapterListFragment.newInstance(appContext, fragmentManager, data);
                if (currentFragment != null) {
                    // The tags set here are the names onBackPressed and showAbortTestDialog look
                    // screens up by, so renaming one means renaming the lookup too.
                    fragmentTransaction.replace(R.id.frame, currentFragment, "Chapters");
                    fragmentTransaction.addToBackStack(null);
                }

                break;

            case 2:

                currentFragment = LectureListFragment.newInstance(appContext, fragmentManager, data);
                if (currentFragment != null) {
                    fragmentTransaction.replace(R.id.frame, currentFragment, "Lectures");
                    fragmentTransaction.addToBackStack(null);
                }

                break;

            case 3:

                currentFragment = TestFragment2.newInstance(appContext, fragmentManager, data);
                if (currentFragment != null) {
                    fragmentTransaction.replace(R.id.frame, currentFragment, "Test_introduction");
                    fragmentTransaction.addToBackStack(null);
                }

                break;

            case 4:

                currentFragment = TestFragment.newInstance(appContext, fragmentManager, data);
                if (currentFragment != null) {
                    fragmentTransaction.replace(R.id.frame, currentFragment, "Test_Papers");
                    fragmentTransaction.addToBackStack(null);
                }

                break;

            case 5:

                currentFragment = EditProfileFragment.newInstance(appContext, fragmentManager, data);
                if (currentFragment != null) {
                    fragmentTransaction.replace(R.id.frame, currentFragment, "Edit_Profile");
                    fragmentTransaction.addToBackStack(null);
                }

                break;

            case 6:

                currentFragment = ResultFragment2.newInstance(appContext, fragmentManager, data);
                if (currentFragment != null) {
                    fragmentTransaction.replace(R.id.frame, currentFragment, "Result");
                    fragmentTransaction.addToBackStack(null);
                }

                break;

            case 7:

                currentFragment = ProgressFragment.newInstance(appContext, fragmentManager);
                if (currentFragment != null) {
                    fragmentTransaction.replace(R.id.frame, currentFragment, "Performance_Tabs");
                    fragmentTransaction.addToBackStack(null);
                }

                break;

            case 8:

                currentFragment = ResultFragment.newInstance(appContext, fragmentManager, data);
                if (currentFragment != null) {
                    fragmentTransaction.replace(R.id.frame, currentFragment, "MyAnswersheet_Tabs");
                    fragmentTransaction.addToBackStack(null);
                }

                break;

            case 9:

                currentFragment = SolutionFragment.newInstance(appContext, fragmentManager, data);
                if (currentFragment != null) {
                    fragmentTransaction.replace(R.id.frame, currentFragment, "Solution");
                    fragmentTransaction.addToBackStack(null);
                }

                break;

            case 10:

                currentFragment = TestListFragment.newInstance(appContext, fragmentManager, data);
                if (currentFragment != null) {
                    fragmentTransaction.replace(R.id.frame, currentFragment, "Chapter_test");
                    fragmentTransaction.addToBackStack(null);
                }

                break;

            case 11:

                currentFragment = PracticeFragment.newInstance(appContext, fragmentManager, data);
                if (currentFragment != null) {
                    fragmentTransaction.replace(R.id.frame, currentFragment, "Practice");
                    fragmentTransaction.addToBackStack(null);
                }

                break;

            case 12:

                currentFragment = ConceptFragment.newInstance(appContext, fragmentManager, data);
                if (currentFragment != null) {
                    fragmentTransaction.replace(R.id.frame, currentFragment, "Concept");
                    fragmentTransaction.addToBackStack(null);
                }

                break;

            case 13:

                currentFragment = TricksFragment.newInstance(appContext, fragmentManager, data);
                if (currentFragment != null) {
                    fragmentTransaction.replace(R.id.frame, currentFragment, "Tricks");
                    fragmentTransaction.addToBackStack(null);
                }

                break;

            // An unknown type leaves currentFragment null and commits nothing.
            default:
                return;
        }
        // Reached for every known type; if newInstance returned null the transaction is committed
        // with no operations.
        fragmentTransaction.commit();
    }


    public static void showSignout(Context context) {
        signoutButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the toolbar row together with the heading row and its text.
     */
    public static void hideHeader(Context context) {
        toolbar.setVisibility(View.GONE);
        toolbarRelative.setVisibility(View.GONE);
        relHeading.setVisibility(View.GONE);
        headingText.setVisibility(View.GONE);
    }

    public static void hideBackButton(Context context) {
        backButton.setVisibility(View.GONE);
    }

    public static void clearNavigationIcon(Context context) {
        toolbar.setNavigationIcon(null);
    }

    /**
     * Locks the drawer closed so it cannot be swiped open; it stays locked until the mode is
     * changed elsewhere.
     */
    public static void lockDrawer(Context context) {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public static void setHeaderTitle(Context context, String title) {
        titleText.setText(title);
    }

    public static void showBackButton(Context context) {
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the toolbar rows again; the heading row and text stay hidden.
     */
    public static void showHeader(Context context) {
        toolbar.setVisibility(View.VISIBLE);
        toolbarRelative.setVisibility(View.VISIBLE);
        relHeading.setVisibility(View.GONE);
        headingText.setVisibility(View.GONE);
    }



    /**
     * Posts the stored user id to the status endpoint and acts on the JSON answer. A reply that is
     * not valid JSON only prints a stack trace, and a network failure shows the error text as a
     * toast.
     */
    public void checkVerificationStatus() {

        StringRequest postRequest = new StringRequest(Request.Method.POST, ApiEndpoints.mobileStatusUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.optString("status");
                    String message = jsonObject.optString("message");
                    String mob_verification_status = jsonObject.optString("mob_verification_status");

                    // optString returns an empty string for a missing key, so a response without
                    // "status" takes the else branch. The verification dialog opens only when
                    // status is "true" and mob_verification_status is exactly "2". Any other value
                    // does nothing. A screen left or rotated before the answer came (destroyed, its
                    // window gone) shows neither dialog; a new screen, if any, asks again itself.
                    if (status.equals("true")) {

                        if (mob_verification_status.equals("2") && !isDestroyed()) {
                            showVerificationDialog();
                        }
                    } else {

                        if (message.equalsIgnoreCase("UserNotFound")) {

                            // The session is cleared before the destroyed check, so the user is
                            // logged out even when no dialog can be shown.
                            PrefsManager.clearUserSession(appContext);
                            if (isDestroyed()) return;

                            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                            builder.setTitle("Attention: Re-Login Required");
                            builder.setMessage("Admin have logged you out, please restart app & login again.");
                            builder.setNegativeButton("close", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Closing the dialog ends the whole process with status 1
                                    // rather than returning to a login screen, since the dialog
                                    // cannot be cancelled any other way.
                                    System.exit(1);
                                }
                            });

                            final Dialog alertDialog = builder.create();
                            alertDialog.setCancelable(false);
                            alertDialog.show();

                        } else {
                            // For any other failure the server's message is shown as is; an absent
                            // message gives an empty toast.
                            Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(appContext, error.toString(), Toast.LENGTH_SHORT).show();
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The user id is read from the saved session when the request is sent, not when it
                // is built.
                params.put("user_id", PrefsManager.getUserId(appContext));

                return params;
            }
        };

        // Each attempt waits up to 10000 ms. Because retry rethrows the error straight away, the
        // first timeout or failure ends the request and reaches the error listener, whatever the
        // retry count reports.
        postRequest.setRetryPolicy(new RetryPolicy() {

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

        // A new queue is created on every call; setShouldCache(false) keeps the answer from being
        // served from cache on a later check.
        RequestQueue queue = Volley.newRequestQueue(appContext);
        postRequest.setShouldCache(false);
        queue.add(postRequest);


    }


    /**
     * Hides the parent of the platform title view if there is one; when no such view exists the
     * lookup fails and the exception is swallowed, and the window is still made full screen.
     */
    public void setFullScreen() {
        try {
            View titleBar = ((View) findViewById(android.R.id.title).getParent());
            titleBar.setVisibility(View.GONE);
        } catch (Exception e) {

        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }


    /**
     * Asks whether to leave a running test. The dialog cannot be dismissed by back or an outside
     * touch, so only its two buttons close it; its width is the display width minus 20 pixels.
     */
    public void showAbortTestDialog() {

        final Dialog dialog = new Dialog(appContext);
        int mDisplayWidth = getWindowManager().getDefaultDisplay().getWidth();
        mDisplayWidth = mDisplayWidth - 20;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.test_abort);
        dialog.getWindow().setLayout(mDisplayWidth, LayoutParams.WRAP_CONTENT);
        dialog.show();

        final LinearLayout cancel = (LinearLayout) dialog.findViewById(R.id.cancel_button);
        final LinearLayout ok = (LinearLayout) dialog.findViewById(R.id.abort_button);

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog and the test screen stays as it was.
                dialog.dismiss();
            }
        });

        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Abort switches back to the subject list, then finds the test screen by its tag
                // to stop its timer before closing the dialog.
                showFragment(0, null);
                TestFragment testFragment = (TestFragment) fragmentManager.findFragmentByTag("Test_Papers");
                testFragment.cancelTimer();
                dialog.dismiss();


            }
        });

    }

    /**
     * Shown when the status check reports "2"; built like the abort dialog, with a single button
     * and no way to dismiss it otherwise.
     */
    public void showVerificationDialog() {

        final Dialog dialog = new Dialog(appContext);
        int mDisplayWidth = getWindowManager().getDefaultDisplay().getWidth();
        mDisplayWidth = mDisplayWidth - 20;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.verification_notipopup);
        dialog.getWindow().setLayout(mDisplayWidth, LayoutParams.WRAP_CONTENT);
        dialog.show();

        final LinearLayout ok_button = (LinearLayout) dialog.findViewById(R.id.ok_button);

        ok_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {


                // Pressing OK logs the user out, opens the login screen and finishes this
                // activity, so back does not return here.
                PrefsManager.clearUserSession(appContext);
                dialog.dismiss();
                startActivity(new Intent(MainActivity.this, Login_Activity.class));
                finish();

            }
        });
    }


    /**
     * Chooses the back action from the visible tagged screen. With one entry on the back stack the
     * activity finishes. Otherwise the checks run in order and the first visible match wins: a
     * test asks before aborting; subjects, lectures and result finish the activity; a solution
     * goes to the answer sheet; the answer sheet and practice go to the subject list; anything
     * else pops the back stack. Nothing happens when fragmentManager is still null.
     */
    @Override
    public void onBackPressed() {
        if (fragmentManager != null) {
            if (fragmentManager.getBackStackEntryCount() == 1) {
                finish();
            } else {

                Fragment testPapersFragment = fragmentManager.findFragmentByTag("Test_Papers");
                Fragment lecturesFragment = fragmentManager.findFragmentByTag("Lectures");
                Fragment subjectsFragment = fragmentManager.findFragmentByTag("Subjects");
                Fragment resultFragment = fragmentManager.findFragmentByTag("Result");
                Fragment solutionFragment = fragmentManager.findFragmentByTag("Solution");
                Fragment answersheetFragment = fragmentManager.findFragmentByTag("MyAnswersheet_Tabs");
                Fragment practiceFragment = fragmentManager.findFragmentByTag("Practice");

                if (testPapersFragment != null && testPapersFragment.isVisible()) {

                    showAbortTestDialog();

                } else if (subjectsFragment != null && subjectsFragment.isVisible()) {

                    finish();

                } else if (lecturesFragment != null && lecturesFragment.isVisible()) {

                    finish();

                } else if (resultFragment != null && resultFragment.isVisible()) {

                    finish();

                } else if (solutionFragment != null && solutionFragment.isVisible()) {

                    // The answer sheet is opened with null data, so it gets no arguments from the
                    // solution screen.
                    showFragment(8, null);

                } else if (answersheetFragment != null && answersheetFragment.isVisible()) {

                    showFragment(0, null);

                } else if (practiceFragment != null && practiceFragment.isVisible()) {

                    showFragment(0, null);

                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Binds the shared views and context first, because the static helpers, the status check and
     * showFragment all rely on them. fragmentManager must be set before showFragment is called, or
     * that call returns silently.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_board);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        toolbarRelative = (RelativeLayout) findViewById(R.id.toolbar_relative);
        titleText = (TextView) findViewById(R.id.opp_name);
        signoutButton = (TextView) findViewById(R.id.btn_signout);
        backButton = (TextView) findViewById(R.id.btn_back);
        relHeading = (RelativeLayout) findViewById(R.id.rel_heading);
        headingText = (TextView) findViewById(R.id.heading);

        appContext = MainActivity.this;

        // Colouring the status bar needs API 21 or later, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.bar_color));
        }


        fragmentManager = getSupportFragmentManager();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The toggle links the toolbar's menu icon to the drawer; syncState makes the icon match
        // the drawer's current open or closed state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        //Menu Items
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        // The check runs in the background; its dialogs may appear on top of whichever screen is
        // shown next.
        checkVerificationStatus();

        final Intent extraIntent = getIntent();
        // getStringExtra gives null when the extra is absent, and "practice".equals(null) is
        // false, so a missing extra opens the subject list.
        practiceExtra = extraIntent.getStringExtra("practice");


        if ("practice".equals(practiceExtra)) {
            showFragment(11, null);
        } else {
            showFragment(0, null);
        }


        // Sign-out clears the saved session, opens the login screen and finishes this activity
        // without asking for confirmation.
        signoutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                PrefsManager.clearUserSession(appContext);
                startActivity(new Intent(MainActivity.this, Login_Activity.class));
                finish();

            }
        });
    }

}
