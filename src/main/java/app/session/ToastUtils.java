/*
 * Builds a toast with the given text and duration and shows it at once, keeping no reference to
 * it.
 */
package app.session;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /**
     * The duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void show(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
