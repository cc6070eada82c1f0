/*
 * Plays a lecture video in DemoCustomPlayerControlNewActivity and acts as the player's host by
 * hand. It fires the network callbacks, reads the page loaded into the WebView, calls the
 * JavaScript bridge and triggers the WebChromeClient's custom-view hooks. play signs in a user,
 * fetches one lecture of a chapter from TestService, stores its flags and id in prefs and starts
 * the player with the extracted video id and the description. webView then finds the player's
 * WebView in the view tree. The tests cover entering and leaving fullscreen, Back in and out of
 * fullscreen, and how the lecture flags drive the practice and test links.
 */
package ellarel.atoz_mentors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import app.course.LectureListFragment;
import app.session.PrefsManager;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;
import ellarel.atoz_mentors.Activities.DemoCustomPlayerControlNewActivity;
import ellarel.atoz_mentors.Activities.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;

import testsupport.TestService;
import testsupport.Ui;

/** Job 10: the lecture video (android-youtube-player), its host (network, web page) driven by hand. */
@RunWith(RobolectricTestRunner.class)
public class LectureVideoTest {

    /**
     * Signs in a user, takes lecture number index of the chapter from the service and, as
     * LectureAdapter's play button does, saves its flags and id and starts the player with the
     * YouTube id of its URL and its description.
     */
    static <T extends Activity> ActivityController<T> play(Class<T> player, String mobile, String chapter, int index) throws Exception {
        TestService.ensureStarted();
        Context c = ApplicationProvider.getApplicationContext();
        String userId = TestService.signedInUser(c, mobile);
        JSONObject l = TestService.post("get_lecture_by_chapter", "chapter_id", chapter, "user_id", userId)
                .getJSONArray("lecture_response").getJSONObject(index);
        // The lecture must have status 1; any other status fails here, before the player starts.
        assertEquals("1", l.getString("lecture_status"));
        // Stored before the activity is built, because the player takes the links' visibility from
        // prefs, as the second test shows with no extras.
        PrefsManager.savePracticeStatus(c, l.getInt("isPractice"), l.getInt("isTest"));
        PrefsManager.saveLectureId(c, l.getString("lecture_id"));
        // The video id is taken out of the lecture's URL; the bridge check below expects it to be
        // phyMotion01.
        Intent intent = new Intent(c, player)
                .putExtra("video_id", LectureListFragment.extractYoutubeId(l.getString("lecture_video_location")))
                .putExtra("video_desc", l.getString("lecture_description"));
        ActivityController<T> controller = Robolectric.buildActivity(player, intent).setup();
        Ui.waitFor(() -> true);
        return controller;
    }

    /**
     * Depth-first search returning the first WebView in the subtree of v, or null; for a view that
     * is not a ViewGroup the instanceof test ends the loop at once.
     */
    static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    @Test
    public void lectureVideoLoadsGoesFullscreenAndBackLeavesFullscreenFirst() throws Exception {
        DemoCustomPlayerControlNewActivity a = play(DemoCustomPlayerControlNewActivity.class, "9400000010", "1", 0).get();
        assertEquals("How far versus how far from the start.", ((TextView) a.findViewById(R.id.video_desc)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.practice_text).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.test_text).getVisibility());

        // The host: the system reports the network, the player page loads with the activity's
        // options and calls the bridge when the IFrame API and then the player are ready.
        Context c = ApplicationProvider.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a network as available to every registered callback, after which the player page
        // is loaded.
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) cb.onAvailable(ShadowNetwork.newInstance(1));
        Ui.waitFor(() -> true);
        // The WebView sits inside youtube_player_view, so it is found by search rather than by id.
        WebView web = webView(a.findViewById(R.id.youtube_player_view));
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // Spaces are stripped so the check holds however the options JSON is spaced; controls and
        // fs at 1 switch on the page's own controls and fullscreen button.
        assertTrue(page, page.replace(" ", "").contains("\"controls\":1") && page.replace(" ", "").contains("\"fs\":1"));
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(web).getJavascriptInterface("YouTubePlayerBridge");
        // The bridge hears that the IFrame API is ready before the player is; only after both does
        // the activity load the video.
        bridge.sendYouTubeIFrameAPIReady();
        Ui.waitFor(() -> true);
        bridge.sendReady();
        Ui.waitFor(() -> true);
        // The extracted video id is loaded from second 0.
        assertEquals("javascript:loadVideo('phyMotion01',0.0)", shadowOf(web).getLastLoadedUrl());

        // The user taps the player's own fullscreen control: the page shows its custom view.
        View fullscreenView = new View(a);
        // Simulates the page entering fullscreen: the activity moves the given view into the
        // container and hides the inline player.
        shadowOf(web).getWebChromeClient().onShowCustomView(fullscreenView, () -> { });
        View container = a.findViewById(R.id.full_screen_view_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertSame(container, fullscreenView.getParent());
        assertEquals(View.GONE, a.findViewById(R.id.youtube_player_view).getVisibility());

        // Back while in fullscreen asks the page to toggle fullscreen and keeps the activity open;
        // the page's onHideCustomView call is then made by hand.
        a.onBackPressed();
        Ui.waitFor(() -> true);
        assertEquals("javascript:toggleFullscreen()", shadowOf(web).getLastLoadedUrl());
        assertFalse(a.isFinishing());
        shadowOf(web).getWebChromeClient().onHideCustomView();
        assertEquals(View.GONE, container.getVisibility());
        // Leaving fullscreen empties the container and shows the inline player again.
        assertEquals(0, ((ViewGroup) container).getChildCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.youtube_player_view).getVisibility());

        // The button under the player asks the page for fullscreen; out of fullscreen Back leaves.
        a.findViewById(R.id.enter_fullscreen_button).performClick();
        Ui.waitFor(() -> true);
        assertEquals("javascript:toggleFullscreen()", shadowOf(web).getLastLoadedUrl());
        a.onBackPressed();
        // Out of fullscreen, Back finishes the activity as usual.
        assertTrue(a.isFinishing());
    }

    @Test
    public void linksFollowTheLectureFlagsAndPracticeOpensInMain() throws Exception {
        DemoCustomPlayerControlNewActivity a = play(DemoCustomPlayerControlNewActivity.class, "9400000011", "2", 0).get();
        // The first lecture of chapter 2 has both flags off, so both links are hidden.
        assertEquals(View.GONE, a.findViewById(R.id.practice_text).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.test_text).getVisibility());

        Context c = ApplicationProvider.getApplicationContext();
        PrefsManager.savePracticeStatus(c, 1, 0);
        PrefsManager.saveLectureId(c, "1");
        // Built with no extras: the description falls back to "Description", and the flags come
        // from prefs (practice 1, test 0).
        a = Robolectric.buildActivity(DemoCustomPlayerControlNewActivity.class,
                new Intent(c, DemoCustomPlayerControlNewActivity.class)).setup().get();
        assertEquals("Description", ((TextView) a.findViewById(R.id.video_desc)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.practice_text).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.test_text).getVisibility());

        a.findViewById(R.id.practice_text).performClick();
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Masks the flags so only CLEAR_TOP is required, whatever other flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Starting a new MainActivity with the intent the player sent shows that it opens
        // Practice.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Ui.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Practice") != null
                && main.getSupportFragmentManager().findFragmentByTag("Practice").isVisible());
    }
}
