/*
 * Holds one blacklist row whose id fields arrive as text; the constructor parses recipeID to int
 * and imageID to long, throwing NumberFormatException on text that is not a number.
 */
package de.jaldezo.fooboowall;

public class ClsBlackListEntry{
    int recipeID;
    String resetDate;
    long imageID;
    String resetComment;
    String resetAll;
    String updateItem;

    public ClsBlackListEntry(String _recipeID, String _resetDate, String _imageID, String _resetComment, String _resetAll, String _updateItem) {
        this.recipeID = Integer.parseInt(_recipeID);
        this.resetDate = _resetDate;
        this.imageID = Long.parseLong(_imageID);
        this.resetComment = _resetComment;
        this.resetAll = _resetAll;
        this.updateItem = _updateItem;
    }


}
