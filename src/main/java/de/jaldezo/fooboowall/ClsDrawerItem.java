/*
 * Describes one drawer entry by icon, title, tracking text, Intent and background style; the
 * no-arg constructor leaves every field 0 or null.
 */
package de.jaldezo.fooboowall;

import android.content.Intent;

public class ClsDrawerItem{

    public int icon;
    public String title;
    public String tracking;
    public Intent intent;
    public int backgroundStyle;

    public ClsDrawerItem(){

    };

    public ClsDrawerItem(int _icon, String _title, String _tracking, Intent _intent, int _backgroundStyle) {
        this.icon = _icon;
        this.title = _title;
        this.tracking = _tracking;
        this.intent = _intent;
        this.backgroundStyle = _backgroundStyle;
    }
}
