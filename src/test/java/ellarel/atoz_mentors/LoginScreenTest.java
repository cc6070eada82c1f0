/*
 * Builds the sign-in activity under Robolectric, runs its pending main-looper work, and checks
 * that the mobile, name and email fields are EditText views and that the sign-in control is a
 * LinearLayout.
 */
package ellarel.atoz_mentors;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import ellarel.atoz_mentors.Activities.Login_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Test
    public void signInScreenHasItsFieldsAndButton() {
        // setup() drives the activity through creation to a resumed, visible state, and the
        // controller is closed when the block ends.
        try (ActivityController<Login_Activity> controller = Robolectric.buildActivity(Login_Activity.class).setup()) {
            Login_Activity activity = controller.get();
            // Idling runs work that setup posted to the main looper, so any views it adds are in
            // place before the lookups.
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(activity.findViewById(R.id.edmobno_login) instanceof EditText);
            assertTrue(activity.findViewById(R.id.edname_login) instanceof EditText);
            assertTrue(activity.findViewById(R.id.edemail_login) instanceof EditText);
            // instanceof is false for null, so each assertion checks both that the id exists in
            // the layout and what type its view is.
            assertTrue(activity.findViewById(R.id.login_bt) instanceof LinearLayout);
        }
    }
}
