/*
 * Builds and controls a modal prompt announcing a new app version, with every view created in code
 * rather than inflated from a layout. The constructor assembles the whole view tree once: a
 * rounded white panel holding a title with the version, the release text, a hairline divider and a
 * two-button row, sized to four fifths of the screen width. The isForce flag, captured by both
 * click handlers, decides what the buttons do: optional updates just close the dialog, forced ones
 * quit the activity or jump to the home screen instead. Callers construct it, optionally register
 * an upgrade listener, then call showDialog.
 */
package com.calranex.cordova.version;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 版本更新的提示框
 */
public class UpgradeDialog {

    /**
     * Created once in the constructor and reused by showDialog and dismissDialog; it is never
     * replaced.
     */
    private Dialog dialog;

    /**
     * Kept as fields so setClickable can toggle both buttons after construction.
     */
    private Button cancelBtn, installBtn;
    /**
     * Run by the install button before its own close or go-home logic; it may stay null, in which
     * case the button only runs that logic.
     */
    private View.OnClickListener lsnUpgrade;

    /**
     * 初始化提示框
     *
     * @param context
     */
    public UpgradeDialog(final Activity context, final boolean isForce, String version, String content) {
        // Looks up the custom_dialog style by name at run time; getIdentifier returns 0 if the app
        // package has no such style.
        int themeId = context.getResources().getIdentifier("custom_dialog", "style", context.getPackageName());
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Integer math divides before multiplying, so a 1080 px wide display gives 1080 / 5 = 216,
        // times 4 = 864 px. This width sizes the content view and is split between the two
        // buttons.
        int width = wm.getDefaultDisplay().getWidth() / 5 * 4;// 设置提示框的宽度

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // 实例化提示框
        dialog = new Dialog(context, themeId);

        // 设置提示框的整体样式
        // 主线性布局
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 主线性的背景
        GradientDrawable layoutBg = new GradientDrawable();
        layoutBg.setColor(Color.WHITE);
        // The radius is in raw pixels, not dp, so the corners look smaller on denser screens.
        layoutBg.setCornerRadius(16);
        layout.setBackgroundDrawable(layoutBg);
        layout.setOrientation(LinearLayout.VERTICAL);

        // 标题样式
        TextView titleView = new TextView(context);
        RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, displayMetrics));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        titleView.setTextColor(Color.parseColor("#191A16"));
        titleView.setLayoutParams(titleViewParams);
        titleView.setText("发现新版本" + version);

        layout.addView(titleView);

        // 内容提示
        TextView contentView = new TextView(context);
        RelativeLayout.LayoutParams contentViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.setBackgroundColor(Color.WHITE);
        // Horizontal padding is 15 dp converted to pixels, while the top padding is 15 plain
        // pixels and the bottom has none.
        contentView.setPadding(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, displayMetrics),
                15,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, displayMetrics),
                0);
        // Each line is 1.2 times its normal height plus 3 dp of extra spacing.
        contentView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, displayMetrics), 1.2f);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        contentView.setTextColor(Color.parseColor("#3F3F3F"));
        contentView.setLayoutParams(contentViewParams);
        contentView.setText(content);

        layout.addView(contentView);

        // 底部提示内容
        View bottomTopLine1 = new View(context);
        // Two stacked 1 px lines, a near-white one above a grey one, draw the divider between the
        // text and the buttons; the same pair is repeated vertically between the buttons.
        bottomTopLine1.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bottomTopLine1.setBackgroundColor(Color.parseColor("#FBFBFB"));
        layout.addView(bottomTopLine1);

        View bottomTopLine2 = new View(context);
        bottomTopLine2.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bottomTopLine2.setBackgroundColor(Color.parseColor("#C2C2C5"));
        layout.addView(bottomTopLine2);

        LinearLayout bottom = new LinearLayout(context);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, displayMetrics));
        bottom.setLayoutParams(bottomParams);

        // 左边取消按钮
        cancelBtn = new Button(context);
        // Each button takes half the width minus 1 px, so both buttons and the two 1 px separators
        // add up exactly: at 864 px, 431 + 1 + 1 + 431 = 864.
        cancelBtn.setLayoutParams(new RelativeLayout.LayoutParams(width / 2 - 1, ViewGroup.LayoutParams.MATCH_PARENT));
        cancelBtn.setBackgroundColor(Color.TRANSPARENT);
        cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        cancelBtn.setTextColor(Color.parseColor("#0880EC"));

        // The label follows isForce: optional updates offer to postpone, while forced ones offer
        // only to quit.
        if (!isForce) cancelBtn.setText("稍后再说");
        else  cancelBtn.setText("退出");

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a forced update, cancelling finishes the host activity rather than closing
                // the dialog.
                if (!isForce)  dismissDialog();
                else context.finish();
            }
        });
        // 取消的监听
        bottom.addView(cancelBtn);

        // 竖直分隔条
        View bottomCenterLine1 = new View(context);
        bottomCenterLine1.setLayoutParams(new RelativeLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        bottomCenterLine1.setBackgroundColor(Color.parseColor("#FBFBFB"));
        bottom.addView(bottomCenterLine1);
        View bottomCenterLine2 = new View(context);
        bottomCenterLine2.setLayoutParams(new RelativeLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        bottomCenterLine2.setBackgroundColor(Color.parseColor("#C2C2C5"));
        bottom.addView(bottomCenterLine2);

        // 右边更新按钮
        installBtn = new Button(context);
        installBtn.setLayoutParams(new RelativeLayout.LayoutParams(width / 2 - 1, ViewGroup.LayoutParams.MATCH_PARENT));
        installBtn.setBackgroundColor(Color.TRANSPARENT);
        installBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        installBtn.setTextColor(Color.parseColor("#017cea"));
        installBtn.setText("立即更新");
        installBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The listener runs first, so it sees the dialog still showing.
              if(lsnUpgrade != null ) lsnUpgrade.onClick(v);
              // This dismisses directly, without the isShowing check that dismissDialog uses.
              if(!isForce)  dialog.dismiss();
              else {
                  // For a forced update the dialog is left open. Instead, a home-category main
                  // intent with FLAG_ACTIVITY_CLEAR_TOP is started, which brings the launcher to
                  // the front while the dialog stays on the activity.
                  Intent home = new Intent(Intent.ACTION_MAIN);
                  home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  home.addCategory(Intent.CATEGORY_HOME);
                  context.startActivity(home);
              }
            }
        });
        bottom.addView(installBtn);

        layout.addView(bottom);

        // The back key and outside touches cannot close the dialog, so only the two buttons or a
        // call in code end it.
        dialog.setCancelable(false);
        // 将定义好的窗体样式放入提示框中
        dialog.setContentView(layout, new LinearLayout.LayoutParams(width,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 显示提示框
     */
    public void showDialog() {
        dialog.show();
    }

    /**
     * 隐藏提示框
     */
    public void dismissDialog() {
        // Guarded by isShowing, so calling it on a dialog that was never shown or is already
        // closed does nothing.
        if (dialog.isShowing())   dialog.dismiss();
    }

     /**
     * 隐藏提示框
     */
    public void dismiss() {
        // Same as dismissDialog, including its guard.
        dismissDialog();
    }

    /**
     * Replaces any earlier listener; passing null turns the callback off.
     */
    public void setOnUpgradeListener(View.OnClickListener lsnUpgrade){
        this.lsnUpgrade = lsnUpgrade;
    }

    /**
     * Enables or disables both buttons together. Because the dialog is not cancelable, passing
     * false leaves the user no way to close it until the buttons are re-enabled or the dialog is
     * dismissed in code.
     */
    public void setClickable(boolean isClick){
        installBtn.setEnabled(isClick);
        cancelBtn.setEnabled(isClick);
    }
}
