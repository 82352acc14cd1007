/*
 * View that draws one straight line between a start point and an end point, using a colour from
 * resources and the width given at construction. Either point can be moved later.
 */
package com.gartenex.dinsowmini.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Build;
import android.view.View;

import com.gartenex.dinsowmini.R;

public class DsmnLineView extends View {

    private Paint paint = new Paint();
    private PointF startPoint = new PointF(0, 0);
    private PointF endPoint = new PointF(0, 0);

    public DsmnLineView(Context context, int id, float lineWidth, PointF startPositionPoint, PointF endPositionPoint) {
        super(context);
        setId(id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            paint.setColor(context.getResources().getColor(R.color.vdocall_line_color, null));
        }
        else {
            paint.setColor(context.getResources().getColor(R.color.vdocall_line_color));
        }
        paint.setStrokeWidth(lineWidth);

        // The coordinates are copied into the view's own PointF objects, so later changes to the
        // caller's points do not move the line.
        startPoint.set(startPositionPoint.x, startPositionPoint.y);
        endPoint.set(endPositionPoint.x, endPositionPoint.y);
    }

    /**
     * This only stores the new point and does not redraw. The line moves at the next onDraw, so
     * callers must call invalidate() to see the change.
     */
    public void updatePositionLeft(float xPosition, float yPosition) {
        startPoint.set(xPosition, yPosition);
    }
    public void updatePositionRight(float xPosition, float yPosition) {
        endPoint.set(xPosition, yPosition);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
    }
}
