/*
 * Holds two non-cancelable dialogs built in code, one saying a resource check is running and one
 * saying resources are being updated, both styled with the host app's "custom_dialog" style. The
 * SdVersion update flow shows the check dialog first, swaps to the download dialog when a download
 * starts, and dismisses both at the end.
 */
package com.calranex.cordova.version;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UpdateDialog {
    private Dialog checkDialog;
    private Dialog downloadDialog;

    public UpdateDialog(Context context) {
        // The style is looked up by name in the host app; the id is 0 if it is not defined.
        int id = context.getResources().getIdentifier("custom_dialog", "style", context.getPackageName());
        checkDialog = new Dialog(context, id);
        LinearLayout checkLayout = new LinearLayout(context);
        checkLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        TextView tvCheckLayout = new TextView(context);
        RelativeLayout.LayoutParams lpCheckLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvCheckLayout.setLayoutParams(lpCheckLayout);
        tvCheckLayout.setText("检测资源更新中 请稍后");
        checkLayout.addView(tvCheckLayout);
        // Not cancelable, so the back key does not close it; it stays until dismissed in code.
        checkDialog.setCancelable(false);
        checkDialog.setContentView(checkLayout, new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        downloadDialog = new Dialog(context, id);
        LinearLayout downloadLayout = new LinearLayout(context);
        downloadLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        TextView tvdownloadLayout = new TextView(context);
        RelativeLayout.LayoutParams lpDownloadLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvdownloadLayout.setLayoutParams(lpDownloadLayout);
        tvdownloadLayout.setText("正在更新资源，请耐心等待...");
        downloadLayout.addView(tvdownloadLayout);
        downloadDialog.setCancelable(false);
        downloadDialog.setContentView(downloadLayout,
                new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));

    }

    public void showCheckDialog() {
        checkDialog.show();
    }

    public void dismissCheckDialog() {
        if (checkDialog.isShowing()) {
            checkDialog.dismiss();
        }
    }

    /**
     * Shows the download dialog before hiding the check one, so there is no moment with neither on
     * screen.
     */
    public void showDownloadDialog() {
        downloadDialog.show();
        dismissCheckDialog();
    }

    public void dismissDownloadDialog() {
        if (downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
    }

    /**
     * Each dismiss checks isShowing first, so this may be called whichever dialog, if any, is
     * open.
     */
    public void dismiss() {
        dismissCheckDialog();
        dismissDownloadDialog();
    }

}
