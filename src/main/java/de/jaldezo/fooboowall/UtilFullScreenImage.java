package de.jaldezo.fooboowall;

import android.content.Context;

/**
 * Helper of the full screen image view; keeps the application context.
 */
public class UtilFullScreenImage {
    private Context _context;

    public UtilFullScreenImage(Context context) {
        this._context = context;
    }
}
