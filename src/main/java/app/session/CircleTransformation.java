/*
 * Picasso transformation that crops a bitmap to its centred square and paints that square as an
 * anti-aliased circle. The fixed key "circle" lets Picasso cache the result apart from the
 * untransformed image.
 */
package app.session;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CircleTransformation implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());
            // A 300x200 source gives size 200 and offsets (50, 0), so the middle of the wider side
            // is kept.
            Bitmap squaredBitmap = Bitmap.createBitmap(source,
                    (source.getWidth() - size) / 2,
                    (source.getHeight() - size) / 2,
                    size, size);
            // createBitmap may return the source itself when no crop is needed, so the source is
            // recycled only when a separate copy was made.
            if (squaredBitmap != source) source.recycle();
            Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(squaredBitmap,
                    Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);
            // A circle of radius size/2 centred at (r, r) touches all four edges of the square.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            // When no copy was made, squaredBitmap is the source, so this also releases the
            // source.
            squaredBitmap.recycle();
            return bitmap;
        }

        @Override public String key() { return "circle"; }
    }
