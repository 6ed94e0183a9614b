package com.nostra13.universalimageloader.core.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.utils.L;

import java.lang.reflect.Field;

/**
 * Wraps an ImageView so that a size unknown from layout falls back to the ImageView's private
 * mMaxWidth and mMaxHeight fields, and the scale type comes from the view itself.
 */
public class ImageViewAware extends ViewAware
{
  /**
   * The view is kept only through the weak reference set up in ViewAware, so this wrapper does not keep
   * the ImageView alive.
   */
  public ImageViewAware(ImageView paramImageView) {
    super(paramImageView);
}

// Reads a private int field of ImageView (e.g. mMaxWidth) via reflection
private static int getImageViewFieldValue(Object paramObject, String paramString) {
    int i = 0;
    try
    {
        // A missing field throws NoSuchFieldException, which the catch below turns into 0.
        Field localField = ImageView.class.getDeclaredField(paramString);
        // The fields are private, so access must be forced; without this, get() throws
        // IllegalAccessException.
        localField.setAccessible(true);
        // The value arrives boxed as an Integer; a field of another type throws
        // ClassCastException, also caught below.
        int j = ((Integer)localField.get(paramObject)).intValue();
        // Both bounds are exclusive. A max width of 300 is returned as 300, and an unset value of
        // Integer.MAX_VALUE becomes 0.
        if ((j > 0) && (j < Integer.MAX_VALUE)) {
            i = j;
        }
        return i;
    } catch (Exception ex) {
        // Any reflection failure ends here and the method falls through to return 0.
        L.e(ex);
    }
    return i;
}

@Override
protected void setImageBitmapInto(Bitmap paramBitmap, View paramView) {
    ((ImageView)paramView).setImageBitmap(paramBitmap);
}

@Override
protected void setImageDrawableInto(Drawable paramDrawable, View paramView) {
    ((ImageView)paramView).setImageDrawable(paramDrawable);
}

@Override
public int getHeight() {
    // The layout-based height comes first. mMaxHeight is only consulted when that height is 0 or
    // negative, such as an unmeasured view or a MATCH_PARENT/WRAP_CONTENT value.
    int i = super.getHeight();
    if (i <= 0) {
        // The view may already have been collected, in which case the non-positive value from
        // super is returned unchanged.
        ImageView localImageView = (ImageView)viewRef.get();
        if (localImageView != null) {
            i = getImageViewFieldValue(localImageView, "mMaxHeight");
        }
    }
    return i;
}

public ImageView getWrappedView() {
    // The cast always holds because the only constructor takes an ImageView. The result is null
    // once the view is collected.
    return (ImageView)super.getWrappedView();
}

@Override
public ViewScaleType getScaleType() {
    // If the view has been collected, the default scale type from ViewAware is used instead of the
    // ImageView's own.
    ImageView localImageView = (ImageView)this.viewRef.get();
    if (localImageView != null) {
        return ViewScaleType.fromImageView(localImageView);
    }
    return super.getScaleType();
}

@Override
public int getWidth() {

    // Same fallback as for height: mMaxWidth is read only when super gives 0 or less.
    int i = super.getWidth();
    if (i <= 0) {
        ImageView localImageView = (ImageView)this.viewRef.get();
        if (localImageView != null) {
            i = getImageViewFieldValue(localImageView, "mMaxWidth");
        }
    }
    return i;

}

}
