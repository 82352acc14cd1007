/*
 * Picasso transformation that copies the source into a new bitmap of the same size, keeping only a
 * filled circle of the source's pixels.
 */
package com.gartenex.dinsowmini.transformation;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

public class CircleTransformation implements Transformation {

    private final int radius;
    private final int margin;

    public CircleTransformation(final int radius, final int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(final Bitmap source) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        Bitmap output;
        // A new ARGB_8888 bitmap starts fully transparent, so everything outside the drawn circle
        // stays clear.
        output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // The centre subtracts margin and then uses integer division, and the radius shrinks by 2:
        // a 100x100 source with margin 4 and radius 50 gives a circle at (48, 48) with radius 48.
        canvas.drawCircle((source.getWidth() - margin) / 2, (source.getHeight() - margin) / 2, radius - 2, paint);
        if (source != output) {
            source.recycle();
        }
        Paint paintDst = new Paint();
        paintDst.setColor(Color.TRANSPARENT);
        paintDst.setStyle(Paint.Style.STROKE);
        paintDst.setAntiAlias(true);
        paintDst.setStrokeWidth(2);
        canvas.drawCircle((output.getWidth() - margin) / 2, (output.getHeight() - margin) / 2, radius - 2, paintDst);
        return output;
    }

    @Override
    public String key() {
        // Both parameters go into the key so that Picasso caches each radius and margin
        // combination separately.
        return "CircleTransformation(radius=" + radius + ", margin=" + margin + ")";
    }
}
