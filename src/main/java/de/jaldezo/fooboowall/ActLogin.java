/*
 * Signs a user into the community web service in one of three ways: with a nick and password, by
 * registering a new account, or through a Facebook login that creates a matching account on the
 * server. Each path gathers input on the main thread and hands a SOAP call to a static AsyncTask.
 * The task runs a get...Content method in the background, which stores its outcome in activity
 * fields, and then calls a show... method on the main thread that reads those fields. After a
 * successful attempt the user is stored in the local DB and notifications are registered. The
 * screen then forwards to a post, a user wall, the settings screen or the own wall, chosen from
 * the launching intent's extras, and finishes. onResume forwards the same way when the DB already
 * holds a nick, and failed attempts reopen the login dialog or show a retry dialog.
 */
package de.jaldezo.fooboowall;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.splunk.mint.Mint;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Most state lives in fields because dialog listeners, AsyncTasks and result methods share it.
 * Input is copied into fields or read from the dialog views before or during a task, and results
 * are written to fields that the matching show method reads afterwards.
 */
public class ActLogin extends CustomActionBarActivity {
    /**
     * Created anew in each onResume. Every web-service call and result handler here reads it, so
     * they all rely on onResume having run before any user interaction.
     */
    private DB db;

    /**
     * Holds the most recently shown login, registration or network-problem dialog. Each new one
     * replaces the reference, and onDestroy dismisses whatever it holds.
     */
    private Dialog mDialog;
    /**
     * Holds the terms or privacy web-view dialog opened from inside the registration dialog. It is
     * kept apart from mDialog so opening one does not replace the reference to the registration
     * dialog.
     */
    private Dialog mDialog2;
    private TextView mTxtLoginError;

    /**
     * Filled from the login dialog's views when its positive button is pressed.
     */
    private String mlgLogin = "";
    private String mlgPasswort = "";
    /**
     * Reset to false before each login task. getCreateLoginContent sets it, and showLoginResult
     * branches on it.
     */
    private Boolean mCreateLoginSuccessful = false;

    private Button mButtonLogin;
    private Button mButtonRegister;
    private TextView mTextViewLoginResponse;

    private EditText mLoginEditTextLogin;
    private EditText mLoginEditTextPasswort;

    /**
     * Set by getCreateUserContent in the background and read by showRegisterResultAndLogin.
     * registerButtonClick resets it to false before starting the task.
     */
    private Boolean mCreateUserSuccessful;

    private Boolean mIsFirstCall;
    private Boolean mExitDialog = false;

    private Button mButtonBirthday;
    private Button mBtnSubmit;

    private EditText mEditTextLogin;
    private EditText mEditTextPasswort1;
    private EditText mEditTextPasswort2;
    private EditText mEditTextEmail;
    private Spinner mSpinnerCountry;
    private Spinner mSpinnerGender;

    private TextView mTextViewAgb;
    private TextView mTextViewDatenschutz;

    private CheckBox mCheckBoxAgb;
    private CheckBox mCheckBoxDatenschutz;

    /**
     * Routing targets from the launching intent, checked in the same priority in onResume and
     * after each successful login. A post id above zero wins, then a user-wall id above zero
     * (passed on with its nick), then the settings flag; with none set, the own wall opens.
     */
    private int mPostID = 0;
    private int mUserWallUserID = 0;
    private String mUserWallNick = "";

    private boolean mShowUserSettings = false;

    //Facebook Login
    private LoginButton buttonFacebook;

    /**
     * Created once per activity in onCreate and passed to every callback registration made when
     * the Facebook button is clicked.
     */
    CallbackManager callbackManager;
    LoginManager loginManager;
    LoginResult loginResult;

    //userInfo -> des Benutzers der sich einloggt
    private ClsUserInfo mUserInfo;

    /**
     * Set by getCheckCommunityUserExistsContent and read by showAlertIfUserExists to decide
     * whether to mark the nick as taken.
     */
    private Boolean mUserExists;

    //Facebook
    private JSONObject mUser;
    /**
     * Outcome of getCreateFacebookUserContent, read by showRegisterFacebookResultAndLogin. It is
     * also false when no Graph profile was received.
     */
    private Boolean mCreateFacebookUserSuccessful;
    //UserDaten vom Server
    private String mRegisterResultUserID;
    /**
     * Id, token and nick returned by the registration and Facebook-user calls, kept until the
     * matching show method writes them to the DB.
     */
    private String mRegisterResultUserToken;
    private String mRegisterFacebookResultUserID;
    private String mRegisterFacebookResultToken;
    private String mRegisterFacebookResultNick;
    private RelativeLayout mRelativeLayoutRegister;
    GraphRequest mRequest;

    public Dialog mDialogAA;

