/*
 * Shows one concept text, read from preferences, in a WebView with JavaScript enabled. The
 * activity is set to full screen, the drawer is locked and sign-out is hidden, and the back button
 * calls MainActivity.showFragment(2, null).
 */
package app.course;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.session.PrefsManager;

import ellarel.atoz_mentors.R;
import ellarel.atoz_mentors.Activities.MainActivity;

public class ConceptFragment extends Fragment {

	public static Fragment currentFragment=null;
	public static FragmentManager fragmentManager=null;
	public static Context context=null;
	View view;
	WebView webView;
	MainActivity activity;



	public static Fragment newInstance(Context ctx, FragmentManager fm, Bundle b){
		context=ctx;
		fragmentManager=fm;
		currentFragment=new ConceptFragment();
		return currentFragment;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view=inflater.inflate(R.layout.concepts_view,container,false);

		webView=(WebView)view.findViewById(R.id.webview);
		context=getActivity();
		// The host must be a MainActivity, or this cast throws ClassCastException.
		activity=(MainActivity)context;

		MainActivity.showHeader(context);
		MainActivity.setHeaderTitle(context,"Concept");
		MainActivity.lockDrawer(context);
		activity.setFullScreen();
		MainActivity.showBackButton(context);
		MainActivity.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.showFragment(2,null);
			}
		});
		MainActivity.hideSignout(context);

		String concept = PrefsManager.getConcept(context);
		webView.getSettings().setJavaScriptEnabled(true);
		// The stored concept is placed as given between head tags and loaded with a null base URL,
		// so it has no base to resolve relative links against.
		String html = "<html>"
				+"<head>"
				+ concept
				+"</head>"
				+"</html>";

		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

		return view;
	}
}
