/*
 * Shows a course's subjects in a grid inside a list header, with the course's tests as the list
 * rows, loaded by a POST request that sends the saved course id. onCreateView inflates the layout,
 * builds the header and, when a network is connected, starts fetchSubjects. The response goes to
 * parseResponse, which returns the subjects, fills the tests field and upserts tests into the
 * local database; the callback then binds both adapters and upserts subjects. The static context
 * is set by newInstance and replaced in onCreateView, so every instance shares it. Tapping a
 * subject saves it in preferences and asks MainActivity for fragment 1.
 */
package app.course;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import app.adapters.SubjectGridAdapter;
import app.adapters.TestListAdapter;
import app.database.DatabaseHelper;
import app.session.ApiEndpoints;
import app.session.PrefsManager;
import app.session.VolleyManager;
import app.models.Subject;
import app.models.Test;

import ellarel.atoz_mentors.R;
import ellarel.atoz_mentors.Activities.MainActivity;
import ellarel.atoz_mentors.Utilities.CircularNetworkImageView;
import ellarel.atoz_mentors.Utilities.ExpandableHeightGridView;

public class SubjectListFragment extends Fragment {

    ArrayList<Subject> subjects;
    /**
     * Set only as a side effect of parseResponse, so it must be read after parseResponse has run
     * for the current response.
     */
    ArrayList<Test> tests;


    ListView subjectList;
    CircularNetworkImageView profileImage;
    ProgressBar progressBar;
    TextView courseName;
    ImageView perProgressButton;
    ExpandableHeightGridView gridView;
    DatabaseHelper dbHelper;
    /**
     * Holds the last countSubjects result; it is read only inside the upsert loop of
     * fetchSubjects.
     */
    int existsFlag;

    private com.android.volley.toolbox.ImageLoader imageLoader;


    /**
     * Static and shared by every instance; the last newInstance or onCreateView call decides its
     * value.
     */
    public static Context context;
    public static androidx.fragment.app.FragmentManager fragmentManager;

    public static Fragment instance;



    /**
     * Called from onCreateView before any adapter is set on subjectList, which older ListView
     * versions require for addHeaderView.
     */
    private void setupHeader() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        LinearLayout listHeaderView = (LinearLayout) inflater.inflate(R.layout.subjectlist_header, null, false);
        subjectList.addHeaderView(listHeaderView);
        gridView = (ExpandableHeightGridView) listHeaderView.findViewById(R.id.gridview);
        profileImage = (CircularNetworkImageView) listHeaderView.findViewById(R.id.profile_img);
        courseName = (TextView)listHeaderView.findViewById(R.id.courese_name);
        perProgressButton = (ImageView) listHeaderView.findViewById(R.id.per_prog_btn);

        courseName.setText("");
        String profilePic = PrefsManager.getProfileImage(context);
        // A stored value of the text "null" leaves the layout's default picture in place; any
        // other value is loaded as a URL.
        if (!profilePic.equals("null")) {
            imageLoader = VolleyManager.getInstance(context).getImageLoader();
            String url = PrefsManager.getProfileImage(context);
            // The listener shows icn_user_profile both while loading and if the download fails.
            imageLoader.get(url,
                    com.android.volley.toolbox.ImageLoader.getImageListener(profileImage,
                            R.drawable.icn_user_profile, R.drawable.icn_user_profile));
            profileImage.setImageUrl(url, imageLoader);

        }


