/*
 * Shows a learner's progress through a course: topics learned, tests attempted and video minutes,
 * with one pie chart for the topic percentage and one for the test percentage, above a horizontal
 * list of the course's subjects read from the local database. onCreateView binds the views into
 * static fields, fills the subject list, then calls loadProgress for the whole course.
 * loadProgress posts to the progress endpoint and, on a JSON reply, stores the counts and colour
 * in static fields, writes them to the views and calls showTopicChart and showTestChart, which
 * read those same fields. Because views and values are static, every instance shares them, and
 * loadProgress needs onCreateView to have bound the views first.
 */
package app.course;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import app.adapters.SubjectRecyclerAdapter;
import app.database.DatabaseHelper;
import app.models.Subject;
import app.session.ApiEndpoints;
import app.session.PrefsManager;

import ellarel.atoz_mentors.Activities.MainActivity;
import ellarel.atoz_mentors.R;
import ellarel.atoz_mentors.Utilities.LinearLayoutManagerWithSmoothScroller;

public class ProgressFragment extends Fragment {
    public static Fragment instance;
    public static FragmentManager fragmentManager;
    public static Context context;
    /**
     * Static so that the static loadProgress and chart methods can reach them; onCreateView
     * assigns them and each new view replaces the previous ones.
     */
    static TextView learnTopicText, totalTopicText, attemptedTestText, totalTestText, learnTimeText, subNameText;
    static RecyclerView horizontalRecycler;
    static PieChart topicChart, testChart;
    /**
     * Filled from the server reply; each percentage is split into a slice of p and one of 100 - p,
     * so 40 draws slices of 40 and 60.
     */
    static int learnTopicCount, totalTopicCount, topicPercentage;
    static int attemptedTestCount, totalTestCount, testPercentage;
    /**
     * Colour string from the reply, passed to Color.parseColor for the subject name and for each
     * chart's filled slice.
     */
    static String colorCode;
    static int watchVideoMinutes;
    DatabaseHelper dbHelper;
    ArrayList<Subject> items;
    SubjectRecyclerAdapter adapter;