    /**
     * Both resource ids reach the CustomActionBarActivity base class through these two overrides.
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_login;
    }

    @Override
    protected int getDrawerLayoutResourceId() {
        return R.id.drawer_layoutlogin;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Adds a breadcrumb to Splunk Mint crash reports so later exceptions show this screen was
        // visited.
        Mint.leaveBreadcrumb("ActLogin");

        // Created before the Facebook button's listener is set, so the callback registered on
        // click has a manager to attach to.
        callbackManager = CallbackManager.Factory.create();
        mIsFirstCall = true;

        int screenWidth = 0;

        // Display width in pixels, used below to size the three login buttons to two thirds of it.
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(this.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenWidth = display.getWidth();

        // Extras are optional. Any missing key keeps its default of zero, empty or false, and with
        // all defaults a successful login opens the own wall.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mPostID = extras.getInt("_postId", 0);
            mUserWallUserID = extras.getInt("_userWalluserId", 0);
            mUserWallNick = extras.getString("_userWallNick", "");
            mShowUserSettings = extras.getBoolean("_showUserSettings", false);
        }

        LoginButton buttonFacebook = (LoginButton) findViewById(R.id.authButton);
        // Requests profile, e-mail, location and birthday read permissions, matching the profile
        // fields getCreateFacebookUserContent later reads.
        buttonFacebook.setReadPermissions(Arrays.asList(
                "public_profile", "email", "user_location", "user_birthday"));

        buttonFacebook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Registers the callback on the shared LoginManager each time the button is
                // clicked. Its outcome is delivered through callbackManager once onActivityResult
                // forwards the login activity's result.
                LoginManager.getInstance().registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>(){

                            public void onSuccess(LoginResult loginResult){

                                // Asks the Graph API for the logged-in user's profile using the
                                // access token just granted. The request runs asynchronously, and
                                // its callback starts the server-side account creation.
                                mRequest = GraphRequest.newMeRequest(
                                        loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                            @Override

                                            public void onCompleted(JSONObject object, GraphResponse response) {
                                                // Keeps the Graph profile for
                                                // getCreateFacebookUserContent, which reads it on
                                                // the background thread. The task only starts when a
                                                // network is available.
                                                mUser = new JSONObject();
                                                mUser = object;

                                                //Aufruf des Webservices
                                                if (UtilWS.isConnected(getBaseContext(), getResources().getString(R.string.no_network_available))) {

                                                    try {
                                                        // Reset before the task so a stale success from an
                                                        // earlier attempt cannot be read by
                                                        // showRegisterFacebookResultAndLogin.
                                                        mCreateFacebookUserSuccessful = false;

                                                        AsyncCallWSCreateFacebookUser task = new AsyncCallWSCreateFacebookUser(ActLogin.this);
                                                        task.execute();

                                                        GlobalApplicationState gas = (GlobalApplicationState) getApplicationContext();
                                                        gas.doTracking(getResources().getString(R.string.track_login), "Click Create Facebook User Button", "");

                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                        Mint.logException(ex);
                                                    }
                                                }
                                            }
                                        }
                                );
                                Bundle parameters = new Bundle();
                                // These field names decide which keys the JSON object passed to
                                // onCompleted contains. getCreateFacebookUserContent reads id,
                                // email, birthday, first_name, last_name, name, location, gender,
                                // locale and link from it.
                                parameters.putString("fields", "id,name,email,gender,locale,link, first_name, last_name, birthday, location, picture");
                                mRequest.setParameters(parameters);
                                mRequest.executeAsync();
                            }

                            @Override
                            public void onCancel() {
                                // Cancel and error only show a short toast. No state changes, and
                                // the user can tap the button again.
                                Toast.makeText(getApplication(),"fail",Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                Toast.makeText(getApplication(),"error",Toast.LENGTH_SHORT).show();

                            }
                        });
            }
        });

        mButtonLogin = (Button) findViewById(R.id.button_login);
        mButtonLogin.setTextColor(Color.parseColor("white"));
        mButtonRegister = (Button) findViewById(R.id.button_register);
        mButtonRegister.setTextColor(Color.parseColor("white"));
        mTextViewLoginResponse = (TextView) findViewById(R.id.textview_login);
        mRelativeLayoutRegister = (RelativeLayout) findViewById(R.id.relativelayout_register);

        // Each of the three buttons gets two thirds of the screen width in integer math; for
        // example, 1080 * 2 / 3 gives 720 pixels.
        mButtonLogin.getLayoutParams().width = screenWidth * 2/3;
        buttonFacebook.getLayoutParams().width = screenWidth * 2/3;
        mButtonRegister.getLayoutParams().width = screenWidth * 2/3;

        mButtonLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // false opens the dialog without the login-error mark. showLoginResult reopens it
                // with true after a failed attempt.
                ShowLoginDialog(false);
                GlobalApplicationState gas = (GlobalApplicationState) getApplicationContext();
                gas.doTracking(getResources().getString(R.string.track_login), "Click Login community.example Button", "");
            }
        });

        mButtonRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowRegisterDialog();
                GlobalApplicationState gas = (GlobalApplicationState) getApplicationContext();
                gas.doTracking(getResources().getString(R.string.track_login), "Click Register Button", "");
            }
        });

        GlobalApplicationState gas = (GlobalApplicationState) getApplication();
        gas.doTrackingScreen(getResources().getString(R.string.track_login));
    }

    public void onResume() {
        super.onResume();
        Adjust.onResume();
        try {

            // A new DB helper is made on every resume, and the stored user decides whether this
            // screen is needed at all.
            db = new DB(getBaseContext());

            mUserInfo = db.loadUserData();

            // A non-empty stored nick means a user is already logged in, so the screen forwards
            // straight away using the same priority as the successful-login paths.
            if (mUserInfo.nick.length() > 0) {

                if (mPostID > 0) {
                    Intent intentPostDetail = new Intent(getBaseContext(), ActPost.class);
                    intentPostDetail.putExtra("_postId", mPostID);
                    intentPostDetail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentPostDetail);
                } else if (mUserWallUserID > 0) {
                    Intent intentUserWall = new Intent(getBaseContext(), ActUserWall.class);
                    intentUserWall.putExtra("_userId", mUserWallUserID);
                    intentUserWall.putExtra("_nick", mUserWallNick);
                    intentUserWall.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentUserWall);
                } else if (mShowUserSettings) {
                    Intent intent = new Intent(getBaseContext(), ActUserSettings.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getBaseContext(), ActUserWall.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                // The login screen is done once it has passed the user on, so Back from there
                // does not land here and start the same screen again.
                finish();
            }

        } catch (Exception ex) {
            // A failure while reading the stored user is only logged, which leaves the login
            // screen visible.
            ex.printStackTrace();
            Mint.logException(ex);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Hands the Facebook login activity's result to the SDK. Without this, the
        // FacebookCallback registered on click would never fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onPause() {
        super.onPause();
        Adjust.onPause();
    }

    @Override
    public void onDestroy() {
        // Showing dialogs are dismissed before super.onDestroy so their windows are not left
        // attached to a destroyed activity. A failure here is logged and does not stop
        // destruction.
        try {
            if (mDialog != null)
                mDialog.dismiss();
            if (mDialog2 != null)
                mDialog2.dismiss();

            if (mDialogAA != null)
                mDialogAA.dismiss();

        } catch (Exception ex) {
            ex.printStackTrace();
            Mint.logException(ex);
        }

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
    }

    /**
     * Recomputes whether the registration dialog's submit button may be enabled. The button is
     * disabled first and only re-enabled when every check below passes, so one failing check
     * leaves it off. It is called from the text watchers, checkbox clicks, the date picker and
     * showAlertIfUserExists.
     */
    private void IsDataValid() {

        mBtnSubmit.setEnabled(false);

        Boolean doSubmit = true;

        // The nick must be 3 to 15 characters of ASCII letters, digits, - or _. The branches are
        // exclusive, so only the first failing rule applies: ab fails on length, while ab c passes
        // length and gets the special-characters error.
        if (mEditTextLogin.getText().length() < 3) {
            doSubmit = false;
        } else if (mEditTextLogin.getText().length() > 15) {
            doSubmit = false;
        } else if (mEditTextLogin.getText() != null && !mEditTextLogin.getText().toString().matches("[a-zA-Z0-9-_]+")) {
            mEditTextLogin.setError(getResources().getString(R.string.register_error_special_characters));
            doSubmit = false;
        } else if (mEditTextLogin.getError() != null) {
            doSubmit = false;
        }

        if (mEditTextPasswort1.getText().length() < 3) {
            doSubmit = false;
        }

        if (mEditTextPasswort2.getText().length() < 3) {
            doSubmit = false;
        }

        // A mismatch only counts once the second password has text; while it is empty, the length
        // check above already blocks submit.
        if (mEditTextPasswort2.getText().length() > 0 && !mEditTextPasswort1.getText().toString().equals(mEditTextPasswort2.getText().toString())) {
            doSubmit = false;
        }

        // If the birthday button still shows its birth_date label, no date has been picked yet.
        // onDateSet replaces the label with the chosen date.
        if (mButtonBirthday.getText().toString().equals(getResources().getString(R.string.birth_date))) {
            doSubmit = false;
        }

        // Only a minimum length of six is checked for the e-mail; no format test is made here.
        if (mEditTextEmail.getText().length() < 6) {
            doSubmit = false;
        }

        // Both the terms and the privacy checkbox must be ticked.
        if (mCheckBoxAgb.isChecked() == false) {
            doSubmit = false;
        }

        if (mCheckBoxDatenschutz.isChecked() == false) {
            doSubmit = false;
        }

        if (doSubmit == true) {
            mBtnSubmit.setEnabled(true);
        }
    }

