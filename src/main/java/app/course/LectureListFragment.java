/*
 * Shows the lectures of the chapter saved in preferences, below a header with counts, the chapter
 * name and image, a test button and a progress button. onCreateView fills the static chapter
 * fields, builds the header and starts two requests with no order between them. One posts the
 * chapter and user ids, fills the counts, sets the adapter and upserts lectures into the local
 * database. The other fetches a contact message into the static message field. showLockDialog and
 * extractYoutubeId are static; the dialog reads the static context and message.
 */
package app.course;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.adapters.LectureAdapter;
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

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.models.LectureItem;

import ellarel.atoz_mentors.R;
import ellarel.atoz_mentors.Activities.MainActivity;

public class LectureListFragment extends Fragment{

	public static Fragment currentFragment=null;
	public static FragmentManager fragmentManager=null;
	public static Context context=null;
	/**
	 * Static, so every instance shares one spinner reference, and each onCreateView replaces it.
	 */
	static ProgressBar progressBar;
	static String chapterId;
	static String chapterName;
	/**
	 * Stays empty until the loadMessage response arrives, so a dialog opened earlier shows only
	 * the link line.
	 */
	static String message = "";
	ImageView progressButton;
	int savedFlag;
	DatabaseHelper db;
	ListView lectureList;
	ArrayList<LectureItem> lectures;
	String videoCount,testCount,tricksCount,conceptCount;
	TextView videoCountView,testCountView,tricksCountView,conceptCountView,chapterNameView;
	ImageView testButton;
	ImageView chapterImage;

