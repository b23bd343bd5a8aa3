/*
 * Shows the about screen, whose back button closes it and whose description text has clickable
 * links. The onCreate, onResume and onDestroy calls are logged under the class tag.
 */
package com.app.coffindancer.ui.menu;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.app.coffindancer.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AboutActivity extends AppCompatActivity {
    private AppCompatImageButton backButton;
    private AppCompatTextView aboutDescription;
    @NotNull
    private final String TAG;

    public AboutActivity() {
        // Set once here and used as the log tag for all lifecycle messages.
        this.TAG = "AboutActivity";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(this.TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or the lookups below return null.
        this.setContentView(R.layout.activity_about);
        this.backButton = this.findViewById(R.id.about_back_button);

        // The button does the same as the system back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                onBackPressed();
            }
        });
        this.aboutDescription = this.findViewById(R.id.about_description);

        // Without LinkMovementMethod, links in the text would show but would not respond to taps.
        aboutDescription.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onDestroy() {
        Log.d(this.TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Log.d(this.TAG, "onResume");
        super.onResume();
    }
}
