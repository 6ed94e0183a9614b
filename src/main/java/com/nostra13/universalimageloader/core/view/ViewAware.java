/*
 * Wraps an Android View in a weak reference, so image loading can ask for its target size and
 * scale type and can push a bitmap or drawable into it without keeping the view alive. getWidth
 * and getHeight use the laid-out size when allowed and fall back to the layout params. The public
 * setters go through the subclass hooks only on the main thread and only while the view still
 * exists. getId is the view's hashCode while the view lives and the wrapper's own hashCode after
 * it is collected.
 */
package com.nostra13.universalimageloader.core.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.utils.L;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class ViewAware
        implements ImageAware {
    /**
     * When false, getWidth and getHeight skip the view's current size and read only its layout
     * params.
     */
    protected boolean checkActualViewSize;
    protected Reference viewRef;

    public ViewAware(View paramView) {
        // Defaults checkActualViewSize to true.
        this(paramView, true);
    }

    public ViewAware(View paramView, boolean paramBoolean) {
        if (paramView == null) {
            throw new IllegalArgumentException("view must not be null");
        }
        // The view may be collected at any time after this, so every accessor must handle get()
        // returning null.
        this.viewRef = new WeakReference(paramView);
        this.checkActualViewSize = paramBoolean;
    }

    /**
     * Called only from setImageBitmap, and only on the main thread with a non-null view.
     */
    protected abstract void setImageBitmapInto(Bitmap paramBitmap, View paramView);

    protected abstract void setImageDrawableInto(Drawable paramDrawable, View paramView);

    @Override
    public int getHeight() {
        int i = 0;
        View localView = (View) this.viewRef.get();
        if (localView != null) {
            ViewGroup.LayoutParams localLayoutParams = localView.getLayoutParams();
            // For WRAP_CONTENT the current height reflects old content, not the
            // space available, so it is skipped.
            if ((this.checkActualViewSize) && (localLayoutParams != null) && (localLayoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT)) {
                i = localView.getHeight();
            }
            if ((i <= 0) && (localLayoutParams != null)) {
                // The fallback can return MATCH_PARENT (-1) or WRAP_CONTENT (-2). For example, a
                // view not yet laid out (height 0) with MATCH_PARENT params gives -1. Callers
                // treat any value <= 0 as unknown.
                i = localLayoutParams.height;
            }
        }
        return i;

    }

    @Override
    public ViewScaleType getScaleType() {
        // Subclasses can replace this default; ImageViewAware returns the ImageView's own scale
        // type.
        return ViewScaleType.CROP;
    }

    @Override
    public int getWidth() {
        // Mirrors getHeight(): the measured width is used unless it is WRAP_CONTENT or 0, then the
        // layout-param width.
        View localView = (View) this.viewRef.get();
        int int1 = 0;
        if (localView != null) {
            ViewGroup.LayoutParams localLayoutParams = localView.getLayoutParams();
            if ((this.checkActualViewSize) && (localLayoutParams != null) && (localLayoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT)) {
                int1 = localView.getWidth();
            }
            if ((int1 <= 0) && (localLayoutParams != null)) {
                int1 = localLayoutParams.width;
            }
        }
        return int1;
    }


    @Override
    public View getWrappedView() {
        return (View) this.viewRef.get();
    }

    @Override
    public int getId() {
        View localView = (View) this.viewRef.get();
        // Once the view is collected, the id switches to this wrapper's identity hash, so it no
        // longer matches the id given out earlier.
        return localView == null ? super.hashCode() : localView.hashCode();
    }

    @Override
    public boolean isCollected() {
        return this.viewRef.get() == null;
    }

    @Override
    public boolean setImageBitmap(Bitmap paramBitmap) {
        // Only the main thread may touch the view. Calls from other threads log a warning and
        // return false without changing anything.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            View localView = (View) this.viewRef.get();
            if (localView != null) {
                setImageBitmapInto(paramBitmap, localView);
                return true;
            }
        } else {
            L.w("Can't set a bitmap into view. You should call ImageLoader on UI thread for it.");

        }
        // Also reached on the main thread when the view has been collected.
        return false;
    }

    @Override
    public boolean setImageDrawable(Drawable paramDrawable) {
        // Same thread and collection rules as setImageBitmap.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            View localView = (View) this.viewRef.get();
            if (localView != null) {
                setImageDrawableInto(paramDrawable, localView);
                return true;
            }
        } else {
            L.w("Can't set a drawable into view. You should call ImageLoader on UI thread for it.");

        }
        return false;
    }


}
