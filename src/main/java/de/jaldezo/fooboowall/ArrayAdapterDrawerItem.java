/*
 * Fills navigation drawer rows from a ClsDrawerItem array, reusing rows through a holder kept in
 * each row's tag. When an item carries an intent, tapping its row logs a "Drawer" tracking event,
 * starts that intent with CLEAR_TOP and closes the drawer. When an item has no intent, its row
 * gets no listener and is not clickable.
 */
package de.jaldezo.fooboowall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class ArrayAdapterDrawerItem extends ArrayAdapter<ClsDrawerItem>
{
	Context context;
	int layoutResourceId;
	ClsDrawerItem data[] = null;
	DrawerLayout drawer = null; 

	/**
	 * context must be an Activity, because getView casts it to get the layout inflater.
	 */
	public ArrayAdapterDrawerItem(Context context, int layoutResourceId, ClsDrawerItem[] data, DrawerLayout drawer)
	{
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.drawer = drawer;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		View row = convertView;
		DrawerItemHolder holder = null;

		if (row == null)
		{
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			// Inflating against parent without attaching gives the row the parent's layout params.
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new DrawerItemHolder();
			holder.txtTitle = (TextView) row.findViewById(R.id.draweritem_text);
			row.setTag(holder);
		}
		else
		{
			holder = (DrawerItemHolder) row.getTag();
		}

		final ClsDrawerItem drawerItem = data[position];
		holder.txtTitle.setText(drawerItem.title);
		holder.txtTitle.setCompoundDrawablesWithIntrinsicBounds(drawerItem.icon, 0, 0, 0);
		holder.startIntent = drawerItem.intent;
		holder.tracking	 = drawerItem.tracking;
		
		// Only items with a white background get the draweritem text appearance.
		if (drawerItem.backgroundStyle == R.color.white)
		{
			holder.txtTitle.setTextAppearance(context.getApplicationContext(), R.style.draweritem);
		}
		holder.txtTitle.setBackgroundResource(drawerItem.backgroundStyle);

		if (holder.startIntent!= null)
			{
				holder.txtTitle.setOnClickListener(new View.OnClickListener()
				{
					@Override
						public void onClick(View view)
						{
							((GlobalApplicationState) context.getApplicationContext()).doTracking("Drawer", "Click",drawerItem.tracking);
							// The flag is added to the item's own stored Intent, so the array
							// entry itself changes.
							drawerItem.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(drawerItem.intent);
							drawer.closeDrawers();
						}
				});
			}
		else
			{
				// A recycled row must not keep the click handler of the item it showed before.
				holder.txtTitle.setOnClickListener(null);
				holder.txtTitle.setClickable(false);
			}
		return row;
	}

	static class DrawerItemHolder
	{
		String imgIcon;
		TextView txtTitle;
		Intent startIntent;
		int backgroundStyle;
		String tracking;
	}
}
