/*
 * Sets up the shared activity_base layout and keeps its header and wrapper views in protected
 * fields. Subclasses call super.onCreate first, then add their own layout into
 * RelativeLayoutwrapper and drive the header through those fields. It also supplies a fade
 * animation for header buttons, a way to switch the app language, and a server-start-time task
 * bound to this activity.
 */
package com.zalribex;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

/** Base screen: a header (back button, title, right-hand button, timer) over a content wrapper with a progress bar. */
public class ActivityBase extends FragmentActivity {
	protected RelativeLayout RelativeLayoutwrapper;
	protected LinearLayout LinearLayoutheader;
	protected TextView textViewheader;
	protected TextView textViemastered;
	protected ImageView imageViewback;
	protected ProgressBar progressBar;
	protected Chronometer focus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every field below is looked up in activity_base, so a subclass can use them only after
		// super.onCreate has run.
		setContentView(R.layout.activity_base);
		RelativeLayoutwrapper = (RelativeLayout) findViewById(R.id.RelativeLayoutwrapper);
		LinearLayoutheader = (LinearLayout) findViewById(R.id.LinearLayoutheader);
		textViewheader = (TextView) findViewById(R.id.textViewheader);
		textViemastered = (TextView) findViewById(R.id.textViemastered);
		imageViewback = (ImageView) findViewById(R.id.imageViewback);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		focus = (Chronometer) findViewById(R.id.focus);
	}

	/** 200 ms fade-out played on a tapped header button. */
	static Animation startBlicking() {
		// Fades from fully opaque to fully transparent. With no fill-after set, the view snaps
		// back to opaque once the 200 ms ends, so the effect reads as a single blink.
		AlphaAnimation fadeAnimation = new AlphaAnimation(1.0F, 0.0F);
		fadeAnimation.setInterpolator(new DecelerateInterpolator());
		fadeAnimation.setDuration(200);
		fadeAnimation.setRepeatCount(0);
		return fadeAnimation;
	}

	/**
	 * Changes both the JVM default locale and the resources configuration. Only text looked up
	 * afterwards uses the new language; text already set on views keeps the old one until it is
	 * set again or the activity is recreated.
	 */
	public void setLocale(String lang) {
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = getResources().getConfiguration();
		config.locale = locale;
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
	}

	/** Fetches the server time for moduleId into AppConstants.serverStarttimeN and opens its time row. */
	public class serverStarttimeTask extends module.encapsulation.serverStarttimeTask {
		public serverStarttimeTask(String type, String moduleId) {
			super(moduleId, ActivityBase.this);
		}
	}
}
