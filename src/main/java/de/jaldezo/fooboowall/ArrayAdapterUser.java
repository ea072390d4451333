/*
 * Binds ClsUser items to rows showing a nick and an avatar sized to one fifth of the display
 * height. Rows are reused through a ViewHolder in the view tag. Tapping either the nick or the
 * avatar opens ActUserWall for the user at that position.
 */
package de.jaldezo.fooboowall;

import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaldezo.displayingbitmaps.util.ImageFetcher;

import java.util.ArrayList;

public class ArrayAdapterUser extends ArrayAdapter<ClsUser> {

    private final Context context;
    public final ArrayList<ClsUser> values;
    private ImageFetcher mImageFetcher;
    private LayoutInflater mInflater;
    private Object mCallingObject;

    /**
     * callingObject must be a Context because it is cast at once; any other object raises
     * ClassCastException.
     */
    public ArrayAdapterUser(Object callingObject, ArrayList<ClsUser> values, ImageFetcher imageFetcher) {

        super((Context) callingObject, R.layout.user_list_fragment, values);
        this.context = (Context) callingObject;
        this.mCallingObject = callingObject;
        this.values = values;
        this.mImageFetcher = imageFetcher;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder holder;
        View v = convertView;
        if (convertView == null) {

            v = mInflater.inflate(R.layout.user_list_fragment, null);
            holder = new ViewHolder();

            holder.txtNick = (TextView) v.findViewById(R.id.txt_nick);
            holder.rl_spacer = (RelativeLayout) v.findViewById(R.id.rl_Spacer);
            holder.imageViewUserImage = (ImageView) v.findViewById(R.id.iv_userimage);

            v.setTag(holder);

        } else {
            holder = (ViewHolder) v.getTag();
        }

        // The view id and holder.userID follow the user at this position.
        v.setId(values.get(position).userID);
        holder.userID = values.get(position).userID;

        //Get the screen size
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        int clckPosition = position; // Final variable is required for onClick

        holder.imageViewUserImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The avatar height is one fifth of the display height on each bind; with height 1920 that
        // is 384.
        holder.imageViewUserImage.getLayoutParams().height = (screenHeight *1)/5;

        holder.imageViewUserImage.setTag(UtilWS.getUserImageUrlFromUserID("" + values.get(position).userID, 0, true));

        //Getting UserImages
        ((GlobalApplicationState) this.context.getApplicationContext()).getTCImageLoader()
                .displayUserImg(UtilWS.getUserImageUrlFromUserID("" + values.get(position).userID, 10, true), holder.imageViewUserImage, 0, true);
        mImageFetcher.loadImage(UtilWS.getUserImageUrlFromUserID("" + values.get(position).userID,10, true),holder.imageViewUserImage);

        holder.txtNick.setText(values.get(position).nick);

        // Listeners are set on every bind, so a recycled row opens the user now at its position;
        // both start ActUserWall with _userId, _nick and CLEAR_TOP.
        holder.txtNick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(context, ActUserWall.class);
                intent.putExtra("_userId",
                        values.get(clckPosition).userID);
                intent.putExtra("_nick", values.get(clckPosition).nick);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);

            }
        });

        // Unlike the nick listener, this one also adds FLAG_ACTIVITY_NEW_TASK.
        holder.imageViewUserImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(context, ActUserWall.class);
                intent.putExtra("_userId",
                        values.get(clckPosition).userID);
                intent.putExtra("_nick", values.get(clckPosition).nick);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        return v;
    }

    /**
     * Views looked up once per inflated row; userID mirrors the row's user.
     */
    static class ViewHolder {
        int userID;
        TextView txtNick;
        RelativeLayout rl_spacer;
        ImageView imageViewUserImage;
    }
}
