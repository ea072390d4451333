// Part of the stand-in for the maker's web service, upload and image servers (see StandInServer):
// the in-memory data they work on. Public methods seed and check it from tests.
package de.jaldezo.standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class Store {

    /** PostType_ID of a top-level post; comments are 1, image posts 2. */
    static final int TYPE_POST = 0;
    static final int TYPE_COMMENT = 1;
    static final int TYPE_IMAGE = 2;

    static class User {
        int id;
        String nick;
        String password;
        String token;
        String facebookId;
        byte[] picture;
    }

    static class Post {
        int id;
        int userId;
        String text;
        int categoryId;
        int parentId;
        int typeId;
        long created;
        long modified;
        long mediaId;
        int width;
        int height;
    }

    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private final Map<Integer, Post> posts = new LinkedHashMap<Integer, Post>();
    private final Map<Long, byte[]> media = new HashMap<Long, byte[]>();
    // "userId:postId"
    private final Set<String> likes = new HashSet<String>();
    private final Set<String> reports = new HashSet<String>();
    // "followerId:followedId", in the order they were made
    private final Set<String> follows = new LinkedHashSet<String>();
    private final Map<Integer, Set<Integer>> disabledTypes = new HashMap<Integer, Set<Integer>>();
    final Map<Integer, String> notificationTypes = new TreeMap<Integer, String>();
    final Map<Integer, String> updateNotices = new TreeMap<Integer, String>();

    private int nextUserId = 10;
    private int nextPostId = 1;
    // media ids above 6: DB.getImageIdFromUrl cannot tell the ids 1 to 6 apart
    private long nextMediaId = 1001;
    private final SecureRandom random = new SecureRandom();

    /** data: notificationType.&lt;id&gt;=name and updateNotice.&lt;versionCode&gt;=text. */
    Store(Properties data) {
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith("notificationType.")) {
                notificationTypes.put(Integer.parseInt(key.substring(17)), data.getProperty(key));
            } else if (key.startsWith("updateNotice.")) {
                updateNotices.put(Integer.parseInt(key.substring(13)), data.getProperty(key));
            }
        }
    }

    // ---- users

    /** A community user; {userId, token}, or null when the nick is empty or taken or the password empty. */
    public synchronized String[] createUser(String nick, String password) {
        if (nick == null || nick.trim().length() == 0 || nickExists(nick) || password == null || password.length() == 0) {
            return null;
        }
        User u = addUser(nick.trim(), password, null);
        return new String[] { "" + u.id, u.token };
    }

    private User addUser(String nick, String password, String facebookId) {
        User u = new User();
        u.id = nextUserId++;
        u.nick = nick;
        u.password = password;
        u.facebookId = facebookId;
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            token.append(String.format("%02x", random.nextInt(256)));
        }
        u.token = token.toString();
        users.put(u.id, u);
        return u;
    }

    synchronized boolean nickExists(String nick) {
        for (User u : users.values()) {
            if (u.nick.equalsIgnoreCase(nick.trim())) {
                return true;
            }
        }
        return false;
    }

    synchronized User login(String nick, String password) {
        for (User u : users.values()) {
            if (u.nick.equalsIgnoreCase(nick.trim()) && u.password != null && u.password.equals(password)) {
                return u;
            }
        }
        return null;
    }

    /** The user the ucUser / ucToken headers name, or null. */
    synchronized User caller(String userId, String token) {
        User u = users.get(toInt(userId));
        return u != null && u.token.equals(token) ? u : null;
    }

    /** The user of that Facebook id; a new one (nick from name, made unique) the first time. */
    synchronized User facebookUser(String facebookId, String name) {
        for (User u : users.values()) {
            if (facebookId.equals(u.facebookId)) {
                return u;
            }
        }
        String base = name == null ? "" : name.trim();
        if (base.length() < 2) {
            base = "FB-Nutzer";
        }
        String nick = base;
        for (int i = 2; nickExists(nick); i++) {
            nick = base + i;
        }
        return addUser(nick, null, facebookId);
    }

    synchronized User user(int id) {
        return users.get(id);
    }

    // ---- posts

    /**
     * A post (parentPostId 0) or a comment on parentPostId, with the images as its image posts;
     * returns its id, 0 when the user or the parent does not exist.
     */
    public synchronized int createPost(int userId, String text, int categoryId, int parentPostId, List<byte[]> images) {
        if (!users.containsKey(userId) || (parentPostId != 0 && !posts.containsKey(parentPostId))) {
            return 0;
        }
        Post p = addPost(userId, text, categoryId, parentPostId, parentPostId == 0 ? TYPE_POST : TYPE_COMMENT);
        addImages(p, images);
        return p.id;
    }

    /** Changes text and category and adds the images; false when the post is missing or not the user's. */
    public synchronized boolean editPost(int userId, int postId, String text, int categoryId, List<byte[]> images) {
        Post p = posts.get(postId);
        if (p == null || p.userId != userId || p.typeId == TYPE_IMAGE) {
            return false;
        }
        p.text = text == null ? "" : text;
        p.categoryId = categoryId;
        p.modified = now();
        addImages(p, images);
        return true;
    }

    private Post addPost(int userId, String text, int categoryId, int parentId, int typeId) {
        Post p = new Post();
        p.id = nextPostId++;
        p.userId = userId;
        p.text = text == null ? "" : text;
        p.categoryId = categoryId;
        p.parentId = parentId;
        p.typeId = typeId;
        p.created = now();
        p.modified = p.created;
        posts.put(p.id, p);
        return p;
    }

    private void addImages(Post parent, List<byte[]> images) {
        if (images == null) {
            return;
        }
        for (byte[] image : images) {
            Post ip = addPost(parent.userId, "", parent.categoryId, parent.id, TYPE_IMAGE);
            ip.mediaId = nextMediaId++;
            media.put(ip.mediaId, image);
            int[] size = imageSize(image);
            ip.width = size[0];
            ip.height = size[1];
        }
    }

    /** Width and height read from the image, 0 and 0 when it cannot be read. */
    static int[] imageSize(byte[] data) {
        try {
            ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data));
            try {
                Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
                if (readers.hasNext()) {
                    ImageReader reader = readers.next();
                    try {
                        reader.setInput(in);
                        return new int[] { reader.getWidth(0), reader.getHeight(0) };
                    } finally {
                        reader.dispose();
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // not an image the JDK reads
        }
        return new int[] { 0, 0 };
    }

    synchronized Post post(int id) {
        return posts.get(id);
    }

    /** Top-level posts, of userId when it is not 0, newest first. */
    synchronized List<Post> topLevelPosts(int userId) {
        List<Post> list = new ArrayList<Post>();
        for (Post p : posts.values()) {
            if (p.typeId == TYPE_POST && (userId == 0 || p.userId == userId)) {
                list.add(p);
            }
        }
        Collections.reverse(list);
        return list;
    }

    /** The post's comments or image posts, oldest first. */
    synchronized List<Post> children(int postId, int typeId) {
        List<Post> list = new ArrayList<Post>();
        for (Post p : posts.values()) {
            if (p.parentId == postId && p.typeId == typeId) {
                list.add(p);
            }
        }
        return list;
    }

    /** The post's comments or image posts newest first, as the service hands them out. */
    synchronized List<Post> childrenNewestFirst(int postId, int typeId) {
        List<Post> list = children(postId, typeId);
        Collections.reverse(list);
        return list;
    }

    /** A post row with every ClsPost column; likes and follow flags for caller (may be null). */
    synchronized Map<String, String> postRow(Post p, User caller) {
        List<Post> comments = children(p.id, TYPE_COMMENT);
        List<Post> images = children(p.id, TYPE_IMAGE);
        Post first = images.isEmpty() ? null : images.get(0);
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        User author = users.get(p.userId);

        Map<String, String> row = new LinkedHashMap<String, String>();
        row.put("ID", "" + p.id);
        row.put("ContentText", p.text);
        row.put("CreationDateTime", fmt.format(new Date(p.created)));
        row.put("ModificationDateTime", fmt.format(new Date(p.modified)));
        row.put("User_ID", "" + p.userId);
        row.put("PostCategory_ID", "" + p.categoryId);
        row.put("LocationLong", "0");
        row.put("LocationLat", "0");
        row.put("LikesCount", "" + likesCount(p.id));
        row.put("ParentPost_ID", "" + p.parentId);
        row.put("PostType_ID", "" + p.typeId);
        row.put("Media_ID", "" + p.mediaId);
        row.put("ImageWidth", "" + p.width);
        row.put("ImageHeight", "" + p.height);
        row.put("Recipe_ID", "0");
        row.put("RecipeName", "");
        row.put("CommentChildPostsCount", "" + comments.size());
        row.put("ImageChildPostsCount", "" + images.size());
        row.put("FirstImageOfPost", "" + (first == null ? 0 : first.mediaId));
        row.put("FirstImageOfPostWidth", "" + (first == null ? 0 : first.width));
        row.put("FirstImageOfPostHeight", "" + (first == null ? 0 : first.height));
        row.put("Nick", author == null ? "" : author.nick);
        row.put("UserLikesPost", caller != null && likes.contains(caller.id + ":" + p.id) ? "1" : "0");
        row.put("UserFollowsPostCreator", caller != null && follows.contains(caller.id + ":" + p.userId) ? "1" : "0");
        return row;
    }

    synchronized byte[] media(long mediaId) {
        return media.get(mediaId);
    }

    // ---- likes, reports, follows, settings; answers are "success" or a word saying why not

    synchronized String like(int userId, int postId) {
        if (!posts.containsKey(postId)) {
            return "notfound";
        }
        return likes.add(userId + ":" + postId) ? "success" : "duplicate";
    }

    synchronized String report(int userId, int postId) {
        if (!posts.containsKey(postId)) {
            return "notfound";
        }
        return reports.add(userId + ":" + postId) ? "success" : "duplicate";
    }

    synchronized String follow(int userId, int followedUserId) {
        if (!users.containsKey(followedUserId)) {
            return "notfound";
        }
        if (userId == followedUserId) {
            return "self";
        }
        return follows.add(userId + ":" + followedUserId) ? "success" : "duplicate";
    }

    synchronized String unfollow(int userId, int followedUserId) {
        return follows.remove(userId + ":" + followedUserId) ? "success" : "notfound";
    }

    /** Its followers (followers true) or the users it follows. */
    synchronized List<User> followList(int userId, boolean followers) {
        List<User> list = new ArrayList<User>();
        for (String f : follows) {
            String[] ids = f.split(":");
            if (Integer.parseInt(ids[followers ? 1 : 0]) == userId) {
                list.add(users.get(Integer.parseInt(ids[followers ? 0 : 1])));
            }
        }
        return list;
    }

    synchronized int postsCount(int userId) {
        return topLevelPosts(userId).size();
    }

    synchronized String setNotificationDisabled(int userId, int typeId, boolean disabled) {
        if (!notificationTypes.containsKey(typeId)) {
            return "notfound";
        }
        Set<Integer> set = disabledTypes.get(userId);
        if (set == null) {
            set = new TreeSet<Integer>();
            disabledTypes.put(userId, set);
        }
        if (disabled) {
            set.add(typeId);
        } else {
            set.remove(typeId);
        }
        return "success";
    }

    public synchronized void setProfilePicture(int userId, byte[] picture) {
        users.get(userId).picture = picture;
    }

    // ---- read accessors (tests)

    public synchronized int likesCount(int postId) {
        int n = 0;
        for (String l : likes) {
            if (l.endsWith(":" + postId)) {
                n++;
            }
        }
        return n;
    }

    public synchronized int reportCount(int postId) {
        int n = 0;
        for (String r : reports) {
            if (r.endsWith(":" + postId)) {
                n++;
            }
        }
        return n;
    }

    public synchronized boolean isFollowing(int userId, int followedUserId) {
        return follows.contains(userId + ":" + followedUserId);
    }

    public synchronized Set<Integer> disabledNotificationTypes(int userId) {
        Set<Integer> set = disabledTypes.get(userId);
        return set == null ? new TreeSet<Integer>() : new TreeSet<Integer>(set);
    }

    /** The uploaded profile picture, or null. */
    public synchronized byte[] profilePicture(int userId) {
        User u = users.get(userId);
        return u == null ? null : u.picture;
    }

    public synchronized String postText(int postId) {
        Post p = posts.get(postId);
        return p == null ? null : p.text;
    }

    public synchronized int postCategory(int postId) {
        Post p = posts.get(postId);
        return p == null ? 0 : p.categoryId;
    }

    public synchronized int imageCount(int postId) {
        return children(postId, TYPE_IMAGE).size();
    }

    /** Real time: in a Robolectric sandbox System.currentTimeMillis() gives the fake clock, Date does not. */
    private static long now() {
        return new Date().getTime();
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
