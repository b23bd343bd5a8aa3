package com.app.coffindancer.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.app.coffindancer.network.NetworkUtil;

/**
 * The offline alert's "try again": online, the download starts as from the download button;
 * still offline, the same alert shows again.
 */
final class TryAgainClickListener implements DialogInterface.OnClickListener {

  private final DownloadClickListener downloadClickListener;
  private final AlertDialog.Builder builder;

  TryAgainClickListener(DownloadClickListener downloadClickListener, AlertDialog.Builder builder) {
    this.downloadClickListener = downloadClickListener;
    this.builder = builder;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (NetworkUtil.Companion.hasInternetConnection(downloadClickListener.activity)) {
      downloadClickListener.activity.showAdBeforeDownloading();
    } else {
      builder.show();
    }
  }
}
