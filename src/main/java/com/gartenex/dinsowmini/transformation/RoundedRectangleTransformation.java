/*
 * Picasso transformation that draws the source into a new bitmap of the same size as a rounded
 * rectangle inset by margin on every side, leaving the border area transparent.
 */
package com.gartenex.dinsowmini.transformation;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

public class RoundedRectangleTransformation implements Transformation {
    private final int radius;
    private final int margin;

    public RoundedRectangleTransformation(final int radius, final int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(final Bitmap source) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        Bitmap output;
        output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // The rectangle runs from margin to size minus margin on each axis: a 100x80 source with
        // margin 5 gives (5, 5, 95, 75), and both corner radii are set to radius.
        RectF rect = new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (source != output) {
            // Picasso's Transformation contract expects the source to be recycled whenever a
            // different bitmap is returned.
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
        return "RoundedRectangleTransformation(radius=" + radius + ", margin=" + margin + ")";
    }
}
