/*
 * Builds the settings menu screen. onCreate inflates the layout, gets the analytics instance, then
 * calls setUI, which looks up each view and attaches its listener. Most buttons start another
 * screen, either an in-app activity or an implicit intent (share chooser, market page, mail, web
 * link). Share and rate also log an analytics event named after the class, with a "button"
 * parameter. The personalized-ads checkbox is loaded from stored preferences and writes back on
 * each change, and its label and description both toggle it; showGeneralError is the fallback when
 * the rate intent finds no handler.
 */
package com.app.coffindancer.ui.menu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.app.coffindancer.BuildConfig;
import com.app.coffindancer.R;
import com.app.coffindancer.util.SharedPreferencesManager;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class MenuActivity extends AppCompatActivity {

    /**
     * Used only for the debug message in the rate handler.
     */
    private final String TAG = MenuActivity.class.getSimpleName();

    private AppCompatButton howItWorksButton;
    private AppCompatButton shareButton;
    private AppCompatButton rateButton;

    private AppCompatTextView personalizedAdsText;
    private AppCompatCheckBox personalizedAdsCheckBox;
    private AppCompatTextView personalizedAdsDescription;

    private AppCompatButton feedbackButton;

    private AppCompatButton followUsButton;
    private AppCompatButton privacyPolicyButton;
    private AppCompatButton aboutButton;
    private AppCompatButton openSourceButton;

    private AppCompatImageButton backButton;

    private AppCompatTextView versionCodeText;

    /**
     * Read inside the share and rate listeners, so it must be assigned before any of them can
     * fire.
     */
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        // Assigned before setUI so that the listeners it registers never see a null analytics
        // instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // setContentView must run first, since setUI finds each view in the activity_menu layout
        // and would get null otherwise.
        setUI();
    }

    private void setUI() {
        // BACK BUTTON
        backButton = findViewById(R.id.settings_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Delegates to the system back behaviour, which here finishes this screen just
                // like the device back key.
                onBackPressed();
            }
        });

        // HOW IT WORKS BUTTON
        howItWorksButton = findViewById(R.id.settings_how_it_work);
        howItWorksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                Intent action_how_it_works = new Intent(MenuActivity.this, HowItWorksActivity.class);
                startActivity(action_how_it_works);
            }
        });
        // SHARE
        shareButton = findViewById(R.id.settings_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Bundle bundle = new Bundle();
                bundle.putString("button", "share");
                // Share and rate log the same event name (the class's simple name), so only the
                // "button" value ("share" or "rate") tells them apart.
                firebaseAnalytics.logEvent(MenuActivity.class.getSimpleName(), bundle);
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setType("text/plain");
                // The share text resource is a format string whose placeholder takes the link_tree
                // string; if the resource had no placeholder, String.format would ignore the extra
                // argument and the link would be missing.
                String message = String.format(getString(R.string.settings_share_text),
                        getString(R.string.link_tree));
                share.putExtra(Intent.EXTRA_TEXT, message);
                // Wrapping in a chooser makes the system show the app picker each time instead of
                // reusing a remembered default.
                Intent openShare = Intent.createChooser(share, getString(R.string.share));
                startActivity(openShare);
            }
        });
        // RATE
        rateButton = findViewById(R.id.settings_rate);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(
                    final View view) {
                Bundle bundle = new Bundle();
                bundle.putString("button", "rate");
                firebaseAnalytics.logEvent(MenuActivity.class.getSimpleName(), bundle);
                final Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
                final Intent rateIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                // With no app registered for the market scheme, startActivity throws
                // ActivityNotFoundException, and the catch turns that into a dialog instead of a
                // crash.
                try {
                    startActivity(rateIntent);
                } catch (ActivityNotFoundException error) {
                    Log.d(TAG, "Impossible to find an application for the market");
                    showGeneralError();
                }
            }

        });
        // PERSONALIZED ADS CHECKBOX
        personalizedAdsText = findViewById(R.id.settings_ads);
        personalizedAdsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox field is assigned a few lines later, but a click can only arrive
                // after setUI has finished, so it is set by then. Flipping it fires the change
                // listener, which stores the new value.
                personalizedAdsCheckBox.setChecked(!personalizedAdsCheckBox.isChecked());
            }
        });
        personalizedAdsCheckBox = findViewById(R.id.settings_ads_box);
        // Defaults to true when nothing is stored. The saved value is applied before the listener
        // is attached, so loading it does not trigger a save.
        personalizedAdsCheckBox.setChecked(SharedPreferencesManager.Companion.loadBoolean(this, "personalizedAds", true));
        personalizedAdsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Uses the same "personalizedAds" key as the load above; the two keys must match
                // or the setting will not persist.
                SharedPreferencesManager.Companion.save(MenuActivity.this, "personalizedAds", b);
            }
        });
        personalizedAdsDescription = findViewById(R.id.settings_ads_description);
        personalizedAdsDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                personalizedAdsCheckBox.setChecked(!personalizedAdsCheckBox.isChecked());
            }
        });
        // FEEDBACK
        feedbackButton = findViewById(R.id.help_feedback);
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent action_feedback = new Intent(Intent.ACTION_SENDTO);
                // Puts the build's version into the mail subject, e.g. version name 1.2 with code
                // 5 gives a subject ending in "Ver.1.2(5)".
                String uriText = "mailto:" + "feedback@app.example" +
                        "?subject=Coffin Dance Feedback " +
                        "Ver." + BuildConfig.VERSION_NAME + "(" + BuildConfig.VERSION_CODE + ")";
                Uri uri = Uri.parse(uriText);
                action_feedback.setType("message/rfc822");
                action_feedback.setData(uri);
                try {
                    startActivity(action_feedback);
                } catch (Exception e) {
                    Toast.makeText(MenuActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        //FOLLOW US
        followUsButton = findViewById(R.id.info_follow_us);
        followUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent action_follow_us = new Intent(MenuActivity.this, FollowUsActivity.class);
                startActivity(action_follow_us);
            }
        });

        //PRIVACY POLICY
        privacyPolicyButton = findViewById(R.id.info_privacy_policy);
        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address comes from a string resource. Unlike the rate button, there is no
                // catch here for a missing handler.
                Intent openURL = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_link)));
                startActivity(openURL);
            }
        });

        //ABOUT
        aboutButton = findViewById(R.id.info_about);
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent action_about = new Intent(MenuActivity.this, AboutActivity.class);
                startActivity(action_about);
            }
        });

        //OPEN SOURCE
        openSourceButton = findViewById(R.id.info_open_source);
        openSourceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent open_source = new Intent(MenuActivity.this, OpenSourceActivity.class);
                startActivity(open_source);
            }
        });
        // VERSION CODE TEXT
        versionCodeText = findViewById(R.id.settings_version_code);
        // The version_code resource is a format string that receives the version name and then the
        // version code, in that order.
        String format = getString(R.string.version_code);
        String text = String.format(format, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE);
        versionCodeText.setText(text);
    }

    /**
     * Shows a themed error dialog. ContextThemeWrapper applies AlertDialogStyle only to this
     * dialog, and the OK button's null listener means pressing it just dismisses the dialog.
     */
    private void showGeneralError() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(
                        new ContextThemeWrapper(
                                this,
                                R.style.AlertDialogStyle));

        // title and message are set on the builder
        builder.setTitle(getString(R.string.alert_dialog_title_general_error));
        builder.setMessage(getString(R.string.alert_dialog_message_general_error));


        builder.setPositiveButton(
                getString(R.string.alert_dialog_message_ok),
                null);
        builder.show();
    }
}
