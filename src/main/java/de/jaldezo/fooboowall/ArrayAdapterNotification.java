/*
 * Renders notification types as checkable rows and lets the user switch each type on or off on the
 * server. A click flips the row's check state in the ListView, stores the type id and the new
 * disabled flag in adapter fields, and starts a background task. That task calls
 * getInsertNotificationDisabled on a worker thread, which sends a SOAP request and sets the answer
 * text. onPostExecute then shows that text as a toast. These fields are the only link between the
 * click, the worker and the toast, so a second click before the first task ends overwrites them.
 */
package de.jaldezo.fooboowall;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ArrayAdapterNotification extends ArrayAdapter<ClsNotification> {
    private final Context context;
    /**
     * The same list object is handed to the superclass, so adapter and caller see the same
     * entries.
     */
    public final ArrayList<ClsNotification> items;
    /**
     * Index 0 must hold the user id as decimal text; the whole array is also passed on to the web
     * service call.
     */
    private String[] mLoginCredentials;

    /**
     * Request state written by the click handler on the UI thread and read by
     * getInsertNotificationDisabled on the worker thread.
     */
    private int mNotificationTypeID;
    private boolean mDisabledByUser = false;
    private int mUserID = 0;
    private boolean mNotificationDisabled = false;
    private String mNotificationDisabledAnswer;

    public ArrayAdapterNotification(Context context, ArrayList<ClsNotification> items, String[] loginCredentials) {
        super(context, R.layout.custom_checkablelist, items);
        this.context = context;
        this.items = items;
        this.mLoginCredentials = loginCredentials;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ItemView holder;
        View v = convertView;
        // Inflate only when no recycled view is given; the holder kept in the view tag saves the
        // txt_title lookup on later binds.
        if (convertView == null) {

            LayoutInflater mInflater = LayoutInflater.from(getContext());
            v = mInflater.inflate(R.layout.custom_checkablelist, parent, false);
            holder = new ItemView();
            holder.txtNotification = (CheckedTextView) v.findViewById(R.id.txt_title);
            v.setTag(holder);
        } else {
            holder = (ItemView) v.getTag();
        }
        // Text, id and click handler are set on every call, so a recycled row shows and toggles
        // the type at its new position.
        holder.txtNotification.setText(items.get(position).notificationText);
        final int clckPosition = position; // Final variable is required for onClick
        // The row's view id becomes the notification type id of the item at this position.
        v.setId(items.get(position).notificationTypeID);

        holder.txtNotification.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                mNotificationTypeID = items.get(clckPosition).notificationTypeID;
                // Throws NumberFormatException if index 0 is not an int; this happens before the
                // check state is touched.
                mUserID = Integer.parseInt(mLoginCredentials[0]);
                // Unchecking a row sends disabledByUser = true and checking it sends false.
                // The list's check state flips at once, before the server answers.
                if (((CheckedTextView) v).isChecked()) {
                    ((ListView) parent).setItemChecked(clckPosition, false);
                    mDisabledByUser = true;
                } else {
                    ((ListView) parent).setItemChecked(clckPosition, true);
                    mDisabledByUser = false;
                }
                // Preset to the failure text, so an answer without success is reported as such.
                mNotificationDisabledAnswer = "Diese Aktion konnte leider nicht erfolgreich ausgeführt werden.";
                // A new task for each click; it holds the adapter only through a weak reference.
                AsyncCallInsertNotificationDisabledWS taskNotificationDisabled = new AsyncCallInsertNotificationDisabledWS(ArrayAdapterNotification.this);
                taskNotificationDisabled.execute();

            }
        });
        return v;
    }

    /**
     * Caches the row's CheckedTextView; stored in the row view's tag.
     */
    static class ItemView {
        CheckedTextView txtNotification;
    }

    /**
     * Runs on the AsyncTask worker thread. A null response sets the failure text. A response
     * without "=success" leaves the failure text that the click preset.
     */
    public void getInsertNotificationDisabled() {

        ArrayList<PropertyInfo> propList = new ArrayList<PropertyInfo>();

        PropertyInfo PI = new PropertyInfo();
        PI.setName("notificationTypeID");
        PI.setValue(mNotificationTypeID);
        PI.setType(int.class);
        propList.add(PI);

        PropertyInfo PI1 = new PropertyInfo();
        PI1.setName("disabledByUser");
        PI1.setValue(mDisabledByUser);
        PI1.setType(boolean.class);
        propList.add(PI1);

        // Called from doInBackground, so this web service call stays off the UI thread; it sends
        // the type id and the flag together with the login credentials.
        SoapObject res = UtilWS.callWS("fbwInsertNotificationTypeDisabledByUser", propList, false, 0, null, mLoginCredentials);


        if (res != null) {
            // Walks diffgram, NewDataSet and success, casting each level to SoapObject.
            SoapObject res1 = (SoapObject) ((SoapObject) ((SoapObject) res.getProperty("diffgram")).getProperty("NewDataSet")).getProperty("success");
            if (res1 != null) {
                // Success needs "=success" at an index above 0 in that object's text; only then
                // are the success flag and the success text set.
                if (res1.toString().indexOf("=success") > 0) {
                    mNotificationDisabled = true;
                    mNotificationDisabledAnswer = "Danke, Du Deine Einstellung erfolgreich geändert";
                }
            }
        } else {
            mNotificationDisabledAnswer = "Diese Aktion konnte leider nicht erfolgreich ausgeführt werden.";
        }
    }

    /**
     * Static and holding a WeakReference, so a pending call does not keep the adapter reachable;
     * if the adapter is collected, both steps skip their work.
     */
    private static class AsyncCallInsertNotificationDisabledWS extends AsyncTask<String, Void, Void> {

        private WeakReference<ArrayAdapterNotification> mRef;

        public AsyncCallInsertNotificationDisabledWS(ArrayAdapterNotification arrayadapter) {
            mRef = new WeakReference<ArrayAdapterNotification>(arrayadapter);
        }

        @Override
        protected Void doInBackground(String... params) {

            ArrayAdapterNotification arrayadapter = mRef.get();

            if (arrayadapter != null) {

                arrayadapter.getInsertNotificationDisabled();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {

            // Runs on the UI thread after doInBackground and shows the text the worker left, using
            // the adapter's context.
            ArrayAdapterNotification arrayadapter = mRef.get();

            if (arrayadapter != null) {
                Toast.makeText(arrayadapter.context, arrayadapter.mNotificationDisabledAnswer,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static class ViewHolder {
        private TextView itemView;
    }
}
