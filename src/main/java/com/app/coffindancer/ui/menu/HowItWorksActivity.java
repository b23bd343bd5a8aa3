/*
 * Shows the how-it-works screen, with a back button that closes it.
 */
package com.app.coffindancer.ui.menu;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;

import com.app.coffindancer.R;

import org.jetbrains.annotations.Nullable;

public final class HowItWorksActivity extends AppCompatActivity {
    private AppCompatImageButton backButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_how_it_works);
        View findViewById = this.findViewById(R.id.how_it_works_back_button);
        // The cast fails at runtime if the layout's view with this id is not an
        // AppCompatImageButton.
        this.backButton = (AppCompatImageButton) findViewById;

        // Routed through onBackPressed so it matches the system back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                onBackPressed();
            }
        });
    }
}
