package de.jaldezo.displayingbitmaps.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The ImageView the grid layouts inflate for images filled by ImageFetcher. Bitmaps are never
 * recycled by hand (the memory cache just drops them), so it needs nothing beyond ImageView.
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
