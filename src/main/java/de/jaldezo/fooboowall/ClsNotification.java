/*
 * Value holder for one notification type: its id, the text shown in ArrayAdapterNotification rows
 * and a disabledByUser flag.
 */
package de.jaldezo.fooboowall;

public class ClsNotification{
    public int notificationTypeID;
    public String notificationText;
    public boolean disabledByUser;


    public ClsNotification(int notificationTypeID, String notificationText, boolean disabledByUser) {
        this.notificationTypeID = notificationTypeID;
        this.notificationText = notificationText;
        this.disabledByUser = disabledByUser;
    }


}
