package com.app.coffindancer.ui;

import android.content.DialogInterface;

/**
 * The offline alert's "cancel": closes it and shows the list from what is on disk.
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
  }
}
