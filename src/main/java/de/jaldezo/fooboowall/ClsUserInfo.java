/*
 * Plain holder for the signed-in user's profile as strings plus a subscription flag. The
 * no-argument constructor fills every field with an empty string and false. This lets callers test
 * userID with equals() without a null check; an empty userID marks "no user".
 */
package de.jaldezo.fooboowall;

public class ClsUserInfo {

    public String userID;
    public String token;
    public String nick;
    public String gender;
    public String email;
    public String image;
    public Boolean activeSubscription;

    /**
     * The _country argument is accepted but not stored, and _daten is stored as image.
     */
    public ClsUserInfo(String _userID, String _token, String _nick, String _gender, String _country, String _email, String _daten, Boolean _activeSubscription) {

        this.userID = _userID;
        this.token = _token;
        this.nick = _nick;
        this.gender = _gender;
        this.email = _email;
        this.image = _daten;
        this.activeSubscription = _activeSubscription;

    }

    /**
     * Defaults use "" rather than null, so checks like userID.equals("") cannot throw on a fresh
     * instance.
     */
    public ClsUserInfo() {

        this.userID = "";
        this.token = "";
        this.nick = "";
        this.gender = "";
        this.email = "";
        this.image = "";
        this.activeSubscription = false;

    }


}
