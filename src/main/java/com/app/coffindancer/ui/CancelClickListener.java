package com.app.coffindancer.ui;

import android.content.DialogInterface;

/**
 * The offline alert's "cancel": closes it, shows the list from what is on disk and enables the
 * download button again, since no download was started.
 */
final class CancelClickListener implements DialogInterface.OnClickListener {

  private final DownloadClickListener downloadClickListener;

  CancelClickListener(DownloadClickListener downloadClickListener) {
    this.downloadClickListener = downloadClickListener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    downloadClickListener.activity.onDownloadFinished();
    downloadClickListener.activity.downloadButton.setEnabled(true);
  }
}
