/*
 * Cancel listener bound to a BleScanDeviceDialog. On cancel it only calls getClass on that dialog,
 * which throws NullPointerException when the dialog is null.
 */
package com.dratanex.iot.connect.producttest;

import android.content.DialogInterface;

public final class BleScanCancelListener implements DialogInterface.OnCancelListener {
  public final BleScanDeviceDialog dialog;

  public BleScanCancelListener(BleScanDeviceDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onCancel(DialogInterface dialogInterface) {
    dialog.getClass();
  }
}
