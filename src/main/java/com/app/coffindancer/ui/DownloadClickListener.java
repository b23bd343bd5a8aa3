/*
 * Handles the download popup's download button. It disables the button, switches the activity into
 * download mode and closes the popup. It then either starts the download and ad flow or, without
 * internet, shows an alert offering to try again or cancel.
 */
package com.app.coffindancer.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.app.coffindancer.R;
import com.app.coffindancer.network.NetworkUtil;

final class DownloadClickListener implements View.OnClickListener {

  /**
   * Uses package-private activity fields and showAdBeforeDownloading, so this class has to stay in
   * the activity's package.
   */
  final AddVideoActivity activity;

  @Override
  public final void onClick(View view) {
    // Disabled so repeated taps can't start the flow twice.
    activity.downloadButton.setEnabled(false);
    activity.rewardForDownloadVideos = true;
    activity.popupDialog.dismiss();
    if (NetworkUtil.Companion.hasInternetConnection(activity)) {
      activity.showAdBeforeDownloading();
    } else {
      final String alertDialogTitle =
          activity.getString(R.string.alert_dialog_title_need_internet);

      final String alertDialogMessage =
          activity.getString(R.string.alert_dialog_message_need_internet);

      final AlertDialog.Builder builder =
          new AlertDialog.Builder(new ContextThemeWrapper(activity,
              R.style.AlertDialogStyle
          ));
      builder.setTitle(alertDialogTitle);
      builder.setMessage(alertDialogMessage);
      builder.setPositiveButton(activity.getString(R.string.alert_dialog_try_again),
          new TryAgainClickListener(this, builder));
      builder.setNegativeButton(activity.getString(R.string.alert_dialog_message_cancel),
          new CancelClickListener(this));
      builder.show();
    }
  }

  DownloadClickListener(AddVideoActivity activity) {
    this.activity = activity;
  }
}
