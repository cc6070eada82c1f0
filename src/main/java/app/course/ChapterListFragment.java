/*
 * Shows the chapters of the subject saved in preferences. onCreateView copies the subject id, name
 * and image URL into static fields and builds a list header with four count labels and a round
 * subject image. When a network connection is up, it posts the subject and user ids to the
 * chapters endpoint. The response fills the header counts, replaces the list adapter and upserts
 * each chapter into the local database by chapter id. The static context and fragment manager are
 * shared with newInstance, and each new view overwrites them.
 */
package app.course;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.adapters.ChapterAdapter;
import app.database.DatabaseHelper;
import app.session.ApiEndpoints;
import app.session.CircleTransformation;
import app.session.PrefsManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.models.Chapter;

import ellarel.atoz_mentors.R;
import ellarel.atoz_mentors.Activities.MainActivity;

public class ChapterListFragment extends Fragment{

	/**
	 * Static so that newInstance can store them before the fragment exists; any later newInstance
	 * or onCreateView replaces them for every user of the class.
	 */
	public static Fragment currentFragment=null;
	public static FragmentManager fragmentManager=null;
	public static Context context=null;
	/**
	 * Reloaded from preferences on every onCreateView, so getParams in loadChapters always sends
	 * the subject of the most recently created view.
	 */
	static String subjectId;
	static String title;
	static String subjectImageUrl;
	int dbCount;
	DatabaseHelper db;
	ProgressBar progressBar;
	ListView listView;
	ArrayList<Chapter> chapters;
	String videoCount,testCount,tricksCount,conceptCount;
	TextView videoCountView,testCountView,tricksCountView,conceptCountView;
	ImageView subjectImage;

	/**
	 * The bundle is ignored here, because the subject comes from preferences in onCreateView. The
	 * new instance is also kept in currentFragment.
	 */
	public static Fragment newInstance(Context ctx,FragmentManager fm,Bundle b){
		context=ctx;
		fragmentManager=fm;
		currentFragment= new ChapterListFragment();
		return currentFragment;
	}

