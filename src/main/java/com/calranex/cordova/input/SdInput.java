/*
 * Collects text, dates and times from the user in native Android dialogs and sends the result back
 * to JavaScript as a Cordova plugin. execute first re-posts itself to the main thread. It then
 * sends each action either to a text dialog built by createCommentDialog or to one of three wheel
 * pickers. Each call on the main thread stores its CallbackContext in a shared field. The
 * background taps, the buttons and SdEditText's back-key handler reply through that field, so a
 * newer call redirects their replies. The text dialogs' editor listeners instead reply through the
 * callback they captured. The editText and wheelMain fields are also replaced by each new dialog
 * and read later by its listeners.
 */
package com.calranex.cordova.input;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calranex.cordova.input.widget.time.JudgeDate;
import com.calranex.cordova.input.widget.time.ScreenInfo;
import com.calranex.cordova.input.widget.time.TimePickerView;
import com.calranex.cordova.input.widget.time.WheelMain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class SdInput extends CordovaPlugin {

    // function
	public static final String ACTION_KEYBOARD = "keyboard";
	public static final String ACTION_COMMENT = "comment";
	public static final String ACTION_DATETIME = "datetime";
	public static final String ACTION_DATE = "date";
	public static final String ACTION_TIME = "time";


    //Tags
    public static final String TAG = "SdInput";
    /**
     * Callback of the most recent execute call that reached the main thread. Button, background
     * and back-key handlers read it when they fire, not when they are built, so only one pending
     * reply is tracked at a time.
     */
    CallbackContext callbackContext;
    /**
     * Text field of the dialog most recently built by createCommentDialog or createDialog. The
     * keyboard and comment actions configure it right after building, and the done handlers read
     * its text later.
     */
    SdEditText editText;
    /**
     * Wheel of the most recently shown picker dialog. Every picker's OK button reads
     * wheelMain.getTime() from whatever this field holds at the moment of the tap.
     */
    WheelMain wheelMain;
    
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        // Only the base setup runs here; every dialog is built fresh for each call to execute.
        super.initialize(cordova, webView);
    }

    /**
     * Executes the request.
     *
     * @param action        The action to execute.
     * @param args          JSONArry of arguments for the plugin.
     * @param callbackContext    The callback id used when calling back into JavaScript.
     * @return              Always true.
     */
    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Cordova calls execute on the JS bridge thread; the dialogs are built on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-enters execute on the UI thread with the same arguments. On that second pass the
            // main-looper check fails, so control goes on to the dispatch below.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        execute(action, args, callbackContext);
                    } catch (JSONException e) {
                        // On the re-posted pass, a missing or mistyped argument can no longer be
                        // thrown back to Cordova, so it is reported as a JSON_EXCEPTION result
                        // instead.
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
                    }
                }
            });
            // Returning true at once tells Cordova the action was accepted; the real reply is sent
            // later from the UI thread when the user finishes or cancels.
            return true;
        }

        Log.d(TAG, "action=" + action);

        // Stored before any dialog is built, so the handlers created below reply to this call.
        this.callbackContext = callbackContext;

        if (ACTION_KEYBOARD.equals(action)) {

        // The keyboard action expects args of [initial text, input type name, max length]. A
        // missing index makes getString or getInt throw JSONException out of execute.
        String text= args.getString(0);
        String inputTypeStr = args.getString(1);
        int inputType;
        int dialogSubViewStyle = 0;//0: height wrap content, 1: fixed height
        // Only "number" and "password" get the fixed-height style. Any other value, including an
        // unknown one, becomes multi-line text whose height wraps its content.
        if ("number".equals(inputTypeStr)) {
            inputType = InputType.TYPE_CLASS_NUMBER;
            dialogSubViewStyle = 1;
        } else if ("password".equals(inputTypeStr)) {
            // A text variation such as password only takes effect together with its class, hence
            // both flags.
            inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;
            dialogSubViewStyle = 1;
        } else {
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        // Passed to LengthFilter below as the field's character limit; for example, 20 stops
        // typing after 20 characters.
        int len= args.getInt(2);

        // createCommentDialog replaces the editText field, so every editText call below must come
        // after it.
        final Dialog dialog = createCommentDialog(cordova.getActivity(), dialogSubViewStyle);
        // cb keeps this call's callback for the Done listener, even if a later execute replaces
        // the shared field.
        final CallbackContext cb= callbackContext;
        editText.setText(text);
        editText.bindDialog(dialog);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(len)});
        editText.setInputType(inputType);
        // IME_ACTION_DONE asks the soft keyboard for a Done key that fires the listener set just
        // below.
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // The field must hold focus before the delayed showSoftInput below, which targets this
        // view.
        editText.requestFocus();
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Either the Done action or an Enter key event ends input: the keyboard is hidden,
                // the dialog closed and the text sent as a success.
                if (actionId == EditorInfo.IME_ACTION_DONE || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    dialog.dismiss();
                    cb.success(editText.getText().toString());
                    handled = true;
                }
                // Returning false for any other action lets the field handle it normally.
                return handled;
            }
        });
        dialog.show();

        // The keyboard is requested 200 ms after show() so the dialog window can be attached and
        // focused first. A request made in the same pass as show() can be ignored. The task runs
        // on the Timer's own thread, which ends after it.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
                timer.cancel();
            }
        }, 200);

        } else if (ACTION_COMMENT.equals(action)) {
        // The comment action expects only [max length]. Unlike keyboard, it never seeds the field
        // with text and always uses the wrap-content, multi-line style.
        int len= args.getInt(0);

        final Dialog dialog = createCommentDialog(cordova.getActivity(), 0);
        final CallbackContext cb= callbackContext;
        editText.bindDialog(dialog);
        // Allows the text to wrap across lines; the multi-line input type follows.
        editText.setSingleLine(false);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(len)});
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    dialog.dismiss();
                    cb.success(editText.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
        dialog.show();

        // Uses the same 200 ms delayed keyboard request as the keyboard action, for the same
        // reason.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
                timer.cancel();
            }
        }, 200);

        } else if (ACTION_DATETIME.equals(action)) {

        // Each picker action takes a single string arg, the starting value. The picker falls back
        // to the current time when that value does not match its format.
        String t= args.getString(0);
        pickerDateTime(cordova.getActivity(), t);
        } else if (ACTION_DATE.equals(action)) {

        String t= args.getString(0);
        pickerDate(cordova.getActivity(), t);
        } else if (ACTION_TIME.equals(action)) {

        String t= args.getString(0);
        pickerTime(cordova.getActivity(), t);
        }
        // An action name matching no branch still returns true, and no reply is sent for it.
        return true;

    }

    /**
     * Shows a full-width date-and-time picker seeded from t in "yyyy-MM-dd HH:mm:ss". OK returns
     * wheelMain.getTime(). Cancel or a background tap returns error.
     */
    public void pickerDateTime(Context context, String t) {

        // Looks up the style by name at run time in the app's resources. getIdentifier returns 0
        // when no such style exists, and Dialog then uses its default dialog theme.
        int bsId=context.getResources().getIdentifier("custom_dialog_transparent", "style", context.getPackageName());
        final Dialog editDialog = new Dialog(context,bsId);
        RelativeLayout mainView=new RelativeLayout(context);
        // The root fills the window, so any tap outside the buttons and picker lands on it and
        // cancels.
        mainView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // tapping the background cancels
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputMethodManager imm = (InputMethodManager) arg0.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
                editDialog.dismiss();
                // The error message is the same text as the cancel button's label, so both ways of
                // cancelling report identically.
                callbackContext.error("取消");
            }
        });

        int stroke = 1; //边框粗细
        int strokeColor = Color.parseColor("#CECECE"); //边框颜色
        int fillColor = Color.GRAY; //内部填充颜色

        GradientDrawable gd1= new GradientDrawable();
        gd1.setColor(fillColor);
        gd1.setStroke(stroke,strokeColor);        

        // Converts 55 dp to pixels; at density 2.0 that is 55 × 2.0 + 0.5 = 110.5, truncated to
        // 110 px.
        int height= dip2px(cordova.getActivity(),55);
        Button okBtn= new Button(context);
        // A fixed id, so the picker can be placed above this button with RelativeLayout.ABOVE.
        okBtn.setId(111111111);
        // Each button is half the screen width. OK has ALIGN_PARENT_RIGHT; cancel has only
        // ALIGN_PARENT_BOTTOM and so sits at the left. A 1081 px width gives 540 px each.
        RelativeLayout.LayoutParams layoutParams= new RelativeLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels/2,height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        okBtn.setLayoutParams(layoutParams);
        okBtn.setText("确定");
        okBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputMethodManager imm = (InputMethodManager) arg0.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
                editDialog.dismiss();
                // Reads the wheelMain field, so this returns the value from the picker built in
                // this call unless another picker has been opened since.
                callbackContext.success(wheelMain.getTime());
            }
        });
        okBtn.setTextColor(Color.parseColor("#8ED2CE"));
        okBtn.setBackground(gd1);
        mainView.addView(okBtn);

        Button cancelBtn= new Button(context);
        cancelBtn.setId(22222222);
        RelativeLayout.LayoutParams layoutParams2= new RelativeLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels/2,height);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cancelBtn.setLayoutParams(layoutParams2);
        cancelBtn.setText("取消");
        cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                editDialog.dismiss();
                callbackContext.error("取消");
            }
        });
        cancelBtn.setTextColor(Color.parseColor("#8ED2CE"));
        cancelBtn.setBackground(gd1);
        mainView.addView(cancelBtn);

        RelativeLayout.LayoutParams layoutParams1= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pins the picker directly above the OK button. Both buttons share one height, so the
        // picker also clears cancel.
        layoutParams1.addRule(RelativeLayout.ABOVE,111111111);
        TimePickerView timepickerview= new TimePickerView(context);
        timepickerview.setLayoutParams(layoutParams1);
        ScreenInfo screenInfo = new ScreenInfo(cordova.getActivity());
        // The second argument differs per picker: 1 here, 2 in pickerDate and 3 in pickerTime. The
        // screen height is set straight after, before initDateTimePicker runs.
        wheelMain = new WheelMain(timepickerview,1);
        wheelMain.screenheight = screenInfo.getHeight();
        // Starts at the current date and time and is overwritten only when t parses.
        Calendar calendar = Calendar.getInstance();
        // If parsing still fails after JudgeDate.isDate accepts t, the stack trace is printed and
        // the calendar keeps the current time.
        if (JudgeDate.isDate(t, "yyyy-MM-dd HH:mm:ss")) {

            try
            {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(t);
            calendar.setTime(date);
            }
            catch(ParseException e)
            {
            e.printStackTrace();
            }

        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March gives 2; the value is passed to
        // initDateTimePicker unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        wheelMain.initDateTimePicker(year,month,day,hour,min);
        mainView.addView(timepickerview);

        // The dialog is not cancelable, so the back key does not close it without a reply. It
        // closes only through the two buttons or a background tap.
        editDialog.setCancelable(false);
        editDialog.setContentView(mainView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        DisplayMetrics dm = new DisplayMetrics();
        cordova.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Widens the dialog window to the full display width; the change is made before show().
        editDialog.getWindow().getAttributes().width = dm.widthPixels;
        editDialog.show();

    }

    /**
     * Shows the date-only picker, seeded from t in "yyyy-MM-dd". It is laid out like
     * pickerDateTime, and OK, cancel and a background tap reply the same way.
     */
    public void pickerDate(Context context, String t) {

        int bsId=context.getResources().getIdentifier("custom_dialog_transparent", "style", context.getPackageName());
        final Dialog editDialog = new Dialog(context,bsId);
        RelativeLayout mainView=new RelativeLayout(context);
        mainView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // tapping the background cancels
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputMethodManager imm = (InputMethodManager) arg0.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
                editDialog.dismiss();
                callbackContext.error("取消");
            }
        });

        int stroke = 1; //边框粗细
        int strokeColor = Color.parseColor("#CECECE"); //边框颜色
        int fillColor = Color.GRAY; //内部填充颜色

        GradientDrawable gd1= new GradientDrawable();
        gd1.setColor(fillColor);
        gd1.setStroke(stroke,strokeColor);        

        int height= dip2px(cordova.getActivity(),55);
        Button okBtn= new Button(context);
        okBtn.setId(111111111);
        RelativeLayout.LayoutParams layoutParams= new RelativeLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels/2,height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        okBtn.setLayoutParams(layoutParams);
        okBtn.setText("确定");
        okBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputMethodManager imm = (InputMethodManager) arg0.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
                editDialog.dismiss();
                callbackContext.success(wheelMain.getTime());
            }
        });
        okBtn.setTextColor(Color.parseColor("#8ED2CE"));
        okBtn.setBackground(gd1);
        mainView.addView(okBtn);

        Button cancelBtn= new Button(context);
        cancelBtn.setId(22222222);
        RelativeLayout.LayoutParams layoutParams2= new RelativeLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels/2,height);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cancelBtn.setLayoutParams(layoutParams2);
        cancelBtn.setText("取消");
        cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                editDialog.dismiss();
                callbackContext.error("取消");
            }
        });
        cancelBtn.setTextColor(Color.parseColor("#8ED2CE"));
        cancelBtn.setBackground(gd1);
        mainView.addView(cancelBtn);

        RelativeLayout.LayoutParams layoutParams1= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.ABOVE,111111111);
        TimePickerView timepickerview= new TimePickerView(context);
        timepickerview.setLayoutParams(layoutParams1);
        ScreenInfo screenInfo = new ScreenInfo(cordova.getActivity());
        wheelMain = new WheelMain(timepickerview,2);
        wheelMain.screenheight = screenInfo.getHeight();
        Calendar calendar = Calendar.getInstance();
        // With a date-only pattern the parsed time is midnight. A t that parses therefore sends
        // hour 0 and minute 0 below, whatever the current time is.
        if (JudgeDate.isDate(t, "yyyy-MM-dd")) {

            try
            {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sdf.parse(t);
            calendar.setTime(date);
            }
            catch(ParseException e)
            {
            e.printStackTrace();
            }

        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        wheelMain.initDateTimePicker(year,month,day,hour,min);
        mainView.addView(timepickerview);

        editDialog.setCancelable(false);
        editDialog.setContentView(mainView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        DisplayMetrics dm = new DisplayMetrics();
        cordova.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        editDialog.getWindow().getAttributes().width = dm.widthPixels;
        editDialog.show();

    }

    /**
     * Same layout as pickerDateTime, seeded from t in "HH:mm:ss".
     */
    public void pickerTime(Context context, String t) {

        // Takes the same steps as pickerDateTime, but the wheel gets 3 as its second argument and
        // t is parsed with a time-only pattern.
        int bsId=context.getResources().getIdentifier("custom_dialog_transparent", "style", context.getPackageName());
        final Dialog editDialog = new Dialog(context,bsId);
        RelativeLayout mainView=new RelativeLayout(context);
        mainView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // tapping the background cancels
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputMethodManager imm = (InputMethodManager) arg0.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
                editDialog.dismiss();
                callbackContext.error("取消");
            }
        });

        int stroke = 1; //边框粗细
        int strokeColor = Color.parseColor("#CECECE"); //边框颜色
        int fillColor = Color.GRAY; //内部填充颜色

        GradientDrawable gd1= new GradientDrawable();
        gd1.setColor(fillColor);
        gd1.setStroke(stroke,strokeColor);        

        int height= dip2px(cordova.getActivity(),55);
        Button okBtn= new Button(context);
        okBtn.setId(111111111);
        RelativeLayout.LayoutParams layoutParams= new RelativeLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels/2,height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        okBtn.setLayoutParams(layoutParams);
        okBtn.setText("确定");
        okBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputMethodManager imm = (InputMethodManager) arg0.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
                editDialog.dismiss();
                callbackContext.success(wheelMain.getTime());
            }
        });
        okBtn.setTextColor(Color.parseColor("#8ED2CE"));
        okBtn.setBackground(gd1);
        mainView.addView(okBtn);

        Button cancelBtn= new Button(context);
        cancelBtn.setId(22222222);
        RelativeLayout.LayoutParams layoutParams2= new RelativeLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels/2,height);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cancelBtn.setLayoutParams(layoutParams2);
        cancelBtn.setText("取消");
        cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                editDialog.dismiss();
                callbackContext.error("取消");
            }
        });
        cancelBtn.setTextColor(Color.parseColor("#8ED2CE"));
        cancelBtn.setBackground(gd1);
        mainView.addView(cancelBtn);

        RelativeLayout.LayoutParams layoutParams1= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.ABOVE,111111111);
        TimePickerView timepickerview= new TimePickerView(context);
        timepickerview.setLayoutParams(layoutParams1);
        ScreenInfo screenInfo = new ScreenInfo(cordova.getActivity());
        wheelMain = new WheelMain(timepickerview,3);
        wheelMain.screenheight = screenInfo.getHeight();
        Calendar calendar = Calendar.getInstance();
        // A time-only pattern leaves the date fields at the start of the epoch. When t parses, the
        // year, month and day passed below are those of the epoch start, not today's.
        if (JudgeDate.isDate(t, "HH:mm:ss")) {

            try
            {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            Date date = sdf.parse(t);
            calendar.setTime(date);
            }
            catch(ParseException e)
            {
            e.printStackTrace();
            }

        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        // Only hours and minutes reach the picker; the seconds in t are parsed but never used.
        wheelMain.initDateTimePicker(year,month,day,hour,min);
        mainView.addView(timepickerview);

        editDialog.setCancelable(false);
        editDialog.setContentView(mainView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        DisplayMetrics dm = new DisplayMetrics();
        cordova.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        editDialog.getWindow().getAttributes().width = dm.widthPixels;
        editDialog.show();

    }

    /**
     * Builds a plain dialog that wraps a new 300 px wide SdEditText and stores the field in
     * editText. No listeners or callback wiring are attached, and the dialog is returned unshown.
     */
    public Dialog createDialog(final Context context) {

        LinearLayout mainView=new LinearLayout(context);
        mainView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        editText= new SdEditText(context);
        RelativeLayout.LayoutParams layoutParams1= new RelativeLayout.LayoutParams(300, RelativeLayout.LayoutParams.WRAP_CONTENT);
        editText.setLayoutParams(layoutParams1);
        mainView.addView(editText);

        int bsId=context.getResources().getIdentifier("custom_dialog", "style", context.getPackageName());
        final Dialog editDialog = new Dialog(context,bsId);
        editDialog.setCancelable(false);
        editDialog.setContentView(mainView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return editDialog;
    }

    /**
     * Builds, but does not show, a full-width transparent dialog with a text field and a done
     * button along the bottom, and stores the field in editText. The caller configures the field,
     * binds it to the dialog and calls show.
     */
    public Dialog createCommentDialog(final Context context, int dialogSubViewStyle) {

        int bsId=context.getResources().getIdentifier("custom_dialog_transparent", "style", context.getPackageName());
        final Dialog editDialog = new Dialog(context,bsId);
        RelativeLayout mainView=new RelativeLayout(context);
        mainView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // tapping the background cancels
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputMethodManager imm = (InputMethodManager) arg0.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
                editDialog.dismiss();
                callbackContext.error("取消");
            }
        });

        int stroke = 1; //边框粗细
        int strokeColor = Color.parseColor("#CECECE"); //边框颜色
        int fillColor = Color.WHITE; //内部填充颜色

        GradientDrawable gd1= new GradientDrawable();
        gd1.setColor(fillColor);
        gd1.setStroke(stroke,strokeColor);
        

        // Converts 45 dp to pixels. That is always the button's and the field's minimum height,
        // and both views' fixed height when dialogSubViewStyle is 1. With 0 they wrap their
        // content, so multi-line text can grow them upward.
        int height= dip2px(cordova.getActivity(),45);
        int subViewHeight= ViewGroup.LayoutParams.WRAP_CONTENT;
        if (dialogSubViewStyle==1) {
            subViewHeight=height;
        }
        Button okBtn= new Button(context);
        // The same numeric id as the picker OK buttons; here the field uses it as its LEFT_OF
        // anchor.
        okBtn.setId(111111111);
        RelativeLayout.LayoutParams layoutParams= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,subViewHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        okBtn.setLayoutParams(layoutParams);
        okBtn.setMinHeight(height);
        okBtn.setText("完成");
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputMethodManager imm = (InputMethodManager) arg0.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
                editDialog.dismiss();
                // Reads the shared editText field, which holds the field built below in this same
                // call until another text dialog is created.
                callbackContext.success(editText.getText().toString());
            }
        });
        okBtn.setTextColor(Color.parseColor("#8ED2CE"));
        okBtn.setBackground(gd1);
        mainView.addView(okBtn);

        editText= new SdEditText(context);
        RelativeLayout.LayoutParams layoutParams1= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,subViewHeight);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // A MATCH_PARENT width combined with LEFT_OF fills the space left of the button. A 1080 px
        // screen and a 200 px button leave 880 px.
        layoutParams1.addRule(RelativeLayout.LEFT_OF,111111111);
        editText.setLayoutParams(layoutParams1);
        editText.setMinHeight(height);
        // Shares the button's white, grey-bordered drawable instance.
        editText.setBackground(gd1);
        mainView.addView(editText);

        // The back key does not close this dialog; SdEditText catches back before the IME and
        // sends the error itself.
        editDialog.setCancelable(false);
        editDialog.setContentView(mainView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        DisplayMetrics dm = new DisplayMetrics();
        cordova.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        editDialog.getWindow().getAttributes().width = dm.widthPixels;

        return editDialog;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 45 dp at density
     * 2.75 is 123.75 + 0.5 = 124.25, which becomes 124.
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }  
  
    /**
     * The inverse of dip2px, with the same rounding; 110 px at density 2.0 is 55 + 0.5 = 55.5,
     * which becomes 55 dp.
     */
    public static int px2dip(Context context, float pxValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (pxValue / scale + 0.5f);  
    }  
    
    /**
     * An inner, non-static class, so its back-key handler can reach the plugin's shared
     * callbackContext.
     */
    public class SdEditText extends EditText {

        /**
         * Null until bindDialog is called; the back handler dismisses whatever dialog is bound
         * here.
         */
        private Dialog dialog;

        /**
         * execute calls this for each keyboard and comment dialog before showing it, so a back
         * press closes that dialog.
         */
        public void bindDialog(Dialog dialog) {
            this.dialog = dialog;  
        }

        public SdEditText(Context context) {
            super(context);  
        }  
        public SdEditText(Context context , AttributeSet attrs) {  
            super(context, attrs);
        }  
        public SdEditText(Context context, AttributeSet attrs, int defStyle) {  
            super(context, attrs, defStyle);  
        }  
        /**
         * dispatchKeyEventPreIme sees a key before the soft keyboard can consume it. Back
         * therefore closes the bound dialog and reports the cancel text through the shared
         * callback even while the keyboard is up. The event is then passed on unchanged.
         */
        @Override  
        public boolean dispatchKeyEventPreIme(KeyEvent event) {  
            // 捕捉返回键的处理  
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {  
                this.dialog.dismiss();
                callbackContext.error("取消");
            }  
            return super.dispatchKeyEventPreIme(event);  
        }  
    }  

}