        // Tapping the profile picture opens fragment 5; the progress button below opens fragment
        // 7.
        profileImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.showFragment(5, null);
            }
        });

        perProgressButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.showFragment(7, null);
            }
        });

        gridView.setExpanded(true);
    }

    /**
     * Stores both arguments in the static fields before creating the fragment, so they are set
     * before it is attached.
     */
    public static Fragment newInstance(Context context, androidx.fragment.app.FragmentManager fragmentManager) {
        SubjectListFragment.context = context;
        SubjectListFragment.fragmentManager = fragmentManager;
        instance = new SubjectListFragment();
        return instance;
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, so the null check makes that
     * case report false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Posts course_id from preferences to subjectsByCourseUrl; both listeners run later, on the
     * main thread.
     */
    public void fetchSubjects() {
        com.android.volley.Request<String> stringRequest = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, ApiEndpoints.subjectsByCourseUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressBar.setVisibility(View.GONE);
                // Must run before the test adapter is built, because this call replaces the tests
                // list that the adapter receives.
                subjects = parseResponse(response);
                SubjectGridAdapter subjectGridAdapter = new SubjectGridAdapter(subjects, context);
                gridView.setAdapter(subjectGridAdapter);
                TestListAdapter testListAdapter = new TestListAdapter(tests, context);
                subjectList.setAdapter(testListAdapter);

                for(int i=0;i<subjects.size();i++) {
                    String Subject_ID = subjects.get(i).getSubjectId();
                    String Subject_Name = subjects.get(i).getSubjectName();
                    String Course_Id = subjects.get(i).getCourseId();
                    String Subject_Image =subjects.get(i).getSubjectImage();
                    String Color_Code = subjects.get(i).getColor();


                    // A count of 0 means no row exists for this subject id, so it is inserted;
                    // otherwise the row is updated, and repeated fetches do not add duplicates.
                    existsFlag = dbHelper.countSubjects(Subject_ID);




                    if (existsFlag == 0) {
                        dbHelper.insertSubject(Subject_ID, Course_Id, Subject_Name, Subject_Image, Color_Code);
                    } else {
                        dbHelper.updateSubject(Subject_ID, Course_Id, Subject_Name, Subject_Image, Color_Code);

                    }
                }


                //gridview onclick get subjectid and save
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        // The grid has its own adapter, so position indexes subjects directly,
                        // with no offset for the list header.
                        String subject_id = subjects.get(position).getSubjectId();
                        String subject_name = subjects.get(position).getSubjectName();
                        String subject_main_img = subjects.get(position).getSubjectMainImage();

                        // Saved before switching fragments so that fragment 1 can read the chosen
                        // subject from preferences.
                        PrefsManager.saveSubject(context, subject_id, subject_name, subject_main_img);
                        MainActivity.showFragment(1, null);

                    }
                });

                // Test rows have no click action
                subjectList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                    }


                });


            }

        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap();
                params.put("course_id", PrefsManager.getCourseId(context));


                return params;
            }
        };
        // Each attempt may take up to 10000 ms; retry rethrows at once, so the first timeout or
        // failure goes straight to the error listener and no retry is made.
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
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        // A new request queue is created on every call rather than reusing one.
        com.android.volley.RequestQueue requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(context);
        // With caching off, every fetch reaches the server instead of returning a stored response.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Subject fields and most test fields use optString, so a missing key yields an empty string,
     * but test_duration (getInt) and instruction (getString) throw when missing. For example, if
     * the second test lacks test_duration, tests keeps only the first test, no test is written to
     * the database, and every parsed subject is still returned.
     */
    public ArrayList<Subject> parseResponse(String response) {
        ArrayList<Subject> subjects = new ArrayList<Subject>();
        // Reset on each call so tests from an earlier response do not linger.
        tests=new ArrayList<Test>();
        try {
            JSONObject myJson = new JSONObject(response);
            JSONArray jsonArray = myJson.getJSONArray("subject_response");

            for (int i = 0; i < jsonArray.length(); i++) {
                Subject subject = new Subject();
                subject.setSubjectId(jsonArray.getJSONObject(i).optString("subject_id"));
                subject.setCourseId(jsonArray.getJSONObject(i).optString("course_id"));
                subject.setSubjectName(jsonArray.getJSONObject(i).optString("subject_name"));
                subject.setSubjectImage(jsonArray.getJSONObject(i).optString("subject_image"));
                subject.setColor(jsonArray.getJSONObject(i).optString("color_code"));
                subject.setSubjectMainImage(jsonArray.getJSONObject(i).optString("subject_main_img"));
                subject.setSubjectShortName(jsonArray.getJSONObject(i).optString("subject_shortname"));

                subjects.add(subject);
            }

            // If test_response is missing, this throws after all subjects are parsed: the subjects
            // are still returned, and tests stays empty.
            JSONArray jsonArray1 = myJson.getJSONArray("test_response");

            for (int j = 0; j < jsonArray1.length(); j++) {
                Test test = new Test();
                test.setTestId(jsonArray1.getJSONObject(j).optString("test_id"));
                test.setTestName(jsonArray1.getJSONObject(j).optString("test_name"));
                test.setDescription(jsonArray1.getJSONObject(j).optString("description"));
                test.setTestDuration(jsonArray1.getJSONObject(j).getInt("test_duration"));
                test.setTestTypeId(jsonArray1.getJSONObject(j).optString("test_type_id"));
                test.setType(jsonArray1.getJSONObject(j).optString("type"));
                test.setInstruction(jsonArray1.getJSONObject(j).getString("instruction"));
                tests.add(test);
            }

            //Inserting or updating tests
            for (int i = 0; i < tests.size(); i++) {
                String mTestId = tests.get(i).getTestId();
                String mTestName = tests.get(i).getTestName();
                String mDescription = tests.get(i).getDescription();
                int testDuration = tests.get(i).getTestDuration();
                String mTestType = tests.get(i).getTestTypeId();
                String mType = tests.get(i).getType();
                String mInstructions = tests.get(i).getInstruction();


                int testFlag = dbHelper.countTestById(mTestId);



                if (testFlag == 0) {
                    dbHelper.insertTest(mTestId, mTestName, mDescription, testDuration, mTestType, mType, mInstructions);
                } else {
                    dbHelper.updateTest(mTestId, mTestName, mDescription, testDuration, mTestType, mType, mInstructions);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return subjects;
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.subject_list, container, false);
        subjectList = (ListView) root.findViewById(R.id.sub_list);
        progressBar = (ProgressBar)root.findViewById(R.id.progressbar);
        // Replaces the static context with this fragment's activity; setupHeader and
        // isNetworkAvailable below rely on it.
        context = getActivity();

        // Needs subjectList and context set first, since it adds the header to the list and reads
        // the profile image from preferences.
        setupHeader();
        MainActivity.setHeaderTitle(context, PrefsManager.getCourseTitle(context));
        MainActivity.showHeader(context);
        MainActivity.clearNavigationIcon(context);
        MainActivity.lockDrawer(context);
        MainActivity.showSignout(context);
        MainActivity.hideBackButton(context);




        // Created before fetchSubjects, because both response handlers write through it.
        dbHelper = new DatabaseHelper((context));
        // Starts empty, so the list stays empty until a response arrives, and stays so for good
        // when offline.
        subjects = new ArrayList<Subject>();

        if (isNetworkAvailable()) {
            fetchSubjects();
            // Volley delivers the response on the main thread after this method returns, so the
            // callback hides the bar only after this line has shown it.
            progressBar.setVisibility(View.VISIBLE);
        } else {
            // When offline no request is sent, and the grid and list get no adapters.
            Toast.makeText(context, "Please Check Your Internet Connection",
                    Toast.LENGTH_SHORT).show();
        }

        return root;
    }

}
