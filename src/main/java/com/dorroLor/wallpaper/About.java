package com.dorroLor.wallpaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.dorroLor.wallpaper.speaker.box.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class About extends PreferenceActivity
{

	/**
	 * These three are created in buildPreferenceScreen and get their click listeners later in
	 * onCreate, so they stay null until the screen has been built.
	 */
	ActionPreference taglibPreference;
	ActionPreference ffmpegPreference;
	ActionPreference libflacPreference;
	
	PreferenceScreen screen;
	PreferenceCategory category;
	private ListView listView;
	private LinearLayout headerLayout;
	
	AdView adView = null;

	/**
	 * Stores the root in screen and the license category in category; the version summary reads
	 * appContext, so onCreate must set appContext before calling this.
	 */
	@SuppressWarnings("deprecation")
	private PreferenceScreen buildPreferenceScreen()
	{
		// Root
		screen = getPreferenceManager().createPreferenceScreen(this);

		category = new PreferenceCategory(this);
		category.setTitle(R.string.open_source_licenses);
		screen.addPreference(category);

		//FFMPEG License
		ffmpegPreference = new ActionPreference(this, null);
		ffmpegPreference.setTitle(R.string.ffmpeg);
		ffmpegPreference.setSummary(R.string.ffmpeg_is_an_open_source_software_click_here_to_download_the_source_files_);

		category.addPreference(ffmpegPreference);

		//TagLig License
		taglibPreference = new ActionPreference(this, null);
		taglibPreference.setTitle(R.string.taglib);
		taglibPreference.setSummary(R.string.taglib_is_an_open_source_software_click_here_to_download_the_source_files_);
		category.addPreference(taglibPreference);
		
		
		//Libflac & Tremor License
		libflacPreference = new ActionPreference(this, null);		
		libflacPreference.setTitle(R.string.libflac_tremor);
		libflacPreference.setSummary(R.string.libflac_tremor_is_an_open_source_software_click_here_to_download_the_source_files_);
		category.addPreference(libflacPreference);
		
		
		PreferenceCategory aboutCategory = new PreferenceCategory(this);
		aboutCategory.setTitle(R.string.about_this_wallpaper);
		screen.addPreference(aboutCategory);

		final ActionPreference changelogPreference = new ActionPreference(this, null);
		changelogPreference.setTitle(R.string.changes_log);
		changelogPreference.setSummary(R.string.history_of_changes_in_each_of_the_corresponding_versions_);
		changelogPreference.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{	
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// Each listener first calls getDialog().dismiss() on its own preference; returning
				// false reports the click as not handled to the preference framework.
				changelogPreference.getDialog().dismiss();
				
				// An empty source string means the changelog dialog gets only the Close button.
				showLicenseDialog(
						readRawResource(R.raw.changelog),
						getString(R.string.version_change_log),
						"",
						appContext);
				
				return false;
			}
		});
		aboutCategory.addPreference(changelogPreference);

		final ActionPreference versionPreference = new ActionPreference(this, null);
		versionPreference.setTitle(R.string.version);
		
		try
		{
			// Queries the package info twice and joins name and code, so versionName 2.1 with
			// versionCode 15 gives "v2.1 build 15". If the lookup fails, the summary stays unset.
			versionPreference.setSummary("v" + appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName + " build " + appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		versionPreference.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{	
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				versionPreference.getDialog().dismiss();				
				return false;
			}
		});
		aboutCategory.addPreference(versionPreference);
		
		final ActionPreference creditsPreference = new ActionPreference(this, null);
		creditsPreference.setTitle("Credits");
		creditsPreference.setSummary("Release by jdoe l https://t.me/jdoe");
		creditsPreference.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{	
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				creditsPreference.getDialog().dismiss();				
				return false;
			}
		});
		aboutCategory.addPreference(creditsPreference);
		
		final ActionPreference privacyPreference = new ActionPreference(this, null);
		privacyPreference.setTitle("Privacy Policy");
		privacyPreference.setSummary("Click here for details of our Privacy Policy.");
		privacyPreference.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{	
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				privacyPreference.getDialog().dismiss();
				
				// Hands the policy address to whichever activity handles VIEW intents for it.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/privacy.html")));
				return false;
			}
		});
		aboutCategory.addPreference(privacyPreference);

		final ActionPreference copyrightPreference = new ActionPreference(this, null);
		copyrightPreference.setTitle(R.string.copyright);
		copyrightPreference.setSummary(R.string.copyright_2014_dorrolor_media_inc_);
		copyrightPreference.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{	
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				copyrightPreference.getDialog().dismiss();				
				return false;
			}
		});
		aboutCategory.addPreference(copyrightPreference);

		return screen;
	}
	
	/**
	 * Copies the resource into memory one byte at a time and decodes it with the platform default
	 * charset through toString; on an IOException it logs and returns whatever bytes were read so
	 * far.
	 */
	private String readRawResource(int resourceId)
	{
		InputStream inputStream = this.getResources().openRawResource(resourceId);
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

		int dataByte;
		
		try
		{
			while((dataByte = inputStream.read()) != -1)
				byteStream.write(dataByte);

			inputStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		} 
		
		return byteStream.toString();
	}

	// Shows the text in a scrollable dialog; a non-empty source adds a download button
	public static void showLicenseDialog(String message, String caption, final String source, final Context context)
	{		
		// The TextView sits in a vertical LinearLayout inside a ScrollView, which holds a single
		// child, so long license texts scroll within the dialog.
		final AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(caption);

		LinearLayout linearLayout = new LinearLayout(context);
		final TextView textView = new TextView(context);
		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Margins are in pixels: 10 left and right, none top and bottom.
		params.setMargins(10,  0, 10, 0);

		// This overload takes the size in scaled pixels.
		textView.setTextSize(12);
		textView.setLayoutParams(params);

		linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		textView.setText(message);
		linearLayout.addView(textView);

		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(linearLayout);

		alert.setView(scrollView);	

		// length() is called on source, so it must not be null; an empty string, as the changelog
		// and third license entry pass, adds no download button.
		if(source.length() > 0)
		{
			alert.setPositiveButton(R.string.download_modified_sources, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Opens the source address in any activity that handles VIEW intents, then
					// closes the dialog.
					Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(source));
					context.startActivity(browse);

					dialog.dismiss();
				}
			});
		}

		alert.setNegativeButton(R.string.close, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		alert.show();
	}

	/**
	 * Set to the activity itself in onCreate and read by buildPreferenceScreen and the click
	 * listeners; being static, it refers to the most recently created About instance.
	 */
	static Context appContext = null;	
	public static Object lock = new Object();

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before content is set, so this runs ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		appContext = this;
		try
		{
			setTitle(R.string.about_viz_engine);	
			LayoutInflater layoutInflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout is found by name at run time; if the name is missing, getIdentifier
			// returns 0, getLayout throws and the catch below leaves the screen unbuilt.
			setContentView(layoutInflater.inflate(appContext.getResources().getLayout(appContext.getResources().getIdentifier("media_preferences_view", "layout", appContext.getPackageName())), null));	
		
			// A missing header name makes findViewById return null here rather than throw.
			headerLayout = (LinearLayout)findViewById(appContext.getResources().getIdentifier("linPreferencesHeader", "id", appContext.getPackageName()));
			listView = (ListView)findViewById(android.R.id.list);

			// The built screen is bound to the list from the inflated layout, its root adapter
			// installed there, and it is then also registered with the activity.
			PreferenceScreen preferenceScreen = buildPreferenceScreen();
			preferenceScreen.bind(listView);
			listView.setAdapter(preferenceScreen.getRootAdapter());

			setPreferenceScreen(preferenceScreen);
			
			// These listeners can only be attached after buildPreferenceScreen has created the
			// three preference fields; each reads its license text from a raw resource and passes
			// a download address.
			ffmpegPreference.setOnPreferenceClickListener(new OnPreferenceClickListener()
			{	
				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					ffmpegPreference.getDialog().dismiss();
					
					showLicenseDialog(
							readRawResource(R.raw.lgpl21),
							getString(R.string.gnu_lesser_general_public_license),
							"http://www.vendor.example/Apps/BoomBoxoid/Sources/FFMPEG_Source.rar",
							appContext);
					
					return false;
				}
			});
			
			taglibPreference.setOnPreferenceClickListener(new OnPreferenceClickListener()
			{	
				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					taglibPreference.getDialog().dismiss();
					
					showLicenseDialog(
							readRawResource(R.raw.mpl11),
							getString(R.string.mozilla_public_license),
							"http://www.vendor.example/Apps/BoomBoxoid/Sources/TagLig_Source.rar",
							appContext);
					
					return false;
				}
			});
			
			libflacPreference.setOnPreferenceClickListener(new OnPreferenceClickListener()
			{	
				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					libflacPreference.getDialog().dismiss();
					
					showLicenseDialog(
							readRawResource(R.raw.xiph),
							getString(R.string.xiph_license),
							"",
							appContext);
					
					return false;
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