	/**
	 * The bundle is ignored; the chapter comes from preferences in onCreateView.
	 */
	public static Fragment newInstance(Context ctx, FragmentManager fm, Bundle b){
		context=ctx;
		fragmentManager=fm;
		currentFragment= new LectureListFragment();
		return currentFragment;
	}
	/**
	 * With a query, the value of the last v pair wins; for example, watch?v=abc123&t=5 splits into
	 * v=abc123 and t=5 and gives abc123. Returns null when nothing matches.
	 */
	public static String extractYoutubeId(String url)
	{
		String id = null;
		try {
			URL obj = new URL(url);
			String query =obj.getQuery();
			if(query!=null) {
				String pairs[] = query.split("&");

				for (String pair : pairs) {
					String keyValue[] = pair.split("=");
					if (keyValue[0].equals("v")) {
						id = keyValue[1];
					}
				}
			}
			else{
				// With no query, only URLs containing embed are handled, taking the text after the
				// last slash; for example, /embed/abc123 gives abc123.
				if(url.contains("embed")){
					id=url.substring(url.lastIndexOf("/")+1);
				}
			}
		}
		catch (Exception ex)
		{
		}
		return  id;
	}
	/**
	 * Casts the static context to an Activity to measure the display. The dialog can't be
	 * cancelled by back or an outside touch, only by tapping the text or the OK layout.
	 */
	public static void showLockDialog(String msg){
		Activity activity = (Activity) context;
		final Dialog dialog = new Dialog(context);
		// The display width minus 20 pixels, so 1080 gives 1060; the layout is applied to the
		// window before show.
		int width = activity.getWindowManager().getDefaultDisplay().getWidth() - 20;

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		dialog.setContentView(R.layout.lecture_lock_dialog);

		dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();

		TextView msgText = (TextView) dialog.findViewById(R.id.msg_text);
		LinearLayout okBtn = (LinearLayout) dialog.findViewById(R.id.result_button);

		String text = "<span>"+message+" " +
				"<br><center>http://learning.example</center></span>";
		// fromHtml turns the markup into spans, and Linkify then marks web URLs in the copy so
		// that LinkMovementMethod makes them tappable.
		Spanned result = Html.fromHtml(text);
		SpannableString spanString = new SpannableString(result);
		Linkify.addLinks(spanString, Linkify.WEB_URLS);

		msgText.setText(spanString);
		msgText.setMovementMethod(LinkMovementMethod.getInstance());

		msgText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});


		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	/**
	 * Must run after onCreateView has set lectureList, chapterName and chapterId, since the header
	 * and both click handlers read them.
	 */
	public void addListHeader(){
		LayoutInflater inflater=getActivity().getLayoutInflater();
		LinearLayout linearLayout=(LinearLayout)inflater.inflate(R.layout.lecture_listheader,null);
		videoCountView = (TextView)linearLayout.findViewById(R.id.video_count);
		testCountView = (TextView)linearLayout.findViewById(R.id.test_count);
		tricksCountView = (TextView)linearLayout.findViewById(R.id.tricks_count);
		conceptCountView = (TextView)linearLayout.findViewById(R.id.concept_count);
		testButton = (ImageView)linearLayout.findViewById(R.id.test_btn);
		chapterImage = (ImageView)linearLayout.findViewById(R.id.chapter_img);
		progressButton = (ImageView)linearLayout.findViewById(R.id.per_prog_btn);
		chapterNameView = (TextView)linearLayout.findViewById(R.id.chapter_name);
		chapterNameView.setText(chapterName);

        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle=new Bundle();
                // TestListFragment.newInstance reads a bundle key with this same name.
                bundle.putString("chapter_id",chapterId);
                MainActivity.showFragment(10,bundle);
            }
        });
		progressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.showFragment(7,null);
            }
        });

		// The chapter image is loaded only when preferences hold a non-null value for it.
		if(PrefsManager.getChapterImage(context) !=null )
			Picasso.with(context)
					.load(PrefsManager.getChapterImage(context))
					.transform(new CircleTransformation())
					.into(chapterImage);


		lectureList.addHeaderView(linearLayout);
	}

	/**
	 * The fields concepts, tips, isPractice and isTest are read with getString and getInt, which
	 * throw when a value is missing. The catch then returns the lectures parsed before that
	 * element; for example, a missing tips in the third element returns two lectures.
	 */
	public ArrayList<LectureItem> parseLectures(String response){
		ArrayList<LectureItem> lectures=new ArrayList<>();
		try {
			JSONObject obj = new JSONObject(response);
			JSONArray array = obj.getJSONArray("lecture_response");
			for(int i=0;i<array.length();i++){
				LectureItem lecture=new LectureItem();
				lecture.setLectureId(array.getJSONObject(i).optString("lecture_id"));
				lecture.setTitle(array.getJSONObject(i).optString("lecture_title"));
				lecture.setDescription(array.getJSONObject(i).optString("lecture_description"));
				lecture.setVideoLocation(array.getJSONObject(i).optString("lecture_video_location"));
				lecture.setAccessStatus(array.getJSONObject(i).optString("lecture_status"));
				lecture.setConcept(array.getJSONObject(i).getString("concepts"));
				lecture.setTricks(array.getJSONObject(i).getString("tips"));
				lecture.setIsPractice(array.getJSONObject(i).getInt("isPractice"));
				lecture.setIsTest(array.getJSONObject(i).getInt("isTest"));
				lecture.setChapterId(array.getJSONObject(i).optString("chapter_id"));
				lectures.add(lecture);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lectures;
	}

	/**
	 * Posts chapter_id and user_id with caching off, on a new queue; errors hide the spinner and
	 * toast the error text.
	 */
	public void loadLectures(){
		Request<String> request=new StringRequest(Request.Method.POST, ApiEndpoints.lecturesByChapterUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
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
						//here we have to parse the json string and turn it into a list
						lectures=parseLectures(response);
						LectureAdapter adapter=new LectureAdapter(lectures,context);
						lectureList.setAdapter(adapter);
					}
					// This loop runs whatever the status is. When the status isn't true, it saves
					// the lectures the field already held, which is an empty list on the first
					// load.
					for(int i=0;i<lectures.size();i++){
						String lectureId=lectures.get(i).getLectureId();
						String title=lectures.get(i).getTitle();
						String videoLocation=lectures.get(i).getVideoLocation();
						String chapterId=lectures.get(i).getChapterId();

						// Upsert by lecture id: a count of 0 inserts and anything else updates, so
						// reloading refreshes the stored title and video location without
						// duplicating rows.
						savedFlag = db.countLectures(lectureId);

						if(savedFlag==0){
							db.insertLecture(lectureId,chapterId,title,videoLocation);
						}else{
							db.updateLecture(lectureId,chapterId,title,videoLocation);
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

				params.put("chapter_id",chapterId);
				params.put("user_id", PrefsManager.getUserId(context));
				return params;
			}
		};
		// A 10-second timeout, with retry rethrowing at once, so each request gets a single
		// attempt.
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

	/**
	 * A GET with no parameters whose response.message is stored statically for showLockDialog.
	 * optString leaves an empty message when the key is absent. Errors are ignored and the
	 * previous message is kept.
	 */
	public void loadMessage(){
		StringRequest request = new StringRequest(Request.Method.GET, ApiEndpoints.contactMessageUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONObject object = jsonObject.getJSONObject("response");
					message = object.optString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		Volley.newRequestQueue(context).add(request);
	}


	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {

		View view=inflater.inflate(R.layout.lecture_list,container,false);
		lectureList=(ListView)view.findViewById(R.id.lecture_list);
		progressBar=(ProgressBar)view.findViewById(R.id.progressbar);

		context=getActivity();
		chapterId=PrefsManager.getChapterId(context);
		chapterName=PrefsManager.getChapterName(context);
		MainActivity.setHeaderTitle(context,PrefsManager.getSubjectName(context));
		MainActivity.showHeader(context);

		db=new DatabaseHelper(context);
		lectures=new ArrayList<>();

		MainActivity.showBackButton(context);

		addListHeader();
		// Both requests are only queued here. Their responses come back on the main thread after
		// this method returns, in either order; the spinner shown below is hidden by the lecture
		// handler.
		loadLectures();
		loadMessage();

		MainActivity.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.showFragment(1,null);
			}
		});

		progressBar.setVisibility(View.VISIBLE);

		return view;
	}
}