    /**
     * Runs on the AsyncCallWSCreateUser background thread. It builds the CreateCommunityUser SOAP
     * parameters from the registration dialog's views and records the outcome in
     * mCreateUserSuccessful and the result fields; it shows nothing itself.
     */
    private void getCreateUserContent() {

        ArrayList<PropertyInfo> propList = new ArrayList<PropertyInfo>();

        PropertyInfo PI = new PropertyInfo();
        PI.setName("nick");
        // Nick, password, birthday and e-mail all pass through characterFilter, the same filter
        // the login call applies. A password containing <, > or a double quote is therefore
        // registered, and later checked, in its filtered form.
        PI.setValue(characterFilter(mEditTextLogin.getText().toString()));
        PI.setType(String.class);
        propList.add(PI);

        PropertyInfo PI1 = new PropertyInfo();
        PI1.setName("passwort");
        PI1.setValue(characterFilter(mEditTextPasswort1.getText().toString()));
        PI1.setType(String.class);
        propList.add(PI1);

        PropertyInfo PI2 = new PropertyInfo();
        PI2.setName("geburtsdatum");
        // The birthday is sent as the button text, which onDateSet builds as day.month.year
        // without zero padding, for example 5.3.1990.
        PI2.setValue(characterFilter(mButtonBirthday.getText().toString()));
        PI2.setType(String.class);
        propList.add(PI2);

        PropertyInfo PI3 = new PropertyInfo();
        PI3.setName("email");
        PI3.setValue(characterFilter(mEditTextEmail.getText().toString()));
        PI3.setType(String.class);
        propList.add(PI3);

        PropertyInfo PI4 = new PropertyInfo();
        PI4.setName("plz");
        // plz and ort are sent as empty strings.
        PI4.setValue("");
        PI4.setType(String.class);
        propList.add(PI4);

        PropertyInfo PI5 = new PropertyInfo();
        PI5.setName("ort");
        PI5.setValue("");
        PI5.setType(String.class);
        propList.add(PI5);

        String landId = "";
        String[] countryIds = getResources().getStringArray(R.array.country_id_array);
        String[] countries = getResources().getStringArray(R.array.country_array);

        // Maps the selected country label to its id by position: country_array and
        // country_id_array are read as parallel arrays, so entry i of one pairs with entry i of
        // the other. If no label matches, land_id is sent as an empty string.
        for (int i = 0; i < countries.length; i++) {
            if (mSpinnerCountry.getSelectedItem().toString().equals(countries[i])) {
                landId = countryIds[i];
                break;
            }
        }

        PropertyInfo PI6 = new PropertyInfo();
        PI6.setName("land_id");
        PI6.setValue(landId);
        PI6.setType(int.class);
        propList.add(PI6);

        PropertyInfo PI7 = new PropertyInfo();
        PI7.setName("geschlecht_id");
        // Spinner position 0 of gender_array is sent as 2, and any other position as 1.
        if (mSpinnerGender.getSelectedItemPosition() == 0) {
            PI7.setValue("2");
        } else {
            PI7.setValue("1");
        }
        PI7.setType(int.class);
        propList.add(PI7);

        PI7 = new PropertyInfo();
        PI7.setName("os");
        PI7.setValue(2);
        PI7.setType(int.class);
        propList.add(PI7);

        // Blocks until the web service answers. A null result is treated the same as a rejected
        // registration.
        SoapObject res = UtilWS.callWS("CreateCommunityUser", propList, false, 0, null, db.getLoginCredentials());
        if (res != null) {
            // The answer is walked as diffgram, then NewDataSet, then CreateCommunityUserResult.
            // If any level is missing, or userId has fewer than two characters, the attempt counts
            // as failed.
            SoapObject res1 = (SoapObject) res.getProperty("diffgram");
            if (res1.hasProperty("NewDataSet")) {
                SoapObject res2 = (SoapObject) res1.getProperty("NewDataSet");
                if (res2.hasProperty("CreateCommunityUserResult")) {
                    SoapObject res3 = (SoapObject) res2.getProperty("CreateCommunityUserResult");
                    if (res3.hasProperty("userId") && res3.getPropertyAsString("userId").toString().length() > 1) {
                        mRegisterResultUserID = res3.getPropertyAsString("userId");
                        // The returned nick goes into the field the Facebook path also uses;
                        // showRegisterResultAndLogin stores the nick typed in the dialog instead.
                        mRegisterFacebookResultNick = res3.getPropertyAsString("nick");
                        mRegisterResultUserToken = res3.getPropertyAsString("token");
                        mCreateUserSuccessful = true;
                    } else {
                        mCreateUserSuccessful = false;
                    }
                } else {
                    mCreateUserSuccessful = false;
                }
            } else {
                mCreateUserSuccessful = false;
            }
        } else {
            mCreateUserSuccessful = false;
        }
    }

