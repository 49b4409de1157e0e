/*
 * Stand-in for the CircularImageView library (not served here): an ImageView with the imageType
 * field the app sets; it draws its image as a plain ImageView does, without the round crop.
 */
package com.mikhaellopez.circularimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircularImageView extends ImageView {
    public enum ImageType { PNG, JPEG }

    public ImageType imageType = ImageType.PNG;

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