	/**
	 * Needs the static context, which onCreateView sets just before calling this. Returns false
	 * when there is no active network or it isn't connected.
	 */
	private boolean isNetworkAvailable(){
		ConnectivityManager connectivityManager
				= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Must run after onCreateView has set listView and subjectImageUrl. The count views stored
	 * here stay blank until the response handler in loadChapters writes them.
	 */
	public void addListHeader(){
		LayoutInflater inflater=getActivity().getLayoutInflater();
		LinearLayout linearLayout=(LinearLayout)inflater.inflate(R.layout.chapter_list_header,null);
		videoCountView = (TextView)linearLayout.findViewById(R.id.video_count);
		testCountView = (TextView)linearLayout.findViewById(R.id.test_count);
		tricksCountView = (TextView)linearLayout.findViewById(R.id.tricks_count);
		conceptCountView = (TextView)linearLayout.findViewById(R.id.concept_count);
		subjectImage = (ImageView)linearLayout.findViewById(R.id.subject_main_img);

		// The image is loaded only for a non-empty URL; subjectImageUrl must be non-null for
		// equals to be called.
		if(!subjectImageUrl.equals(""))
			Picasso.with(context)
					.load(subjectImageUrl)
					.transform(new CircleTransformation())
					.into(subjectImage);

		// The header is added while the list has no adapter yet, because the adapter is set only
		// when the response arrives.
		listView.addHeaderView(linearLayout);
	}

	/**
	 * Missing fields fall back to the empty string of optString and the 0 of optInt. If
	 * chapter_response is missing or an element isn't an object, the JSONException is caught and
	 * the chapters read before the error are returned, none if it was the array itself.
	 */
	public ArrayList<Chapter> parseChapters(String response){
		ArrayList<Chapter> chapters=new ArrayList<>();
		try {
			JSONObject obj = new JSONObject(response);
			JSONArray array = obj.getJSONArray("chapter_response");
			for(int i=0;i<array.length();i++){
				Chapter chapter=new Chapter();
				chapter.setChapterId(array.getJSONObject(i).optString("chapter_id"));
				chapter.setChapterTitle(array.getJSONObject(i).optString("chapter_title"));
                chapter.setChapterPercentage(array.getJSONObject(i).optInt("chapter_percentage"));
				chapter.setChapterImage(array.getJSONObject(i).optString("chapter_image"));
				chapter.setSubjectId(array.getJSONObject(i).optString("subject_id"));
				chapters.add(chapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return chapters;
	}

	/**
	 * Posts subject_id and user_id, with caching switched off, on a new request queue built for
	 * each call.
	 */
	public void loadChapters(){
		Request<String> request=new StringRequest(Request.Method.POST, ApiEndpoints.chaptersBySubjectUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Hidden first so that the spinner stops for any reply. A status other than the
				// string true leaves the header and the list as they were.
				progressBar.setVisibility(View.GONE);
				try {
					JSONObject object=new JSONObject(response);
					String status=object.optString("status");
					if(status.equals("true"))
					{
						videoCount=object.optString("video_count");
						testCount=object.optString("test_count");
						tricksCount=object.optString("tricks_count");
						conceptCount=object.optString("concept_count");
						videoCountView.setText(""+videoCount);
						tricksCountView.setText(""+tricksCount);
						testCountView.setText(""+testCount);
						conceptCountView.setText(""+conceptCount);
						// The same body is parsed a second time, this time for the
						// chapter_response array.
						chapters=parseChapters(response);
						ChapterAdapter adapter=new ChapterAdapter(chapters,context);
						listView.setAdapter(adapter);
						for(int i=0;i<chapters.size();i++){
							String chapterId=chapters.get(i).getChapterId();
							String chapterTitle=chapters.get(i).getChapterTitle();
							String chapterImage=chapters.get(i).getChapterImage();
							String subjectId=chapters.get(i).getSubjectId();

							// Upsert by chapter id: a count of 0 inserts and any other count
							// updates, so opening the screen again refreshes the stored rows
							// instead of adding duplicates. The local subjectId in this loop comes
							// from each chapter and hides the static field.
							dbCount=db.countChapters(chapterId);

							if(dbCount==0){
								db.insertChapter(chapterId,subjectId,chapterImage,chapterTitle,"");
							}else{
								db.updateChapter(chapterId,subjectId,chapterImage,chapterTitle,"");
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();

					progressBar.setVisibility(View.GONE);

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(context,error.toString(),Toast.LENGTH_SHORT).show();
			}
		}){
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();

				params.put("subject_id",subjectId);
				params.put("user_id", PrefsManager.getUserId(context));
				return params;
			}
		};
		// The timeout is 10 seconds, and retry rethrows at once, so a timeout or error ends the
		// request after one attempt whatever getCurrentRetryCount reports.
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
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {

		View rootView=inflater.inflate(R.layout.chapter_list,container,false);
		listView=(ListView)rootView.findViewById(R.id.chapter_list);
		progressBar=(ProgressBar)rootView.findViewById(R.id.progressbar);

		// Replaces the context that newInstance stored with the hosting activity, before the
		// preference reads and the network check use it.
		context=getActivity();
		subjectId=PrefsManager.getSubjectId(context);
		title=PrefsManager.getSubjectName(context);
		subjectImageUrl=PrefsManager.getSubjectImage(context);
		MainActivity.setHeaderTitle(context,title);
		MainActivity.showBackButton(context);


		db=new DatabaseHelper(context);
		chapters=new ArrayList<>();

		addListHeader();
		MainActivity.showHeader(context);

		// The back button is a static view on MainActivity, so each screen replaces its listener;
		// here it calls showFragment(0, null).
		MainActivity.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.showFragment(0,null);
			}
		});

		// loadChapters only queues the request. Volley delivers the response on the main thread
		// after this method returns, so showing the spinner afterwards still comes before the
		// handler hides it. Offline, nothing is requested and only the header is shown.
		boolean isConnected = isNetworkAvailable();
		if(isConnected) {
			loadChapters();
			progressBar.setVisibility(View.VISIBLE);
		}else {
			Toast.makeText(context,"Please Check Your Internet Connection",Toast.LENGTH_SHORT).show();
		}

		return rootView;
	}

}
