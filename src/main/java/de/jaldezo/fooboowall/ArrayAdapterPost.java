/*
 * Binds ClsPost items to feed rows showing nick, counters, date, category icon, shortened content,
 * avatar and an optional first image. Row views are reused through a ViewHolder kept in the view
 * tag, so each bind resets every property it shows. The first image's height comes from the
 * display height, the orientation derived from display width and height, and whether that image is
 * taller than wide. Images go through the injected ImageFetcher and the avatar through the
 * application's TC image loader.
 */
package de.jaldezo.fooboowall;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.splunk.mint.Mint;

import de.jaldezo.displayingbitmaps.ui.RecyclingImageView;
import de.jaldezo.displayingbitmaps.util.ImageFetcher;

import java.util.ArrayList;

public class ArrayAdapterPost extends ArrayAdapter<ClsPost> {
    private final Context context;
    public final ArrayList<ClsPost> values;
    private ImageFetcher mImageFetcher;
    private LayoutInflater mInflater;
    private Object mCallingObject;

    /**
     * callingObject must be a Context because it is cast at once; any other object raises
     * ClassCastException.
     */
    public ArrayAdapterPost(Object callingObject, ArrayList<ClsPost> values, ImageFetcher imageFetcher) {

        super((Context) callingObject, R.layout.post_list_fragment, values);
        this.context = (Context) callingObject;
        this.mCallingObject = callingObject;
        this.values = values;
        this.mImageFetcher = imageFetcher;
        // The inflater is fetched once and reused for every new row.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder holder;
        View v = convertView;
        if (convertView == null) {

            v = mInflater.inflate(R.layout.post_list_fragment, null);
            holder = new ViewHolder();

            holder.txtPostContent = (TextView) v.findViewById(R.id.txt_postcontent);
            holder.imgPostType = (ImageView) v.findViewById(R.id.ic_poststyle);
            holder.txtLikes = (TextView) v.findViewById(R.id.txt_like);
            holder.txtComments = (TextView) v.findViewById(R.id.txt_comments);
            holder.txtNick = (TextView) v.findViewById(R.id.txt_nick);
            holder.txtPostdate = (TextView) v.findViewById(R.id.txt_postdate);
            holder.txtPicturesCount = (TextView) v.findViewById(R.id.txt_postpictures);
            holder.rl_spacer = (RelativeLayout) v.findViewById(R.id.rl_Spacer);
            holder.imageView = (RecyclingImageView) v.findViewById(R.id.icon_post);
            holder.imageViewUserImage = (CustomCircledImageView) v.findViewById(R.id.iv_userimage);

           v.setTag(holder);

        } else {
            holder = (ViewHolder) v.getTag();
        }

        // The view id and holder.postID follow the post at this position on every bind.
        v.setId(values.get(position).postId);
        holder.postID = values.get(position).postId;

        //Get the screen size
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        int orientation;

        Display getOrient = wm.getDefaultDisplay();

        // Equal sides count as square, a narrower width as portrait and anything else as
        // landscape; for example 1080 x 1920 gives portrait. Square then takes the landscape
        // height rules below.
        if(getOrient.getWidth()== getOrient.getHeight()){
            orientation = Configuration.ORIENTATION_SQUARE;
        } else{
            if(getOrient.getWidth() < getOrient.getHeight()){
                orientation = Configuration.ORIENTATION_PORTRAIT;
            }else {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }


        // firstImageOfPost 0 means no image: the view becomes INVISIBLE and keeps its space,
        // unless the pictures check further down hides it with GONE.
        if(values.get(position).firstImageOfPost == 0) {
            holder.imageView.setVisibility(View.INVISIBLE);
        }
        else {
            holder.imageView.setVisibility(View.VISIBLE);

            // The tag and the load request use the same URL, built twice with identical arguments.
            holder.imageView.setTag(UtilWS.getImageUrlFromMediaID(values.get(position).firstImageOfPost + "", "6", true));

            mImageFetcher.loadImage(UtilWS.getImageUrlFromMediaID(values.get(position).firstImageOfPost + "", "6", true), holder.imageView);
        }

        // The tag URL and the displayed avatar URL are built with different second arguments, 0
        // and 9.
        holder.imageViewUserImage.setTag(UtilWS.getUserImageUrlFromUserID(values.get(position).userId + "", 0, true));

        //Getting UserImages
        ((GlobalApplicationState) this.context.getApplicationContext()).getTCImageLoader()
                .displayUserImg(UtilWS.getUserImageUrlFromUserID(values.get(position).userId + "", 9, true), holder.imageViewUserImage, 0, true);

        int likesCount = values.get(position).likesCount;
        int commentCount = values.get(position).commentChildPostsCount;
        int picturesCount = values.get(position).imageChildPostsCount;

        int firstImageOfPostWidth = values.get(position).firstImageOfPostWidth;
        int firstImageOfPostHeight = values.get(position).firstImageOfPostHeight;

        //Setting values to Layout components
        holder.txtNick.setText(values.get(position).nick);
        holder.txtPicturesCount.setText(picturesCount + "");
        holder.txtComments.setText(commentCount + "");
        holder.txtLikes.setText(likesCount + "");
        holder.txtNick.setText(values.get(position).nick);
        // If the date cannot be formatted, the row shows an empty date and the exception is passed
        // to Mint.
        try {
            holder.txtPostdate.setText(UtilFunctions.getPostDate(values.get(position).creationDate));
        }catch(Exception ex){
            holder.txtPostdate.setText("");
            Mint.logException(ex);
        }

        int postCategoryId = values.get(position).postCategoryId;

        // A recycled row may have hidden the category icon before
        holder.imgPostType.setVisibility(View.VISIBLE);

        // Category ids 1, 2 and 3 each pick an icon and a background colour; any other id hides
        // the icon with GONE.
        switch (postCategoryId) {
            case 1:
                holder.imgPostType.setImageResource(R.drawable.ic_cooked);
                holder.imgPostType.setBackgroundColor(this.context.getResources().getColor(R.color.yellow));
                break;
            case 2:
                holder.imgPostType.setImageResource(R.drawable.ic_car);
                holder.imgPostType.setBackgroundColor(this.context.getResources().getColor(R.color.blue));
                break;
            case 3:
                holder.imgPostType.setImageResource(R.drawable.ic_silverware_variant);
                holder.imgPostType.setBackgroundColor(this.context.getResources().getColor(R.color.green));
                break;
            default:
                holder.imgPostType.setVisibility(View.GONE);
                break;
        }

        // The content is shortened by getShortString with the limit 50 before display.
        String postContent = UtilFunctions.getShortString(values.get(position).postContent, 50);

        holder.txtPostContent.setText(postContent);

        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // picturesCount, not firstImageOfPost, decides between image and spacer; with zero
        // pictures the image is hidden even when a first image id was set and loaded above.
        if(picturesCount > 0){
            // A recycled row may have shown the spacer before
            holder.rl_spacer.setVisibility(View.GONE);

            if(values.get(position).firstImageOfPost != 0) {
                // Height is a share of display height chosen by orientation and by whether the
                // first image is taller than wide, using integer division. With height 1920 in
                // portrait, tall gives 640 and otherwise 640*3/4 = 480; with height 1080 in
                // landscape, tall gives 1080-270 = 810 and otherwise 540.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (values.get(position).firstImageOfPostHeight > values.get(position).firstImageOfPostWidth) {
                        holder.imageView.getLayoutParams().height = (screenHeight * 1) / 3; //1/3
                    } else {
                        holder.imageView.getLayoutParams().height = ((screenHeight * 1) / 3 * 3) / 4;
                    }
                } else {
                    if (values.get(position).firstImageOfPostHeight > values.get(position).firstImageOfPostWidth) {
                        holder.imageView.getLayoutParams().height = screenHeight - ((screenHeight * 1) / 4);
                    } else {
                        holder.imageView.getLayoutParams().height = (screenHeight * 1) / 2;
                    }
                }
            }
        } else{
            holder.imageView.setVisibility(View.GONE);
            holder.rl_spacer.setVisibility(View.VISIBLE);
        }
        return v;
    }

    /**
     * Views are looked up once per inflated row and kept in its tag; postID mirrors the row's
     * post.
     */
    static class ViewHolder {
        int postID;
        TextView txtPostContent;
        ImageView imgPostType;
        TextView txtPostdate;
        TextView txtLikes;
        CustomCircledImageView imageViewUserImage;
        TextView txtComments;
        TextView txtNick;
        TextView txtPicturesCount;
        RelativeLayout rl_spacer;
        ImageView imageView;
    }
}
