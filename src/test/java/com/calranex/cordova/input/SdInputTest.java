/*
 * Drives the SdInput dialogs: a keyboard for free text, a comment box, and date and time wheel
 * pickers. Each exec opens a dialog, and shown idles the main looper and returns the newest
 * dialog's views. A button, the Done action, a background tap or the back key then settles the
 * answer read through App.answer.
 */
package com.calranex.cordova.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.calranex.cordova.input.widget.time.TimePickerView;
import com.calranex.smc.cmmy.yunju.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SdInputTest {
    /**
     * Idles first so a dialog opened by the plug-in is showing, and fails if the latest dialog is
     * not showing.
     */
    private static View shown() {
        App.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    @Test
    public void keyboardAnswersTheTextTypedUpToMaxLength() throws Exception {
        App app = App.start();
        // The arguments are the initial text, the input type name and the maximum length.
        String id = app.exec("SdInput", "keyboard", "[\"12\", \"number\", 4]");
        EditText box = App.find(shown(), EditText.class);
        assertEquals("12", box.getText().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER, box.getInputType());

        // Appending 3456 to 12 would give 123456, but the answer keeps only the first 4
        // characters, 1234.
        box.append("3456");
        // The Done action answers the text and dismisses the dialog.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        App.Answer answer = app.answer(id);
        assertTrue(answer.ok);
        assertEquals("1234", answer.payload);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backgroundTapOrBackAnswersCancel() throws Exception {
        App app = App.start();
        String id = app.exec("SdInput", "keyboard", "[\"\", \"text\", 20]");
        View root = shown();
        // The text type allows multi-line input, and a tap on the box's parent answers cancel.
        assertTrue((App.find(root, EditText.class).getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);
        ((View) App.find(root, EditText.class).getParent()).performClick();
        App.Answer answer = app.answer(id);
        assertFalse(answer.ok);
        assertEquals("取消", answer.payload);

        // comment takes only a length and opens empty.
        id = app.exec("SdInput", "comment", "[140]");
        EditText box = App.find(shown(), EditText.class);
        assertEquals("", box.getText().toString());
        // Back is caught before the input method sees it and answers 取消 as an error.
        box.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        answer = app.answer(id);
        assertFalse(answer.ok);
        assertEquals("取消", answer.payload);
    }

    @Test
    public void commentCalledFromTheBridgeThreadAnswersOnItsDoneButton() throws Exception {
        App app = App.start();
        // execOnBridge issues the call from the bridge thread, and the dialog must still appear
        // and answer through 完成.
        String id = app.execOnBridge("SdInput", "comment", "[140]");
        View root = shown();
        App.find(root, EditText.class).setText("好评");
        App.find(root, Button.class, "完成").performClick();
        App.Answer answer = app.answer(id);
        assertTrue(answer.ok);
        assertEquals("好评", answer.payload);
    }

    /**
     * Opens the given picker at t, presses the named button, and returns the payload prefixed with
     * "error " when the answer is not ok, e.g. "error 取消".
     */
    private static String pick(App app, String action, String t, String button) throws Exception {
        String id = app.exec("SdInput", action, "[\"" + t + "\"]");
        App.find(shown(), Button.class, button).performClick();
        App.Answer answer = app.answer(id);
        return (answer.ok ? "" : "error ") + answer.payload;
    }

    @Test
    public void pickersOpenAtTheGivenTimeAndAnswerTheWheels() throws Exception {
        App app = App.start();
        // Seconds come back as 00. The cases cover leap day 2024-02-29, the day after it, and hour
        // 12 at noon, which stays 12.
        assertEquals("2024-02-29 21:05:00", pick(app, "datetime", "2024-02-29 21:05:30", "确定"));
        assertEquals("2023-12-31", pick(app, "date", "2023-12-31", "确定"));
        assertEquals("07:45:00", pick(app, "time", "07:45:10", "确定"));
        assertEquals("2024-03-01 12:05:00", pick(app, "datetime", "2024-03-01 12:05:30", "确定"));
        assertEquals("12:45:00", pick(app, "time", "12:45:10", "确定"));
        assertEquals("error 取消", pick(app, "date", "2023-12-31", "取消"));
    }

    @Test
    public void pickerOpensAtNowWhenTheTimeIsMalformed() throws Exception {
        App app = App.start();
        // A day-first date fails the format check, so the wheels open at the current date.
        app.exec("SdInput", "date", "[\"31/12/2023\"]");
        TimePickerView wheels = App.find(shown(), TimePickerView.class);
        Calendar now = Calendar.getInstance();
        // The year wheel counts from 1900, so 2024 is item 124; months are 0-based, as in
        // Calendar.
        assertEquals(now.get(Calendar.YEAR) - 1900, wheels.wv_year.getCurrentItem());
        assertEquals(now.get(Calendar.MONTH), wheels.wv_month.getCurrentItem());
        // The date picker hides the hour wheel.
        assertEquals(View.GONE, wheels.wv_hours.getVisibility());
    }
}
