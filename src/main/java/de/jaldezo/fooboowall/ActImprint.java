/*
 * Shows the imprint screen: the static imprint text, the app version appended to the additional
 * info, and three tappable fields. The fields open an email chooser, the website in a browser, or
 * the dialer with the displayed phone number. Each tap, and the screen view itself, is reported
 * through GlobalApplicationState tracking calls. The two overridden getters give
 * CustomActionBarActivity the layout and drawer ids it needs.
 */
package de.jaldezo.fooboowall;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.splunk.mint.Mint;

public class ActImprint extends CustomActionBarActivity{

	/**
	 * Phone number read from the phone TextView's text in onCreate and parsed into the dial Uri on
	 * tap; it is empty until then.
	 */
	private String mtelefonNbr;

	public ActImprint(){
		mtelefonNbr = "";
	}

	@Override
	protected int getLayoutResourceId(){
		// Layout that CustomActionBarActivity inflates for this screen.
		return R.layout.imprint;
	}

	@Override
	protected int getDrawerLayoutResourceId(){
		return R.id.drawer_layoutimprint;
	}
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Adjust.onResume();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Adjust.onPause();
	}
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Below API 17 the screen is locked to portrait; this applies the lock from onCreate again
		// after a configuration change.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		Mint.leaveBreadcrumb("ActImprint");

		// Stays empty if the package lookup fails, and then no version label is added.
		String appVersion = "";

		try {

			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

			appVersion = pInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {

			Mint.logException(e);
		}			

		// For example, versionName "2.1" becomes the app_version string, a space and "2.1"; an
		// empty name adds nothing.
		if(!appVersion.equals(""))
		{
			appVersion = getResources().getString(R.string.app_version) + " " + appVersion;
		}

		//Imprint text
		TextView imprintView = (TextView) findViewById(R.id.imprintInfo);

		imprintView.setText(getResources().getString(R.string.imprintText));		

		//additional Imprint text
		TextView additionalimprintView = (TextView) findViewById(R.id.additionalInfo);

		// The version text is appended directly after the additional imprint text, with no
		// separator.
		additionalimprintView.setText(getResources().getString(R.string.additionalimprintText) + appVersion);

		//E-Mail
		TextView emailView = (TextView) findViewById(R.id.emailInfo);
		emailView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MailTo();

				((GlobalApplicationState) getApplication()).doTracking(getResources().getString(R.string.imprint),
						getResources().getString(R.string.click),getResources().getString(R.string.email));
			}
		});    


		//Website
		TextView webInfotxt = (TextView) findViewById(R.id.webInfo);
		webInfotxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				((GlobalApplicationState) getApplication()).doTracking(getResources().getString(R.string.imprint),
						getResources().getString(R.string.click),getResources().getString(R.string.websitetxt));

				//Aufruf via intent!
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.website_url_jaldezo)));

				startActivity(browserIntent);    
			}
		});    
		//Telefon
		TextView phoneInfotxt = (TextView) findViewById(R.id.telInfo);

		// The dial Uri is built from the displayed text as it stands, so that text has to be in a
		// form that Uri.parse and the dialer accept.
		mtelefonNbr = phoneInfotxt.getText().toString();
		phoneInfotxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				((GlobalApplicationState) getApplication()).doTracking(getResources().getString(R.string.imprint),
						getResources().getString(R.string.click),getResources().getString(R.string.phonecall));

				//Aufruf via intent!
				// ACTION_DIAL only opens the dialer with the number; the user still has to place
				// the call.
				Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(mtelefonNbr));

				startActivity(dialIntent); 
			}
		});    

		((GlobalApplicationState) getApplication()).doTrackingScreen(getResources().getString(R.string.track_imprint));		

	}
	
	
	

	private void MailTo(){

		// ACTION_SENDTO with a mailto Uri limits the handlers to mail apps; the chooser title
		// reuses the waiting indicator string.
		String mailId = getResources().getString(R.string.email_jaldezo);

		//mail aufruf 
		Intent emailIntent = new Intent(
				android.content.Intent.ACTION_SENDTO, Uri.fromParts(
						"mailto", mailId, null));

		emailIntent.putExtra(Intent.EXTRA_SUBJECT,
				getResources().getString(R.string.subject_email_app));

		startActivity(Intent.createChooser(emailIntent,
				getResources().getString(R.string.waiting_indicator)));		

	}

}
