/*
 * Shows the user's notification types as a checkable list. onCreate loads the local user; when
 * online, it starts AsyncCallWSLoadNotifications. That task runs the SOAP call
 * getLoadNotifications in the background, which fills mNotificationListItems. Back on the UI
 * thread it closes the loading dialog and calls fillList, which checks every type the user has not
 * disabled. When offline, a tappable message replaces the list and leads back to the main screen.
 */
package de.jaldezo.fooboowall;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.splunk.mint.Mint;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ActUserSettings extends CustomActionBarActivity {
    private TextView mTextViewUserData;
    protected ListView mLstNotifications;
    private ArrayAdapterNotification mAdapter;
    /**
     * Written on the background thread by getLoadNotifications and read on the UI thread by
     * fillList after the task finishes.
     */
    private ArrayList<ClsNotification> mNotificationListItems = new ArrayList<ClsNotification>();
    /* Database */
    private DB db;
    /* Data from profile DB*/
    private ClsUserInfo mUserInfo;
    private int mCompleteResultCount = 0;
    public Dialog mDialogAA;
    public CustomProgressDialog mDialogLoading;
    private Context mContext;
    private Dialog mDialog;

    /**
     * Numeric form of the stored user ID, set in onCreate and sent as the "userID" parameter.
     */
    int mUserID;
    /**
     * True after the last getLoadNotifications got a response, false when the call returned null.
     */
    boolean mWebServiceCallSuccessful;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_usersettings;
    }

    @Override
    protected int getDrawerLayoutResourceId() {
        return R.id.drawer_layoutusersettings;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }

    @Override
    public void onDestroy(){
        // All three dialogs are dismissed in one try, so an exception from one skips the ones
        // after it.
        try {
            if (mDialog != null)
                mDialog.dismiss();

            if (mDialogAA != null)
                mDialogAA.dismiss();

            if (mDialogLoading != null)
                mDialogLoading.dismiss();
        } catch (Exception ex) {
            Mint.logException(ex);
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Mint.leaveBreadcrumb("ActUserSettings");

        mDialogLoading = new CustomProgressDialog(this, "Benachrichtigungen werden geladen");

        ((GlobalApplicationState) getApplication()).doTrackingScreen(getResources().getString(R.string.drawer_config));

        try {
            db = new DB(getBaseContext());
            mUserInfo = db.loadUserData();

            mContext = this;

            // Without a stored user, or with an empty ID, nothing is loaded and the list stays
            // untouched.
            if (mUserInfo != null && !"".equals(mUserInfo.userID)) {
                mLstNotifications = (ListView) findViewById(R.id.notificationContainer);

                // A non-numeric user ID makes parseInt throw; the outer catch logs it and no task
                // starts.
                if (UtilWS.isConnected(getApplication(), "")) {
                    /* Load notification types from the web service */
                    mUserID = Integer.parseInt(mUserInfo.userID);

                    AsyncCallWSLoadNotifications taskLoadNotifications = new AsyncCallWSLoadNotifications(this);
                    taskLoadNotifications.execute();
                } else {
                    mLstNotifications.setVisibility(View.GONE);

                    TextView textViewNoNetworkConnection = (TextView) findViewById(R.id.textViewNoNetworkConnection);
                    textViewNoNetworkConnection.setVisibility(View.VISIBLE);
                    textViewNoNetworkConnection.setText(getApplicationContext().getResources().getString(R.string.noNetworkError));
                    textViewNoNetworkConnection.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Click change
                            ((GlobalApplicationState) getApplication()).doTracking(getApplication().getResources().getString(R.string.track_main), "Click", "Neu versuchen");

                            // The retry tap goes back to the main screen with CLEAR_TOP rather
                            // than reloading this screen.
                            Intent intent = new Intent(getApplicationContext(), ActMain.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                        }
                    });
                }
            }
        } catch(Exception ex){
            ex.printStackTrace();
            Mint.logException(ex);
        }
    }

    /**
     * Static with a weak reference so the running task does not keep a closed activity alive; if
     * the activity has been collected, both phases do nothing.
     */
    private static class AsyncCallWSLoadNotifications extends AsyncTask<String, Void, Void> {
        private WeakReference<ActUserSettings> mRef;

        public AsyncCallWSLoadNotifications(ActUserSettings activity) {
            mRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(String... params) {
            ActUserSettings activity = mRef.get();
            if (activity != null) {
                activity.getLoadNotifications();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            ActUserSettings activity = mRef.get();
            if (activity != null) {
                // The loading dialog is dismissed only if it is showing, so an unshown dialog is
                // left alone.
                if (activity.mDialogLoading.isShowing()) {
                    try {
                        activity.mDialogLoading.dismiss();
                    } catch (Exception ex) {
                        Mint.logException(ex);
                    }
                }

                activity.fillList();
            }
        }
    }

    /**
     * Runs on the background thread and sends clientTypeID 2 and the user ID to
     * fbwLoadNotificationTypesByClientType, using the stored login credentials.
     */
    public void getLoadNotifications() {
        ArrayList<PropertyInfo> propList = new ArrayList<>();
        PropertyInfo PI = new PropertyInfo();
        PI.setName("clientTypeID");
        PI.setValue(2);
        PI.setType(int.class);
        propList.add(PI);

        PropertyInfo PI1 = new PropertyInfo();
        PI1.setName("userID");
        PI1.setValue("" + this.mUserID);
        PI1.setType(int.class);
        propList.add(PI1);

        SoapObject res = UtilWS.callWS("fbwLoadNotificationTypesByClientType", propList, false, 0, null, new DB(this).getLoginCredentials());

        if (res != null) {
            // Rows are read from the diffgram's NewDataSet; each child property is one
            // notification type.
            SoapObject res1 = (SoapObject) ((SoapObject)res.getProperty("diffgram")).getProperty("NewDataSet");

            int cntNotifications = res1.getPropertyCount();
            SoapObject s = cntNotifications > 0 ? (SoapObject) res1.getProperty(0) : null;
            // A new list replaces the old one only on success; on a null response the previous
            // items stay.
            this.mNotificationListItems = new ArrayList<ClsNotification>();

            SoapObject tempNotification;

            for (int i = 0; i < cntNotifications; i++) {
                // Missing columns fall back to defaults: ID "0", an empty name, and DisabledByUser
                // false, since parseBoolean of "" is false. For example, a row with DisabledByUser
                // "true" gives disabledByUser true.
                tempNotification = (SoapObject)res1.getProperty(i);

                // Build notification entry from the result row
                ClsNotification tempClsNotification = new ClsNotification(UtilFunctions.tryParse(tempNotification.hasProperty("ID") ? tempNotification.getPropertyAsString("ID") : "0"),
                        tempNotification.hasProperty("Name") ? tempNotification.getPropertyAsString("Name") : "",
                        Boolean.parseBoolean(tempNotification.hasProperty("DisabledByUser") ? tempNotification.getPropertyAsString("DisabledByUser") : ""));

                this.mNotificationListItems.add(tempClsNotification);
            }
            this.mWebServiceCallSuccessful = true;
        }else{
            this.mWebServiceCallSuccessful = false;
        }
    }

    private void fillList(){
        // Must run on the UI thread after getLoadNotifications, because it binds whatever
        // mNotificationListItems holds at that moment.
        mAdapter = new ArrayAdapterNotification(this, mNotificationListItems, new DB(this).getLoginCredentials());
        mLstNotifications.setAdapter(mAdapter);

        // Checks follow list position: for items whose disabledByUser values are false, true,
        // false, positions 0 and 2 are checked and 1 is left unchecked.
        for(int i = 0; i < mLstNotifications.getCount(); i++){
            ClsNotification  notification = (ClsNotification)mLstNotifications.getItemAtPosition(i);

            if (!notification.disabledByUser) {
                mLstNotifications.setItemChecked(i, true);
            }
        }
    }
}
