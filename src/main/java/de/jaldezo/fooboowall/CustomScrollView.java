/*
 * Forwards each scroll position change to one optional CustomScrollViewListener, passing this view
 * with the new and old offsets. Setting a listener again replaces the previous one, and null stops
 * the reports.
 */
package de.jaldezo.fooboowall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll change to a CustomScrollViewListener.
 */
public class CustomScrollView extends ScrollView {
    private CustomScrollViewListener scrollViewListener = null;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(CustomScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // The listener stays null until setScrollViewListener is called, so scrolling without one
        // only runs the normal ScrollView behaviour.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
