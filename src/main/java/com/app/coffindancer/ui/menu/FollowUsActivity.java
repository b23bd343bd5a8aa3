/*
 * Shows the follow-us screen: a back button that closes it, and a description whose links can be
 * tapped. Each of the lifecycle calls onCreate, onResume and onDestroy writes a log line under the
 * class tag.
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

public final class FollowUsActivity extends AppCompatActivity {
    private AppCompatImageButton backButton;
    private AppCompatTextView followUsDescription;
    @NotNull
    private final String TAG;

    public FollowUsActivity() {
        // Log tag shared by the lifecycle methods below.
        this.TAG = "FollowUsActivity";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(this.TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Views are looked up only after the layout is inflated; earlier lookups would return
        // null.
        this.setContentView(R.layout.activity_follow_us);
        this.backButton = this.findViewById(R.id.follow_us_back_button);

        // Back navigation goes through onBackPressed, so it behaves like the system back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                onBackPressed();
            }
        });
        this.followUsDescription = this.findViewById(R.id.follow_us_description);

        // Makes link spans in the description open on tap rather than display as plain text.
        followUsDescription.setMovementMethod(LinkMovementMethod.getInstance());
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
