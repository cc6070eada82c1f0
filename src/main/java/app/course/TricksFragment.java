package app.course;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import app.session.PrefsManager;

import ellarel.atoz_mentors.Activities.MainActivity;
import ellarel.atoz_mentors.R;

public class TricksFragment extends Fragment {
    public static Fragment fragment;
    public static androidx.fragment.app.FragmentManager fragmentManager;
    public static Context context;

    WebView webView;
    View view;
    MainActivity mainActivity ;

    public static Fragment newInstance(Context context, androidx.fragment.app.FragmentManager fragmentManager, Bundle bundle) {
        TricksFragment.context = context;
        TricksFragment.fragmentManager = fragmentManager;
        fragment = new TricksFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.concepts_view, container, false);
        webView = view.findViewById(R.id.webview);
        context = getActivity();
        mainActivity = (MainActivity)context;
        MainActivity.showHeader(context);
        MainActivity.setHeaderTitle(context, "Trick");
        MainActivity.lockDrawer(context);
        mainActivity.setFullScreen();
        MainActivity.showBackButton(context);
        MainActivity.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.showFragment(2, null);
            }
        });
        MainActivity.hideSignout(context);
        String trick= PrefsManager.getTricks(context);
        webView.getSettings().setJavaScriptEnabled(true);
        String html = "<html>" +
                "<head>" +
                trick +
                "</head>" +
                "</html>";

        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        return view;

    }
}
