/*
 * Carries one wall post with counters, location, media and first-image data, and moves it through
 * a Parcel. writeToParcel and the private Parcel constructor handle the same 24 fields in the same
 * order, and CREATOR links Android's unparceling to that constructor. Both must change together,
 * since a Parcel holds no field names and any mismatch shifts every later value.
 */
package de.jaldezo.fooboowall;

import android.os.Parcel;
import android.os.Parcelable;

public class ClsPost implements Parcelable{

    public int postId;
    public String postContent;
    public String nick;
    public String creationDate;
    public String modificationDate;
    public int userId;
    public int postCategoryId;
    public double locationLong;
    public double locationLat;
    public int likesCount;
    public int parentPostId;
    public int postTypeId;
    public long mediaId;
    public int imageWidth;
    public int imageHeight;
    public int recipeId;
    public String recipeName;
    public int commentChildPostsCount;
    public int imageChildPostsCount;
    /**
     * 0 marks a post without a first image; ArrayAdapterPost then hides its image view.
     */
    public long firstImageOfPost;
    public int firstImageOfPostWidth;
    public int firstImageOfPostHeight;
    public int userLikesPost;
    public int userFollowsPostCreator;

    /**
     * Only postId is set; every other field keeps its default of 0, 0.0 or null.
     */
    public ClsPost() {
        this.postId = 0;
    }

    /**
     * Parameter order differs from field order: nick comes after firstImageOfPostHeight, near the
     * end.
     */
    public ClsPost(int postId, String postContent, String creationDate, String modificationDate, int userId, int postCategoryId, double locationLong, double locationLat, int likesCount, int parentPostId, int postTypeId, long mediaId, int imageWidth, int imageHeight, int recipeId, String recipeName, int commentChildPostsCount, int imageChildPostsCount, long firstImageOfPost, int firstImageOfPostWidth, int firstImageOfPostHeight, String nick, int userLikesPost, int userFollowsPostCreator) {

        this.postId = postId;
        this.postContent = postContent;
        this.creationDate = creationDate;
        this.modificationDate = modificationDate;
        this.userId = userId;
        this.postCategoryId = postCategoryId;
        this.locationLong = locationLong;
        this.locationLat = locationLat;
        this.likesCount = likesCount;
        this.parentPostId = parentPostId;
        this.postTypeId = postTypeId;
        this.mediaId = mediaId;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.recipeId = recipeId;
        this.recipeName = recipeName;
        this.commentChildPostsCount = commentChildPostsCount;
        this.imageChildPostsCount = imageChildPostsCount;
        this.firstImageOfPost = firstImageOfPost;
        this.firstImageOfPostWidth = firstImageOfPostWidth;
        this.firstImageOfPostHeight = firstImageOfPostHeight;
        this.nick = nick;
        this.userLikesPost = userLikesPost;
        this.userFollowsPostCreator = userFollowsPostCreator;
    }

    /**
     * Reads in exactly the order of writeToParcel; a string written as null comes back as null.
     */
    private ClsPost(Parcel in) {
        postId = in.readInt();
        postContent = in.readString();
        creationDate = in.readString();
        modificationDate = in.readString();
        userId = in.readInt();
        postCategoryId = in.readInt();
        locationLong = in.readDouble();
        locationLat = in.readDouble();
        likesCount = in.readInt();
        parentPostId = in.readInt();
        postTypeId = in.readInt();
        mediaId = in.readLong();
        imageWidth = in.readInt();
        imageHeight = in.readInt();
        recipeId = in.readInt();
        recipeName = in.readString();
        commentChildPostsCount = in.readInt();
        imageChildPostsCount = in.readInt();
        firstImageOfPost = in.readLong();
        firstImageOfPostWidth = in.readInt();
        firstImageOfPostHeight = in.readInt();
        nick = in.readString();
        userLikesPost = in.readInt();
        userFollowsPostCreator = in.readInt();
    }

    /**
     * flags is not consulted; fields are written in declaration order except nick, which follows
     * firstImageOfPostHeight.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(postId);
        out.writeString(postContent);
        out.writeString(creationDate);
        out.writeString(modificationDate);
        out.writeInt(userId);
        out.writeInt(postCategoryId);
        out.writeDouble(locationLong);
        out.writeDouble(locationLat);
        out.writeInt(likesCount);
        out.writeInt(parentPostId);
        out.writeInt(postTypeId);
        out.writeLong(mediaId);
        out.writeInt(imageWidth);
        out.writeInt(imageHeight);
        out.writeInt(recipeId);
        out.writeString(recipeName);
        out.writeInt(commentChildPostsCount);
        out.writeInt(imageChildPostsCount);
        out.writeLong(firstImageOfPost);
        out.writeInt(firstImageOfPostWidth);
        out.writeInt(firstImageOfPostHeight);
        out.writeString(nick);
        out.writeInt(userLikesPost);
        out.writeInt(userFollowsPostCreator);
    }

    /**
     * Android looks this field up by the name CREATOR when unparceling ClsPost.
     */
    public static final Parcelable.Creator<ClsPost> CREATOR = new Parcelable.Creator<ClsPost>() {
        public ClsPost createFromParcel(Parcel in) {
            return new ClsPost(in);
        }

        // Returns an array of the given size with every slot null.
        public ClsPost[] newArray(int size) {
            return new ClsPost[size];
        }
    };

    /**
     * 0 because no file descriptors are written.
     */
    public int describeContents() {
        return 0;
    }
}
