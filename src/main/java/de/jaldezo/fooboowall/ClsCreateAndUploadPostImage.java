/*
 * Groups a content Uri with a media id and a post id; the long media id is boxed into a Long.
 */
package de.jaldezo.fooboowall;

import android.net.Uri;

public class ClsCreateAndUploadPostImage {
    Uri uri;
    Long mediaID;
    int postID;

    public ClsCreateAndUploadPostImage(Uri _uri, long _mediaID, int _postID) {
        this.uri = _uri;
        this.mediaID = _mediaID;
        this.postID = _postID;
    }

}
