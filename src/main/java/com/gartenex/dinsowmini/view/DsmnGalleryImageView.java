/*
 * Image view that acts as its own Picasso Target. onPrepareLoad shows an animated loading drawable
 * and marks the view as loading, then onBitmapLoaded or onBitmapFailed stops that animation and
 * shows either the bitmap or a no-image icon. The loading and loaded flags record this state for
 * callers, and the view is always measured square.
 */
package com.gartenex.dinsowmini.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class DsmnGalleryImageView extends AppCompatImageView implements Target {
    private static final String CLASSNAME = "DsmnGalleryImageView";
    private Context context = null;
    /**
     * True between onPrepareLoad and either bitmap callback; setLoading can also change it from
     * outside.
     */
    private boolean loading = false;
    /**
     * Set only after a bitmap is shown; a failed load leaves it false.
     */
    private boolean loaded = false;

    public DsmnGalleryImageView(Context context) {
        super(context);
        this.context = context;
    }

    public DsmnGalleryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public DsmnGalleryImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is replaced by the measured width, so the view is square, with the width as
        // the driving dimension.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        loading = false;
        if (getDrawable() != null && getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) getDrawable()).stop();
        }
        // CENTER_CROP fills the square with the photo, replacing the CENTER_INSIDE used for the
        // small loading icon.
        setScaleType(ScaleType.CENTER_CROP);
        setImageBitmap(bitmap);
        loaded = true;
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "onBitmapFailed");
        // A tag must be set on the view before loading, because its string form is logged here.
        String tag = getTag().toString();
        loading = false;
        Logger.e(functionName + "tag=" + tag + ", load bitmap fail.");
        if (getDrawable() != null && getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) getDrawable()).stop();
        }
        // Before Lollipop the getDrawable overload that takes a theme is not available, so the
        // older one is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setImageDrawable(getResources().getDrawable(R.drawable.ic_no_image));
        }
        else {
            setImageDrawable(getResources().getDrawable(R.drawable.ic_no_image, null));
        }
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        loaded = false;
        loading = true;
        setScaleType(ScaleType.CENTER_INSIDE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setImageDrawable(getResources().getDrawable(R.drawable.loading_gray_16dp));
        }
        else {
            setImageDrawable(getResources().getDrawable(R.drawable.loading_gray_16dp, null));
        }

        // The loading drawable is animated only when it is an AnimationDrawable; the loaded and
        // failed callbacks stop it with the same check.
        if (getDrawable() != null && getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) getDrawable()).start();
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean startLoading) {
        loading = startLoading;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
