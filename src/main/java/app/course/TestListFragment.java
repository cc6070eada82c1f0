/*
 * Lists the tests of one chapter. newInstance takes the chapter id from the bundle, and
 * onCreateView posts it to the tests-by-type endpoint. Each test in the response is upserted into
 * the local database by test id before the list adapter is replaced. No spinner or error message
 * is shown; a failed request leaves the list empty.
 */
package app.course;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.adapters.TestListAdapter;
import app.database.DatabaseHelper;
import app.session.ApiEndpoints;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.models.Test;

import ellarel.atoz_mentors.R;
import ellarel.atoz_mentors.Activities.MainActivity;

public  class TestListFragment extends Fragment{

	public static Fragment currentFragment=null;
	public static FragmentManager fragmentManager=null;
	public static Context context=null;
	static String chapterId;
	View view;
	ListView listView;
	ArrayList<Test> tests;
	DatabaseHelper db;


	/**
	 * The bundle must be non-null. The chapter id is read into a static field before the instance
	 * exists and is later sent by getParams.
	 */
	public static Fragment newInstance(Context ctx, FragmentManager fm, Bundle b){
		context=ctx;
		fragmentManager=fm;
		chapterId=b.getString("chapter_id");
		currentFragment=new TestListFragment();
		return currentFragment;
	}

	/**
	 * Parses and saves in one pass. test_duration and instruction use getInt and getString, which
	 * throw when missing; the catch then skips the whole database loop and returns the tests read
	 * so far. For example, a bad second element returns one test and saves nothing.
	 */
	public ArrayList<Test> parseTests(String response){
		ArrayList<Test> tests=new ArrayList<>();
		try {
			JSONObject obj = new JSONObject(response);
			JSONArray array = obj.getJSONArray("test_response");
			for(int i=0;i<array.length();i++){
				Test test=new Test();
				test.setTestId(array.getJSONObject(i).optString("test_id"));
				test.setTestName(array.getJSONObject(i).optString("test_name"));
				test.setDescription(array.getJSONObject(i).optString("description"));
				test.setTestDuration(array.getJSONObject(i).getInt("test_duration"));
				test.setTestTypeId(array.getJSONObject(i).optString("test_type_id"));
				test.setType(array.getJSONObject(i).optString("type"));
				test.setInstruction(array.getJSONObject(i).getString("instruction"));
				tests.add(test);

			}
			// This is an upsert keyed by test id.
			for(int i=0;i<tests.size();i++){
				String testId=tests.get(i).getTestId();
				String testName=tests.get(i).getTestName();
				String description=tests.get(i).getDescription();
				int duration=tests.get(i).getTestDuration();
				String testTypeId=tests.get(i).getTestTypeId();
				String type=tests.get(i).getType();
				String instruction=tests.get(i).getInstruction();

				// countTestById decides the branch: 0 inserts a new row, and any other count
				// overwrites every stored field.
				int count=db.countTestById(testId);
				if(count==0){
					db.insertTest(testId,testName,description,
							duration,testTypeId,type,instruction);
				}else{
					db.updateTest(testId,testName,description,
							duration,testTypeId,type,instruction);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tests;
	}

	public void loadTests(){
		Request<String> request=new StringRequest(Request.Method.POST, ApiEndpoints.testsByTypeUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				//here we have to parse the json string and turn it into a list
				tests=parseTests(response);
				TestListAdapter adapter=new TestListAdapter(tests,context);
				listView.setAdapter(adapter);

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}){
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();

				// The chapter id is sent under test_type_id, and test_type is fixed at 3.
				params.put("test_type_id",chapterId);
				params.put("test_type", "3");
				return params;
			}
		};
		// A 10-second timeout; retry rethrows, so a failure ends the request after one attempt.
		request.setRetryPolicy(new RetryPolicy() {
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
		RequestQueue requestQueue=Volley.newRequestQueue(context);
		request.setShouldCache(false);
		requestQueue.add(request);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.chapter_testlist,container,false);
		listView=(ListView)view.findViewById(R.id.chapter_test);
		context=getActivity();
		// db is assigned only after loadTests queues the request. parseTests uses db only inside
		// the response handler, which Volley runs on the main thread after this method returns, so
		// db is set by then.
		loadTests();
		db=new DatabaseHelper(context);

		MainActivity.showBackButton(context);
		MainActivity.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.showFragment(0,null);
			}
		});

		return view;
	}
}
