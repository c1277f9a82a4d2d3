/*
 * Runs the about screen. It shows the app version and offers mail, rate, web, Instagram and close
 * actions, each with a long-press hint. Clicks go to one onClick that matches the clicked view by
 * reference. The mail action builds a subject that carries device and app details.
 */
package com.belderix.collages.ui.home.about;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belderix.collages.R;
import com.belderix.collages.ui.base.BaseActivity;
import com.belderix.collages.utils.SettingsApp;
import com.belderix.collages.utils.Utils;
import com.belderix.collages.utils.view.ToastHintListener;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
	
	private View mailView;
	private View rateView;
	private View webView;
	private View closeView;
	private View instagramView;

	private TextView versionView;
    private View imageView;

	/**
	 * Starts this activity with an explicit intent from the given context.
	 */
	public static final void show(final Context context){
		context.startActivity(new Intent(context, AboutActivity.class));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		// Each looked-up view must exist in activity_about. Otherwise the listener calls below
		// throw a NullPointerException.
		versionView=(TextView) findViewById(R.id.version);
		mailView=findViewById(R.id.mail);
        imageView = findViewById(R.id.imageView1);
		rateView=findViewById(R.id.rate);
		webView=findViewById(R.id.web);
		instagramView=findViewById(R.id.instagram);
		closeView=findViewById(R.id.close);
		
		mailView.setOnClickListener(this);
		rateView.setOnClickListener(this);
		webView.setOnClickListener(this);
		instagramView.setOnClickListener(this);
		closeView.setOnClickListener(this);
		
		// Each view gets its own ToastHintListener instance for long presses.
		mailView.setOnLongClickListener(new ToastHintListener());
		rateView.setOnLongClickListener(new ToastHintListener());
		webView.setOnLongClickListener(new ToastHintListener());
		instagramView.setOnLongClickListener(new ToastHintListener());
		closeView.setOnLongClickListener(new ToastHintListener());
		
		// The version name fills the about_version format string.
		String versionName = Utils.getApplicationVersion(this);
		String versionText=String.format(getString(R.string.about_version), versionName);
		versionView.setText(versionText);
	}
	
	@Override
	public void onClick(View v) {
		// Each branch compares by reference. The views are distinct, so a click matches at most
		// one branch.
		if(mailView==v){
			String recipient=getString(R.string.about_mail_recipient);
			String subjectFormatter = getString(R.string.about_mail_subject);
			String emailBody = getString(R.string.about_mail_content);
			String lang = Utils.getLocale();
			String androidVersion = Build.VERSION.RELEASE;
            Context context = v.getContext();
			String appVersion= Utils.getApplicationVersion(context);
			String deviceId=new SettingsApp(context).getDeviceId();
			String appName = v.getResources().getString(R.string.app_name_for_useragent);
			// The bracket tag fills the subject formatter's placeholder, for example "[Android,
			// <locale>, <release>, <app version>, <device id>, <app name>]".
			String subject=String.format(subjectFormatter, "[Android, "+lang+", "+androidVersion+", "+appVersion+", "+deviceId+", "+appName+"]");
			Utils.sendEmail(recipient, subject, emailBody, this);
		}
		
		if(rateView==v){
			Utils.showMarketPage(this);
		}
		
		if(webView==v){
			String url = getString(R.string.about_web_url);
			Utils.showBrowser(url, this);
		}
		
		if(instagramView==v){
			showInstagram();
		}
		
		if(closeView==v){
			finish();
		}
	}

    /**
     * This runs only when the activity handles configuration changes itself. hideImage is not
     * called from onCreate, so the first visibility comes from the layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        hideImage(newConfig);
    }

    /**
     * Hides the image only in landscape on a device whose isTablet resource is false, and shows it
     * in every other case. It does nothing if imageView was not found.
     */
    private void hideImage(Configuration configuration){
        if (imageView!= null) {
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                    !getResources().getBoolean(R.bool.isTablet)) {
                imageView.setVisibility(View.GONE);
            }else{
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }

	/**
	 * Any exception from parsing or starting the view intent is caught and printed, such as
	 * ActivityNotFoundException when nothing can open the URI. The about screen therefore stays
	 * open.
	 */
	private void showInstagram(){
		try {
			Uri uri=Uri.parse("http://instagram.com/sampleprofile");
			Intent instagram=new Intent(Intent.ACTION_VIEW, uri);
			startActivity(instagram);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
