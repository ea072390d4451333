/*
 * Plain holder for a user's numeric ID, nickname and post count, with public mutable fields.
 */
package de.jaldezo.fooboowall;

public class ClsUser {

    public int userID;
    public String nick;
    public int postCount;

    public ClsUser(int _userID, String _nick, int _postCount) {

        this.userID = _userID;
        this.nick = _nick;
        this.postCount = _postCount;

    }

    public ClsUser() {
    }


}
