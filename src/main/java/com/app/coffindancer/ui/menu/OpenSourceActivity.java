/*
 * Shows the open-source notice screen. It has a back button that performs the normal back action,
 * and the description text is made to respond to taps on its links.
 */
package com.app.coffindancer.ui.menu;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.coffindancer.R;

public final class OpenSourceActivity extends AppCompatActivity {

    private AppCompatImageButton backButton;
    private AppCompatTextView openSourceDescription;

    @Override
    public void onCreate(
            final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_source);
        backButton = findViewById(R.id.open_source_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onBackPressed();
            }
        });
        openSourceDescription = findViewById(R.id.open_source_description);
        // Without LinkMovementMethod, link spans in the text would be drawn but tapping them would
        // do nothing.
        openSourceDescription.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
