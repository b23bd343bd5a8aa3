/*
 * Checks MenuActivity's buttons. Info buttons open screens that close with their back buttons.
 * Share, rate, feedback and privacy policy start outside intents, and rate and feedback fall back
 * to an error dialog or a toast when no app can take the intent. A personalized ads choice is
 * stored and read back by AdManager when it builds ad requests.
 */
package com.app.coffindancer.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.coffindancer.R;
import com.app.coffindancer.ads.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    /**
     * Built in the field initializer, so every test starts from a freshly set-up menu, since JUnit
     * makes a new instance for each test.
     */
    private final MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();

    /**
     * Returns the intent the click started, or null if the click started none.
     */
    private Intent click(int id) {
        menu.findViewById(id).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    /**
     * With checkActivities on, Robolectric throws when no activity resolves an intent, which makes
     * the menu take its fallback path.
     */
    private void noActivityAnswers() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void infoButtonsOpenScreensWithBackButtonsAndClickableLinks() {
        // The four arrays are parallel: the button, the screen it opens, that screen's back
        // button, and a description view that must have clickable links, with 0 where no
        // description is checked.
        int[] buttons = {R.id.settings_how_it_work, R.id.info_follow_us, R.id.info_about, R.id.info_open_source};
        Class<?>[] screens = {HowItWorksActivity.class, FollowUsActivity.class, AboutActivity.class, OpenSourceActivity.class};
        int[] backs = {R.id.how_it_works_back_button, R.id.follow_us_back_button, R.id.about_back_button, R.id.open_source_back_button};
        int[] descriptions = {0, R.id.follow_us_description, R.id.about_description, R.id.open_source_description};
        for (int i = 0; i < buttons.length; i++) {
            Intent intent = click(buttons[i]);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Builds the screen from the intent the click recorded, so the screen gets the same
            // extras.
            Activity screen = Robolectric.buildActivity((Class<Activity>) screens[i], intent).setup().get();
            if (descriptions[i] != 0) {
                assertTrue(((TextView) screen.findViewById(descriptions[i])).getMovementMethod() instanceof LinkMovementMethod);
            }
            screen.findViewById(backs[i]).performClick();
            assertTrue(screen.isFinishing());
        }
        menu.findViewById(R.id.settings_back_button).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void shareOffersTheLinkAsPlainText() {
        Intent chooser = click(R.id.settings_share);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(menu.getString(R.string.link_tree)));
    }

    @Test
    public void rateOpensTheMarketOrShowsAnErrorWithoutAStore() {
        // The rate button targets the store page for the app's package.
        assertEquals("market://details?id=com.app.coffindancer", click(R.id.settings_rate).getDataString());
        noActivityAnswers();
        // The second click has no store to answer it, so the general error dialog opens.
        menu.findViewById(R.id.settings_rate).performClick();
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(menu.getString(R.string.alert_dialog_title_general_error), title.getText().toString());
    }

    @Test
    public void personalizedAdsLabelBoxAndDescriptionToggleOneStoredChoice() {
        CheckBox box = menu.findViewById(R.id.settings_ads_box);
        // Personalized ads are on by default, so requests are personalized.
        assertTrue(box.isChecked());
        assertFalse(AdManager.Companion.getAdRequest(menu).nonPersonalized);
        // The label, its description and the box each flip the same stored choice: three flips,
        // starting from on, leave it off.
        menu.findViewById(R.id.settings_ads).performClick();
        assertTrue(AdManager.Companion.getAdRequest(menu).nonPersonalized);
        menu.findViewById(R.id.settings_ads_description).performClick();
        box.performClick();
        // A new menu reads the stored choice back.
        MenuActivity again = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.settings_ads_box)).isChecked());
        assertTrue(AdManager.Companion.getAdRequest(again).nonPersonalized);
    }

    @Test
    public void feedbackMailsWithTheVersionOrToastsWhenNothingCanSend() {
        Intent mail = click(R.id.help_feedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:"));
        // The mailto data ends with the version name and code.
        assertTrue(mail.getDataString().endsWith("Ver.1.6.6(63)"));
        noActivityAnswers();
        menu.findViewById(R.id.help_feedback).performClick();
        // With no app to send mail, exactly one toast is shown.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void privacyPolicyOpensItsLinkAndTheVersionIsShown() {
        assertEquals(menu.getString(R.string.privacy_policy_link), click(R.id.info_privacy_policy).getDataString());
        // The label shows the same version name and code that the feedback mail carries.
        assertEquals("Version 1.6.6 (63)", ((TextView) menu.findViewById(R.id.settings_version_code)).getText().toString());
    }
}
