/*
 * Extends Volley's NetworkImageView so that each bitmap the loader delivers passes through
 * setImageBitmap. There a copy is cut into a circle before the parent shows it. The three
 * constructors only pass their arguments on to the parent.
 */
package ellarel.atoz_mentors.Utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

import app.session.CircleTransformation;

/**
 * Shows every bitmap it is given as a circle; drawables and resources are shown as they are.
 */
public class CircularNetworkImageView extends NetworkImageView {

    public CircularNetworkImageView(Context context) {
        super(context);
    }

    public CircularNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The circle is cut from an ARGB_8888 copy: the loader keeps the bitmap it hands over in its
     * cache (the transformation recycles its source), and decodes it as RGB_565, which has no
     * transparent corners.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap skips the copy, which would throw on null, and is passed straight to the
        // parent, which clears the image.
        if (bm != null) {
            bm = new CircleTransformation().transform(bm.copy(Bitmap.Config.ARGB_8888, false));
        }
        // The parent always receives the circular copy, never the cached bitmap itself.
        super.setImageBitmap(bm);
    }
}