    /**
     * Runs on the main thread after AsyncCallWSCreateUser finishes. On success it saves the
     * returned id and token with the filtered nick and e-mail from the dialog, registers for
     * notifications, tags crash reports with the user id, forwards by the usual priority and
     * finishes.
     */
    private void showRegisterResultAndLogin() {

        if (mCreateUserSuccessful == true) {

            db.insertUserData(mRegisterResultUserID, mRegisterResultUserToken, characterFilter(mEditTextLogin.getText().toString()), "", characterFilter(mEditTextEmail.getText().toString()), "", "False");
            ((GlobalApplicationState)getApplication()).registerForNotifications();
            Mint.setUserIdentifier(mRegisterResultUserID);

            if (mPostID > 0) {
                Intent intentPostDetail = new Intent(getBaseContext(), ActPost.class);
                intentPostDetail.putExtra("_postId", mPostID);
                intentPostDetail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentPostDetail);
            } else if (mUserWallUserID > 0) {
                Intent intentUserWall = new Intent(getBaseContext(), ActUserWall.class);
                intentUserWall.putExtra("_userId", mUserWallUserID);
                intentUserWall.putExtra("_nick", mUserWallNick);
                intentUserWall.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentUserWall);
            } else if (mShowUserSettings) {
                Intent intent = new Intent(getBaseContext(), ActUserSettings.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getBaseContext(), ActUserWall.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();

        } else {

            // 1. Instantiate an AlertDialog.Builder with its constructor
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            // A missing answer and a server refusal both end here with the same network-problem
            // dialog. Retry starts a new registration task that reads the dialog's fields again,
            // and the other button goes to ActMain.
            alert.setTitle(getResources().getString(R.string.network_problems));
            alert.setMessage(getResources().getString(R.string.no_network_available));

            //** Neue Buttons
            alert.setNegativeButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AsyncCallWSCreateUser task = new AsyncCallWSCreateUser(ActLogin.this);
                    task.execute();
                }
            });

            alert.setPositiveButton(getResources().getString(R.string.homepage), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(alert.getContext(), ActMain.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });

            // 3. Get the AlertDialog from create()
            AlertDialog alertObj = alert.create();

            alertObj.show();
            mDialog = alertObj;

        }
    }

    /**
     * Facebook counterpart of showRegisterResultAndLogin. It saves the id, token and nick from the
     * server with no e-mail, then routes the same way. On failure, Retry starts another
     * AsyncCallWSCreateFacebookUser, which reuses the Graph profile still held in mUser.
     */
    private void showRegisterFacebookResultAndLogin() {

        if (mCreateFacebookUserSuccessful == true) {

            db.insertUserData(mRegisterFacebookResultUserID, mRegisterFacebookResultToken, mRegisterFacebookResultNick, "", "", "", "False");

            ((GlobalApplicationState)getApplication()).registerForNotifications();
            Mint.setUserIdentifier(mRegisterFacebookResultUserID);

            if (mPostID > 0) {
                Intent intentPostDetail = new Intent(getBaseContext(), ActPost.class);
                intentPostDetail.putExtra("_postId", mPostID);
                intentPostDetail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentPostDetail);
            } else if (mUserWallUserID > 0) {
                Intent intentUserWall = new Intent(getBaseContext(), ActUserWall.class);
                intentUserWall.putExtra("_userId", mUserWallUserID);
                intentUserWall.putExtra("_nick", mUserWallNick);
                intentUserWall.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentUserWall);
            } else if (mShowUserSettings) {
                Intent intent = new Intent(getBaseContext(), ActUserSettings.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getBaseContext(), ActUserWall.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();

        } else {

            // 1. Instantiate an AlertDialog.Builder with its constructor
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setTitle(getResources().getString(R.string.network_problems));
            alert.setMessage(getResources().getString(R.string.no_network_available));

            //** Neue Buttons
            alert.setNegativeButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AsyncCallWSCreateFacebookUser task = new AsyncCallWSCreateFacebookUser(ActLogin.this);
                    task.execute();
                }
            });

            alert.setPositiveButton(getResources().getString(R.string.homepage), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(alert.getContext(), ActMain.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });

            // 3. Get the AlertDialog from create()
            AlertDialog alertObj = alert.create();

            alertObj.show();
            mDialog = alertObj;

        }
    }

    /**
     * Runs on the AsyncCallWSCreateLogin background thread and reads the credentials from mlgLogin
     * and mlgPasswort, not from the views. Unlike the registration paths, it writes the user to
     * the DB, registers for notifications and tags crash reports here, before showLoginResult
     * runs.
     */
    private void getCreateLoginContent() {

        ArrayList<PropertyInfo> propList = new ArrayList<PropertyInfo>();

        PropertyInfo PI = new PropertyInfo();
        PI.setName("userName");
        PI.setValue(characterFilter(mlgLogin));
        PI.setType(String.class);
        propList.add(PI);

        PropertyInfo PI1 = new PropertyInfo();
        PI1.setName("password");
        PI1.setValue(characterFilter(mlgPasswort));
        PI1.setType(String.class);
        propList.add(PI1);

        SoapObject res = UtilWS.callWS("CreateLogin", propList, false, 0, null, db.getLoginCredentials());
        if (res != null) {
            SoapObject res1 = (SoapObject) res.getProperty("diffgram");
            if (res1.hasProperty("NewDataSet")) {
                SoapObject res2 = (SoapObject) res1.getProperty("NewDataSet");
                if (res2.hasProperty("CreateLoginResult")) {
                    SoapObject res3 = (SoapObject) res2.getProperty("CreateLoginResult");
                    // userId, token and nick must all be present. The id and token need at least
                    // two characters and the nick at least one. The image value is read and stored
                    // without a presence check.
                    if (res3.hasProperty("userId") && res3.hasProperty("token") && res3.hasProperty("nick")
                            && res3.getPropertyAsString("userId").length() > 1
                            && res3.getPropertyAsString("token").length() > 1
                            && res3.getPropertyAsString("nick").length() > 0) {

                        db.insertUserData(res3.getPropertyAsString("userId"), res3.getPropertyAsString("token"), res3.getPropertyAsString("nick"), "", "", res3.getPropertyAsString("image"), "False");

                        ((GlobalApplicationState)getApplication()).registerForNotifications();
                        Mint.setUserIdentifier(res3.getPropertyAsString("userId"));

                        mCreateLoginSuccessful = true;
                    } else {
                        mCreateLoginSuccessful = false;
                    }
                } else {
                    mCreateLoginSuccessful = false;
                }
            } else {
                mCreateLoginSuccessful = false;
            }
        } else {
            mCreateLoginSuccessful = false;
        }
    }

    /**
     * Main-thread half of the login. On success it forwards and finishes; otherwise it reopens the
     * login dialog with an error on the nick field so the user can try again.
     */
    private void showLoginResult() {

        if (mCreateLoginSuccessful==true) {

            if (mPostID > 0) {
                Intent intentPostDetail = new Intent(getBaseContext(), ActPost.class);
                intentPostDetail.putExtra("_postId", mPostID);
                intentPostDetail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentPostDetail);
            } else if (mUserWallUserID > 0) {
                Intent intentUserWall = new Intent(getBaseContext(), ActUserWall.class);
                intentUserWall.putExtra("_userId", mUserWallUserID);
                intentUserWall.putExtra("_nick", mUserWallNick);
                intentUserWall.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentUserWall);
            } else if (mShowUserSettings) {
                Intent intent = new Intent(getBaseContext(), ActUserSettings.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getBaseContext(), ActUserWall.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();

        } else {
            ShowLoginDialog(true);
        }
    }

    /**
     * Builds a fresh login dialog each time and points the edit-text fields at the new dialog's
     * views. With errorLogin true, the nick field is marked with the login-error text.
     */
    private void ShowLoginDialog(Boolean errorLogin) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_login, null);

        mLoginEditTextLogin = (EditText) view.findViewById(R.id.login_username);
        mLoginEditTextPasswort = (EditText) view.findViewById(R.id.login_password);

        mTxtLoginError = (TextView) view.findViewById(R.id.login_error);
        // The anchor only gives the text link styling. Tapping the view opens the password page in
        // a browser through the listener below.
        mTxtLoginError.setText(Html.fromHtml("<a href=''>" + getResources().getString(R.string.forgot_password) + "</a>"));
        mTxtLoginError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.community.example/vorlagen/passwort.asp?modul=1"));
                startActivity(browserIntent);
            }
        });

        if (errorLogin == true) {
            mLoginEditTextLogin.setError(getResources().getString(R.string.login_error));
        }

        builder.setView(view)

                .setPositiveButton(getResources().getString(R.string.login), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Copies the input into fields before the dialog closes, since the
                        // background task reads those fields rather than the views.
                        mlgLogin = mLoginEditTextLogin.getText().toString();
                        mlgPasswort = mLoginEditTextPasswort.getText().toString();

                        // Shows the attempt on the main screen as the login_try text followed by
                        // the nick and an ellipsis.
                        mTextViewLoginResponse.setText(getResources().getString(R.string.login_try) + mlgLogin + " ...");
                        loginButtonClick();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {}
                })

                .setTitle("COMMUNITY LOGIN");

        // Create the AlertDialog object
        AlertDialog dialogLogin = builder.create();
        mDialog = dialogLogin;

        dialogLogin.show();
    }

    /**
     * Starts the login task only when a network is available. Otherwise it shows a network-problem
     * dialog whose Retry calls this method again, so it repeats until a connection exists or the
     * user leaves for ActMain.
     */
    private void loginButtonClick() {

        // using asynctask to perform Network operation on separate thread
        if (UtilWS.isConnected(getBaseContext(), getResources().getString(R.string.no_network_available))) {
            mCreateLoginSuccessful = false;
            AsyncCallWSCreateLogin task = new AsyncCallWSCreateLogin(this);
            task.execute();

        } else {

            // 1. Instantiate an AlertDialog.Builder with its constructor
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            // 2. Chain together various setter methods to set the dialog characteristics
            alert.setTitle(getResources().getString(R.string.network_problems));
            alert.setMessage(getResources().getString(R.string.no_network_available));

            alert.setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    loginButtonClick();
                }
            });

            alert.setNegativeButton(getResources().getString(R.string.homepage), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getApplicationContext(), ActMain.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });

            // 3. Get the AlertDialog from create()
            AlertDialog alertObj = alert.create();

            alertObj.show();
            mDialog = alertObj;
        }
    }

    /**
     * Builds the registration dialog and wires every field to IsDataValid and the other checks.
     * With no network, it shows a retry dialog instead that calls this method again.
     */
    private void ShowRegisterDialog() {

        // using asynctask to perform Network operation on separate thread
        if (UtilWS.isConnected(getBaseContext(), getResources().getString(R.string.no_network_available))) {

            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            final View view = inflater.inflate(R.layout.dialog_register, null);

            builder.setView(view)

                    // Add action buttons
                    .setPositiveButton(getResources().getString(R.string.register), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            registerButtonClick();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.dismiss), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {}
                    })


                    .setTitle("COMMUNITY REGISTRIERUNG");

            // Create the AlertDialog object
            AlertDialog dialog = builder.create();
            dialog.show();
            mDialog = dialog;

            // getButton only returns the button once the dialog has been shown, so this must
            // follow show(). Submit starts disabled until IsDataValid enables it.
            mBtnSubmit = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            mBtnSubmit.setEnabled(false);

            mEditTextPasswort1 = (EditText) view.findViewById(R.id.edittext_password1);
            mEditTextPasswort2 = (EditText) view.findViewById(R.id.edittext_password2);

            // On leaving the first password, the mismatch check wins whenever the second has text;
            // only otherwise is the length checked, and a valid value clears any error. The second
            // password's listener mirrors this with the roles swapped.
            mEditTextPasswort1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus && mEditTextPasswort2.getText().length() > 0)
                        showAlertIfPasswordsDifferent();
                    else if (!hasFocus && mEditTextPasswort1.getText().length() < 3)
                        showAlertInputLength(v, 3, true);
                    else if (!hasFocus)
                        mEditTextPasswort1.setError(null);
                }
            });

            mEditTextPasswort1.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {}

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    IsDataValid();
                }
            });

            mEditTextPasswort2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus && mEditTextPasswort1.getText().length() > 0)
                        showAlertIfPasswordsDifferent();
                    else if (!hasFocus && mEditTextPasswort2.getText().length() < 3)
                        showAlertInputLength(v, 3, true);
                    else if (!hasFocus)
                        mEditTextPasswort2.setError(null);
                }
            });

            mEditTextPasswort2.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    IsDataValid();
                }

            });

            mButtonBirthday = (Button) view.findViewById(R.id.button_birthday);

            final Calendar c = Calendar.getInstance();
            // Seeds the picker with today's date eighteen years back, the same limit
            // onCreateDialog sets as the latest selectable date.
            mYear = c.get(Calendar.YEAR) - 18;
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);

            mButtonBirthday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // showDialog goes through onCreateDialog only the first time for this id. The
                    // activity keeps that dialog and shows it again on later clicks, so the seeded
                    // date is read once.
                    showDialog(DATE_PICKER_ID);
                    mButtonBirthday.setError(null);
                }
            });

            mEditTextEmail = (EditText) view.findViewById(R.id.edittext_email);
            // Pre-fills the e-mail with the first Google account name and disables the field so it
            // cannot be edited. Without such an account, the user types the address.
            String Email = getEmail(getBaseContext());
            if (Email != null && !Email.equals("")) {
                mEditTextEmail.setText(Email);
                mEditTextEmail.setEnabled(false);
            }
            mEditTextEmail.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {}

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    IsDataValid();
                }
            });

            mSpinnerCountry = (Spinner) view.findViewById(R.id.spinner_country);
            ArrayAdapter<CharSequence> adapterCountry = ArrayAdapter.createFromResource(this, R.array.country_array, android.R.layout.simple_spinner_item);

            adapterCountry.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerCountry.setAdapter(adapterCountry);
            // The default selection is a fixed index into country_array, so reordering that array
            // changes the default country.
            mSpinnerCountry.setSelection(12);

            mSpinnerGender = (Spinner) view.findViewById(R.id.spinner_gender);
            ArrayAdapter<CharSequence> adapterGender = ArrayAdapter.createFromResource(this, R.array.gender_array, android.R.layout.simple_spinner_item);

            adapterGender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerGender.setAdapter(adapterGender);

            mCheckBoxAgb = (CheckBox) view.findViewById(R.id.checkbox_agb);
            mTextViewAgb = (TextView) view.findViewById(R.id.textview_agb);
            mTextViewAgb.setText(Html.fromHtml(getString(R.string.agb_read)));
            // Tapping the label opens the terms page in a web-view dialog, using the clicked
            // view's activity as context. Ticking the box is a separate action, and the box is
            // what IsDataValid checks.
            mTextViewAgb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder((Activity) v.getContext());
                    View view = ((Activity) v.getContext()).getLayoutInflater().inflate(R.layout.webview_agb_ds, null);
                    final WebView webViewContent = (WebView) view.findViewById(R.id.webviewExternal);
                    webViewContent.loadUrl(getResources().getString(R.string.terms_url));

                    builder.setView(view)
                            .setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .setTitle(getResources().getString(R.string.agb));

                    // Create the AlertDialog object
                    AlertDialog alertObj = builder.create();

                    alertObj.show();
                    mDialog2 = alertObj;
                }
            });
            // Clears a leftover error once ticked and rechecks the form on every click, whether
            // ticking or unticking.
            mCheckBoxAgb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCheckBoxAgb.isChecked() == true) {
                        mCheckBoxAgb.setError(null);
                    }
                    IsDataValid();
                }
            });

            mCheckBoxDatenschutz = (CheckBox) view.findViewById(R.id.checkbox_datenschutz);
            mTextViewDatenschutz = (TextView) view.findViewById(R.id.textview_datenschutz);

            mTextViewDatenschutz.setText(Html.fromHtml(getString(R.string.privacy_policy_read)));
            mTextViewDatenschutz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder((Activity) v.getContext());
                    View view = ((Activity) v.getContext()).getLayoutInflater().inflate(R.layout.webview_agb_ds, null);
                    final WebView webViewContent = (WebView) view.findViewById(R.id.webviewExternal);
                    webViewContent.loadUrl(getResources().getString(R.string.privacy_policy_url));

                    builder.setView(view)
                            .setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .setTitle(getResources().getString(R.string.privacy_policies));

                    // Create the AlertDialog object
                    AlertDialog alertObj = builder.create();

                    alertObj.show();
                    mDialog2 = alertObj;
                }
            });
            // Same as the terms checkbox: clears a leftover error when ticked and rechecks the
            // form on every click.
            mCheckBoxDatenschutz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCheckBoxDatenschutz.isChecked() == true) {
                        mCheckBoxDatenschutz.setError(null);
                    }
                    IsDataValid();
                }
            });

            mEditTextLogin = (EditText) view.findViewById(R.id.edittext_nick);
            // Each edit reruns IsDataValid and then starts a server check. Its answer arrives
            // later and may mark the nick as taken and disable submit, so one check task is
            // started per change of the text.
            mEditTextLogin.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    mUserExists = false;
                    AsyncCallWSCheckUserExists task = new AsyncCallWSCheckUserExists(ActLogin.this);
                    task.execute();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    IsDataValid();
                }
            });

            // On leaving the nick field, the same rules as IsDataValid are applied as visible
            // errors. Only a nick that passes them clears the error and triggers another existence
            // check.
            mEditTextLogin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus && mEditTextLogin.getText().length() < 3)
                        showAlertInputLength(v, 3, true);
                    else if (!hasFocus && mEditTextLogin.getText().length() > 15)
                        showAlertInputLength(v, 15, false);
                    else if (!hasFocus && mEditTextLogin.getText() != null && !mEditTextLogin.getText().toString().matches("[a-zA-Z0-9-_]+")) {
                        mEditTextLogin.setError(getResources().getString(R.string.register_error_special_characters));
                    } else if (!hasFocus) {
                        mEditTextLogin.setError(null);

                        // The error is cleared before the check so a stale taken-nick error does
                        // not outlast a nick that is now free. showAlertIfUserExists sets it again
                        // if the server still reports the nick as taken.
                        mUserExists = false;
                        AsyncCallWSCheckUserExists task = new AsyncCallWSCheckUserExists(ActLogin.this);
                        task.execute();
                    }
                }
            });

        } else {

            // 1. Instantiate an AlertDialog.Builder with its constructor
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            // 2. Chain together various setter methods to set the dialog characteristics
            alert.setTitle(getResources().getString(R.string.network_problems));
            alert.setMessage(getResources().getString(R.string.no_network_available));

            //** Neue Buttons
            alert.setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ShowRegisterDialog();
                }
            });

            alert.setNegativeButton(getResources().getString(R.string.homepage), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getApplicationContext(), ActMain.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });

            // 3. Get the AlertDialog from create()
            AlertDialog alertObj = alert.create();

            alertObj.show();
            mDialog = alertObj;
        }
    }

    /**
     * Resets the flag and starts the registration task when online. Offline, it shows a retry
     * dialog that calls this method again.
     */
    private void registerButtonClick() {

        // using asynctask to perform Network operation on separate thread
        if (UtilWS.isConnected(getBaseContext(), getResources().getString(R.string.no_network_available))) {

            mCreateUserSuccessful = false;
            AsyncCallWSCreateUser task = new AsyncCallWSCreateUser(this);
            task.execute();

        } else {

            // 1. Instantiate an AlertDialog.Builder with its constructor
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            // 2. Chain together various setter methods to set the dialog characteristics
            alert.setTitle(getResources().getString(R.string.network_problems));
            alert.setMessage(getResources().getString(R.string.no_network_available));

            //** Neue Buttons
            alert.setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    registerButtonClick();
                }
            });

            alert.setNegativeButton(getResources().getString(R.string.homepage), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getApplicationContext(), ActMain.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });

            // 3. Get the AlertDialog from create()
            AlertDialog alertObj = alert.create();

            alertObj.show();
            mDialog = alertObj;
        }
    }

    /**
     * Stores the chosen date and writes it on the birthday button as day.month.year, adding 1
     * because DatePicker months start at 0. Picking 5 March 1990 gives month 2 and the text
     * 5.3.1990.
     */
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

            mYear = selectedYear;
            mMonth = selectedMonth;
            mDay = selectedDay;

            mButtonBirthday.setText(new StringBuilder().append(mDay).append(".").append(mMonth + 1).append(".").append(mYear));
            IsDataValid();
        }
    };

    /**
     * Current picker date, with the month zero-based as in Calendar. It is seeded in
     * ShowRegisterDialog and updated by pickerListener.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Dialog id shared by the showDialog call in ShowRegisterDialog and the switch in
     * onCreateDialog.
     */
    static final int DATE_PICKER_ID = 1111;

    /**
     * Creates the managed birthday picker and returns null for any other id. The latest selectable
     * date is now minus eighteen years, so only birthdays that make the user at least eighteen
     * today can be picked.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DATE_PICKER_ID:
                dialog = new DatePickerDialog(this, pickerListener, mYear, mMonth, mDay);
                final Calendar currentDate = Calendar.getInstance();
                currentDate.add(Calendar.YEAR, -18);
                ((DatePickerDialog) dialog).getDatePicker().setMaxDate(currentDate.getTimeInMillis());
                break;
        }
        return dialog;
    }

    /**
     * Static and holding the activity only through a WeakReference, so a pending call does not
     * keep a destroyed activity in memory; if the activity is gone, both steps do nothing. The
     * network call runs in doInBackground, and the result is shown in onPostExecute on the main
     * thread.
     */
    private static class AsyncCallWSCreateLogin extends AsyncTask<String, Void, Void> {

        private WeakReference<ActLogin> mRef;

        public AsyncCallWSCreateLogin(ActLogin activity) {
            mRef = new WeakReference<ActLogin>(activity);
        }

        @Override
        protected Void doInBackground(String... params) {

            ActLogin activity = mRef.get();
            if (activity != null) {
                activity.getCreateLoginContent();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            ActLogin activity = mRef.get();
            if (activity != null) {
                activity.showLoginResult();
            }
        }
    }

    /**
     * Same pattern as AsyncCallWSCreateLogin, pairing getCreateFacebookUserContent in the
     * background with showRegisterFacebookResultAndLogin on the main thread.
     */
    private static class AsyncCallWSCreateFacebookUser extends AsyncTask<String, Void, Void> {

        private WeakReference<ActLogin> mRef;

        public AsyncCallWSCreateFacebookUser(ActLogin activity) {
            mRef = new WeakReference<ActLogin>(activity);
        }

        @Override
        protected Void doInBackground(String... params) {
            ActLogin activity = mRef.get();
            if (activity != null) {
                activity.getCreateFacebookUserContent();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            ActLogin activity = mRef.get();
            if (activity != null) {
                activity.showRegisterFacebookResultAndLogin();
            }
        }
    }

    /**
     * Same pattern, pairing getCreateUserContent in the background with showRegisterResultAndLogin
     * on the main thread.
     */
    private static class AsyncCallWSCreateUser extends AsyncTask<String, Void, Void> {

        private WeakReference<ActLogin> mRef;

        public AsyncCallWSCreateUser(ActLogin activity) {
            mRef = new WeakReference<ActLogin>(activity);
        }

        @Override
        protected Void doInBackground(String... params) {

            ActLogin activity = mRef.get();
            if (activity != null) {
                activity.getCreateUserContent();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            ActLogin activity = mRef.get();
            if (activity != null) {
                activity.showRegisterResultAndLogin();
            }
        }
    }

    /**
     * Removes every <, > and double quote and maps null to an empty string; for example, x<y>z
     * becomes xyz.
     */
    private String characterFilter(String s) {
        if (s!=null)
            return s.replace("<", "").replace(">", "").replace("\"", "");
        else
            return "";
    }

    /**
     * Runs on the background thread after the Graph request. It turns the stored Graph profile
     * into fbwCreateFacebookUser SOAP parameters and records the server's id, token and nick
     * together with a success flag.
     */
    private void getCreateFacebookUserContent() {

        if (mUser != null) {

            ArrayList<PropertyInfo> propList = new ArrayList<PropertyInfo>();

            PropertyInfo PI = new PropertyInfo();
            PI.setName("fBUserID");
            PI.setValue(mUser.optString("id").toString());
            PI.setType(Long.class);
            propList.add(PI);

            PropertyInfo PI1 = new PropertyInfo();
            PI1.setName("email");
            PI1.setValue(characterFilter(mUser.optString("email").toString()));
            PI1.setType(String.class);
            propList.add(PI1);

            PropertyInfo PI2 = new PropertyInfo();
            PI2.setName("verified");
            PI2.setValue("true");
            PI2.setType(Boolean.class);
            propList.add(PI2);

            String fbUserBirthday = "";
            if (mUser.optString("birthday") != null) {
                fbUserBirthday = mUser.optString("birthday").toString();
            }

            // The birthday is split on slashes and reordered with the second part first, so
            // 03/05/1990 becomes 05.03.1990. A value with fewer than three parts throws inside the
            // try, is logged, and is sent unchanged.
            String[] result = fbUserBirthday.split("/");

            try {
                fbUserBirthday = result[1] + "." + result[0] + "." + result[2];
            } catch (Exception ex) {
                ex.printStackTrace();
                Mint.logException(ex);
            }

            PropertyInfo PI3 = new PropertyInfo();
            PI3.setName("birthday");
            PI3.setValue(fbUserBirthday);
            PI3.setType(String.class);
            propList.add(PI3);

            String fbUserFirstName = "";
            if (mUser.optString("first_name").toString() != null) {
                fbUserFirstName = mUser.optString("first_name").toString();
            }

            PropertyInfo PI4 = new PropertyInfo();
            PI4.setName("firstName");
            PI4.setValue(characterFilter(fbUserFirstName));
            PI4.setType(String.class);
            propList.add(PI4);

            String fbUserLastName = "";
            if (mUser.optString("last_name").toString() != null) {
                fbUserLastName = mUser.optString("last_name").toString();
            }

            PropertyInfo PI5 = new PropertyInfo();
            PI5.setName("lastName");
            PI5.setValue(characterFilter(fbUserLastName));
            PI5.setType(String.class);
            propList.add(PI5);

            String fbUserName = "";
            if (mUser.optString("name").toString() != null) {
                fbUserName = mUser.optString("name").toString();
            }

            PropertyInfo PI6 = new PropertyInfo();
            PI6.setName("userName");
            PI6.setValue(characterFilter(fbUserName));
            PI6.setType(String.class);
            propList.add(PI6);

            PropertyInfo PI7 = new PropertyInfo();
            PI7.setName("locationInfo");
            // location is taken as the text of whatever optString returns for that key, and that
            // text is passed through characterFilter like the other strings.
            PI7.setValue(characterFilter(mUser.optString("location").toString()));
            PI7.setType(String.class);
            propList.add(PI7);

            PropertyInfo PI8 = new PropertyInfo();
            PI8.setName("gender");
            PI8.setValue(characterFilter(mUser.optString("gender").toString()));
            PI8.setType(String.class);
            propList.add(PI8);

            PropertyInfo PI9 = new PropertyInfo();
            PI9.setName("middleName");
            PI9.setValue("");
            PI9.setType(String.class);
            propList.add(PI9);

            // The photo link is built from the Graph user id rather than taken from the requested
            // picture field.
            String fbUserFoto = "http://graph.facebook.com/" + mUser.optString("id").toString() + "/picture?type=large";

            PropertyInfo PI10 = new PropertyInfo();
            PI10.setName("photoLink");
            PI10.setValue(fbUserFoto);
            PI10.setType(String.class);
            propList.add(PI10);

            PropertyInfo PI11 = new PropertyInfo();
            PI11.setName("locale");
            PI11.setValue(characterFilter(mUser.optString("locale").toString()));
            PI11.setType(String.class);
            propList.add(PI11);

            String fbUserPlainName = "";
            if (mUser.optString("name") != null) {
                fbUserPlainName = mUser.optString("name").toString();
            }

            PropertyInfo PI12 = new PropertyInfo();
            PI12.setName("name");
            PI12.setValue(characterFilter(fbUserPlainName));
            PI12.setType(String.class);
            propList.add(PI12);

            PropertyInfo PI13 = new PropertyInfo();
            PI13.setName("link");
            PI13.setValue(mUser.optString("link"));
            PI13.setType(String.class);
            propList.add(PI13);

            PropertyInfo PI14 = new PropertyInfo();
            PI14.setName("os");
            PI14.setValue(2);
            PI14.setType(Integer.class);
            propList.add(PI14);

            SoapObject res = UtilWS.callWS("fbwCreateFacebookUser", propList, false, 0, null, db.getLoginCredentials());

            // The answer is walked as diffgram, then NewDataSet, then CreateFacebookUserResult.
            // userId, token and nick must all be present with at least two characters each, so
            // this nick check is stricter than the password login's. Any other outcome sets the
            // flag false.
            if (res != null) {

                SoapObject res1 = (SoapObject) res.getProperty("diffgram");

                if (res1.hasProperty("NewDataSet")) {

                    SoapObject res2 = (SoapObject) res1.getProperty("NewDataSet");

                    if (res2.hasProperty("CreateFacebookUserResult")) {

                        SoapObject res3 = (SoapObject) res2.getProperty("CreateFacebookUserResult");

                        if (res3.hasProperty("userId") && res3.hasProperty("token") && res3.hasProperty("nick")
                                && res3.getPropertyAsString("userId").toString().length() > 1
                                && res3.getPropertyAsString("token").toString().length() > 1
                                && res3.getPropertyAsString("nick").toString().length() > 1) {

                            mRegisterFacebookResultUserID = res3.getPropertyAsString("userId");
                            mRegisterFacebookResultToken = res3.getPropertyAsString("token");
                            mRegisterFacebookResultNick = res3.getPropertyAsString("nick");
                            mCreateFacebookUserSuccessful = true;

                        } else {
                            mCreateFacebookUserSuccessful = false;
                        }

                    } else {
                        mCreateFacebookUserSuccessful = false;
                    }

                } else {
                    mCreateFacebookUserSuccessful = false;
                }

            } else {
                mCreateFacebookUserSuccessful = false;
            }

        } else {
            mCreateFacebookUserSuccessful = false;
        }
    }

    /**
     * Returns the name of the first Google account on the device, or null when there is none.
     */
    static String getEmail(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account account = getAccount(accountManager);

        if (account == null) {
            return null;
        } else {
            return account.name;
        }
    }

    /**
     * Takes the first account of type com.google, or null for an empty array.
     */
    private static Account getAccount(AccountManager accountManager) {
        Account[] accounts = accountManager.getAccountsByType("com.google");
        Account account;
        if (accounts.length > 0) {
            account = accounts[0];
        } else {
            account = null;
        }
        return account;
    }

    /**
     * Called on a background thread from AsyncCallWSCheckUserExists and reads the nick straight
     * from the dialog's field. The flag is reset first, so no answer, an incomplete answer, or
     * anything but the exact string true leaves the nick counted as available.
     */
    public void getCheckCommunityUserExistsContent() {

        mUserExists = false;

        ArrayList<PropertyInfo> propList = new ArrayList<PropertyInfo>();

        PropertyInfo PI = new PropertyInfo();
        PI.setName("nick");
        PI.setValue(mEditTextLogin.getText().toString());
        PI.setType(String.class);
        propList.add(PI);

        SoapObject res = UtilWS.callWS("CheckCommunityUserExists", propList, false, 0, null, db.getLoginCredentials());

        if (res != null) {
            SoapObject res1 = (SoapObject) res.getProperty("diffgram");
            if (res1.hasProperty("NewDataSet")) {
                SoapObject res2 = (SoapObject) res1.getProperty("NewDataSet");
                if (res2.hasProperty("UserExistsResult")) {
                    SoapObject res3 = (SoapObject) res2.getProperty("UserExistsResult");
                    if (res3.hasProperty("UserExists")) {
                        if (res3.getProperty("UserExists").toString().equals("true")) {
                            mUserExists = true;
                        } else {
                            mUserExists = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Same pattern, pairing getCheckCommunityUserExistsContent in the background with
     * showAlertIfUserExists on the main thread.
     */
    private static class AsyncCallWSCheckUserExists extends AsyncTask<String, Void, Void> {

        private WeakReference<ActLogin> mRef;

        public AsyncCallWSCheckUserExists(ActLogin activity) {
            mRef = new WeakReference<ActLogin>(activity);
        }

        @Override
        protected Void doInBackground(String... params) {

            ActLogin activity = mRef.get();
            if (activity != null) {
                activity.getCheckCommunityUserExistsContent();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            ActLogin activity = mRef.get();
            if (activity != null) {
                activity.showAlertIfUserExists();
            }
        }
    }

    /**
     * Main-thread answer to the existence check. A taken nick gets an error and disables submit;
     * otherwise only the taken-nick error is removed, leaving errors from other rules, and the
     * form is rechecked.
     */
    private void showAlertIfUserExists() {
        if (mUserExists == true) {
            mEditTextLogin.setError(getResources().getString(R.string.username_not_available));
            mBtnSubmit.setEnabled(false);
        } else if (mEditTextLogin.getError() != null && mEditTextLogin.getError().toString().equals(getResources().getString(R.string.username_not_available))) {
            mEditTextLogin.setError(null);
            IsDataValid();
        }
    }

    /**
     * Sets a minimum or maximum length error on the given field, for example the min text, a
     * space, 3 and the characters_to_enter text. Submit stays disabled until IsDataValid enables
     * it again.
     */
    private void showAlertInputLength(View v, int length, Boolean toShort) {
        ((EditText) v).setError((toShort? getString(R.string.min) : getString(R.string.max)) + " " + length + getString(R.string.characters_to_enter));
        mBtnSubmit.setEnabled(false);
    }

    /**
     * Marks both passwords when they differ. When they match, it clears only the mismatch error,
     * so a length error set by a focus listener stays.
     */
    private void showAlertIfPasswordsDifferent() {
        if (!mEditTextPasswort1.getText().toString().equals(mEditTextPasswort2.getText().toString())) {
            mEditTextPasswort1.setError(getResources().getString(R.string.passwords_equal));
            mEditTextPasswort2.setError(getResources().getString(R.string.passwords_equal));
        } else {
            if (mEditTextPasswort1.getError() != null && mEditTextPasswort1.getError().toString().equals(getResources().getString(R.string.passwords_equal)))
                mEditTextPasswort1.setError(null);

            if (mEditTextPasswort2.getError() != null && mEditTextPasswort2.getError().toString().equals(getResources().getString(R.string.passwords_equal)))
                mEditTextPasswort2.setError(null);
        }
    }
}