    /**
     * Builds a two-slice pie from testPercentage: with 40, a 40 slice in colorCode and a 60 slice
     * in grey, labelled "40.0 %" and "60.0 %" by PercentValueFormatter. colorCode must already
     * hold a colour that parses; loadProgress parses it before calling here, so a bad colour stops
     * before this point.
     */
    public static void showTestChart() {
        ArrayList<com.github.mikephil.charting.data.Entry> entries = new ArrayList<>();
        entries.add(new com.github.mikephil.charting.data.Entry(testPercentage, 0));
        entries.add(new com.github.mikephil.charting.data.Entry(100 - testPercentage, 1));
        com.github.mikephil.charting.data.PieDataSet dataSet = new com.github.mikephil.charting.data.PieDataSet(entries, "");
        ArrayList<String> labels = new ArrayList<>();
        labels.add("PERCENTAGE");
        labels.add("");
        com.github.mikephil.charting.data.PieData data = new com.github.mikephil.charting.data.PieData(labels, dataSet);
        data.setValueFormatter(new ProgressFragment.PercentValueFormatter());
        testChart.setData(data);
        testChart.setDrawHoleEnabled(true);
        testChart.setTransparentCircleRadius(25f);
        testChart.setHoleRadius(25f);
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.parseColor(colorCode));
        colors.add(Color.parseColor("#E4DCDC"));
        dataSet.setColors(colors);
        data.setValueTextSize(10f);
        data.setValueTextColor(Color.WHITE);
        // At 0 percent the grey slice is the whole pie, and all values are hidden so its "100.0 %"
        // label does not show.
        if (testPercentage == 0) {
            data.setDrawValues(false);
            labels.add("");
            colors.add(Color.parseColor("#E4DCDC"));
        }
        testChart.setDescription("");
        // Animating over 1400 ms on both axes also draws the chart with the new data.
        testChart.animateXY(1400, 1400);
    }



    /**
     * Same pie as showTestChart, built from topicPercentage and drawn into topicChart.
     */
    public static void showTopicChart() {
        ArrayList<com.github.mikephil.charting.data.Entry> entries = new ArrayList<>();
        entries.add(new com.github.mikephil.charting.data.Entry(topicPercentage, 0));
        entries.add(new com.github.mikephil.charting.data.Entry(100 - topicPercentage, 1));
        com.github.mikephil.charting.data.PieDataSet dataSet = new com.github.mikephil.charting.data.PieDataSet(entries, "");
        ArrayList<String> labels = new ArrayList<>();
        labels.add("PERCENTAGE");
        labels.add("");
        com.github.mikephil.charting.data.PieData data = new com.github.mikephil.charting.data.PieData(labels, dataSet);
        data.setValueFormatter(new ProgressFragment.PercentValueFormatter());
        topicChart.setData(data);
        topicChart.setDrawHoleEnabled(true);
        topicChart.setTransparentCircleRadius(25f);
        topicChart.setHoleRadius(25f);
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.parseColor(colorCode));
        colors.add(Color.parseColor("#E4DCDC"));
        dataSet.setColors(colors);
        data.setValueTextSize(10f);
        data.setValueTextColor(Color.WHITE);
        if (topicPercentage == 0) {
            data.setDrawValues(false);
            labels.add("");
            colors.add(Color.parseColor("#E4DCDC"));
        }
        topicChart.setDescription("");
        topicChart.animateXY(1400, 1400);
    }

    /**
     * typeId and type go to the server as form fields; title is only shown as the subject name.
     * onCreateView passes the course id, "1" and "OverAll".
     */
    public static void loadProgress(final String typeId, final String type, final String title) {
        com.android.volley.Request<String> request = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, ApiEndpoints.progressUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject root = new JSONObject(response);
                    JSONObject jsonObject = root.getJSONObject("progress_response");

                    // getInt throws JSONException for a missing or non-numeric key; the update
                    // then stops, leaving the fields read so far assigned and the views unchanged.
                    learnTopicCount = jsonObject.getInt("learn_topic_count");
                    totalTopicCount = jsonObject.getInt("total_topic_count");
                    topicPercentage = jsonObject.getInt("topic_percentage");

                    attemptedTestCount = jsonObject.getInt("attempted_test_count");
                    totalTestCount = jsonObject.getInt("total_test_count");
                    testPercentage = jsonObject.getInt("test_percentage");

                    watchVideoMinutes = jsonObject.getInt("watch_video_minutes");
                    colorCode = jsonObject.optString("color_code");

                    // Prefixing "" makes a String; TextView.setText(int) would treat the number as
                    // a resource id.
                    learnTopicText.setText("" + learnTopicCount);
                    totalTopicText.setText("" + totalTopicCount);
                    attemptedTestText.setText("" + attemptedTestCount);
                    totalTestText.setText("" + totalTestCount);
                    learnTimeText.setText(watchVideoMinutes + " Min");
                    subNameText.setText(title);
                    // optString does not throw for a missing key. Color.parseColor fails here on
                    // an empty colour (StringIndexOutOfBoundsException) or a bad one
                    // (IllegalArgumentException); the catch below takes both, and the charts are
                    // not redrawn.
                    subNameText.setTextColor(Color.parseColor(colorCode));
                    showTopicChart();
                    showTestChart();
                } catch (JSONException | IllegalArgumentException | StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error, a timeout or an error status shows the Volley error text in a
                // toast, using the shared context.
                Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley reads these form fields when it builds the body, so the user id is taken from
            // PrefsManager at send time.
            @Override
            protected Map<String, String> getParams()

            {
                Map<String, String> params = new HashMap<>();

                params.put("user_id", PrefsManager.getUserId(context));
                params.put("type_id", typeId);
                params.put("type", type);

                return params;
            }
        };
        // Each attempt waits up to 10000 ms. retry rethrows the error, so Volley hands it straight
        // to the error listener and never sends a second attempt, whatever getCurrentRetryCount
        // returns.
        RetryPolicy policy = new RetryPolicy() {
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
        };
        request.setRetryPolicy(policy);
        // A new request queue is created on every call.
        com.android.volley.RequestQueue queue = com.android.volley.toolbox.Volley.newRequestQueue(context);
        // With caching off, each call asks the server for fresh figures.
        request.setShouldCache(false);
        queue.add(request);

    }

    /**
     * Stores context and fragment manager in the static fields, replacing earlier values, and
     * keeps the newest fragment in instance.
     */
    public static Fragment newInstance(Context context, FragmentManager fragmentManager) {
        ProgressFragment.context = context;
        ProgressFragment.fragmentManager = fragmentManager;
        instance = new ProgressFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.proress_layout, container, false);
        learnTopicText = (TextView) view.findViewById(R.id.learn_topic);
        totalTopicText = (TextView) view.findViewById(R.id.total_topic);
        attemptedTestText = (TextView) view.findViewById(R.id.attempted_test);
        totalTestText = (TextView) view.findViewById(R.id.total_test);
        learnTimeText = (TextView) view.findViewById(R.id.learn_time);
        subNameText = view.findViewById(R.id.sub_name);

        topicChart = (PieChart) view.findViewById(R.id.piechart_topic);
        testChart = (PieChart) view.findViewById(R.id.piechart_test);

        // Rebinds the shared context from getActivity() once the view exists; later requests and
        // toasts use this value.
        context = getActivity();
        // Sets up the activity header for this screen: visible, titled "Progress", with a back
        // button.
        MainActivity.showHeader(context);
        MainActivity.setHeaderTitle(context, "Progress");
        MainActivity.showBackButton(context);
        MainActivity.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back shows fragment 0 with no bundle.
                MainActivity.showFragment(0, null);
            }
        });

        horizontalRecycler = view.findViewById(R.id.horizontal_recycler_view);
        LinearLayoutManager layout = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        horizontalRecycler.setLayoutManager(layout);
        // setLayoutManager replaces the horizontal manager set just above, so the list uses
        // LinearLayoutManagerWithSmoothScroller.
        horizontalRecycler.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(context));

        dbHelper = new DatabaseHelper(context);
        // Subjects for the course id stored in PrefsManager, shown through SubjectRecyclerAdapter.
        items = dbHelper.getSubjectsByCourse(PrefsManager.getCourseId(context), context);
        adapter = new SubjectRecyclerAdapter(context, items);
        horizontalRecycler.setAdapter(adapter);

        // Runs after every view and chart is bound, because the response handler writes to them.
        loadProgress(PrefsManager.getCourseId(context), "1", "OverAll");

        return view;
    }

    /**
     * Labels each pie slice with its value to one decimal: 40 gives "40.0 %", and 1234.5 gives
     * "1,234.5 %" through the grouping in the pattern.
     */
    public static class PercentValueFormatter implements com.github.mikephil.charting.formatter.ValueFormatter {

        private DecimalFormat format;

        public PercentValueFormatter() {
            format = new DecimalFormat("###,###,##0.0");

        }

        @Override
        public String getFormattedValue(float value, com.github.mikephil.charting.data.Entry entry, int dataSetIndex, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
            // A zero slice gets an empty label, so an empty share shows no "0.0 %".
            if (value == 0) {
                return "";

            } else {
                return format.format(value) + " %";

            }
        }
    }
}
