/*
 * Drives the two shake screens end to end under Robolectric. Each test starts the app through the
 * App helper, calls a plug-in action over the Cordova bridge, builds the screen that action opened
 * and feeds it accelerometer readings through tilt. It then reads the answer back after returnFrom
 * hands the finished screen's result to the plug-in. An accelerometer registered before every test
 * is kept in a field so tilt can send events that carry it. Private fields and the private
 * calcResult of the dice screen are reached by reflection, so these tests break if those member
 * names change.
 */
package com.calranex.cordova.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calranex.cordova.shake.nhj.Dice;
import com.calranex.cordova.shake.nhj.ShakeNianHuoJieActivity;
import com.calranex.smc.cmmy.yunju.App;
import com.calranex.smc.cmmy.yunju.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShakeTest {
    /**
     * Set before each test and reused by tilt, so every event carries the same Sensor instance
     * that was registered with the sensor manager.
     */
    private Sensor accelerometer;

    @Before
    public void phoneHasAnAccelerometer() {
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Context context = RuntimeEnvironment.getApplication();
        // Registering the sensor on the application's SensorManager makes an accelerometer lookup
        // during the test return this instance.
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        // Gives every data source an empty MediaInfo, because Robolectric's MediaPlayer shadow
        // rejects a source that has no info registered; any sound the screens load is then
        // accepted.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /**
     * Sends one reading with the given x, y of 0 and z of 9.8 (gravity) to every registered
     * listener at once, so the screen has reacted by the time tilt returns.
     */
    private void tilt(Activity screen, float x) {
        SensorManager sensors = (SensorManager) screen.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{x, 0, 9.8f}).build());
    }

    /**
     * The duration in milliseconds of the last vibration the shadow recorded; 0 while nothing has
     * vibrated.
     */
    private static long vibrated(Activity screen) {
        return shadowOf((Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    @Test
    public void aShakeVibratesAnimatesAndAnswersOne() throws Exception {
        App app = App.start();
        String id = app.exec("SdShake", "shake", "[3]");
        ShakeActivity screen = app.opened(ShakeActivity.class);
        // The argument 3 from "[3]" must appear on the screen as the text "3".
        assertNotNull(App.find(screen.getWindow().getDecorView(), TextView.class, "3"));

        tilt(screen, 1);
        tilt(screen, -6);
        // The readings 1 and -6 must not trigger the shake; only the third reading, 14, does.
        assertEquals(0, vibrated(screen));
        tilt(screen, 14);
        assertEquals(500, vibrated(screen));
        assertFalse(screen.isFinishing());
        // Advances the main looper's fake clock by two seconds and runs the tasks due in that
        // span; the screen only finishes once that time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());
        app.returnFrom(screen);
        assertEquals("1", app.answer(id).payload);
    }

    /**
     * getDeclaredField only sees fields declared on the object's own class, not inherited ones.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Waits for the roll to end and checks that the panel shows the dice's faces. */
    private static void rolled(ShakeNianHuoJieActivity screen) throws Exception {
        View panel = (View) field(screen, "resultView");
        // Polls up to 250 rounds of 20 ms, about five seconds of real time, idling the main looper
        // between sleeps, because the roll ends some time after it starts; the assert below fails
        // if the panel never shows.
        for (int i = 0; i < 250 && panel.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            App.idle();
        }
        assertEquals(View.VISIBLE, panel.getVisibility());
        Dice[] dices = (Dice[]) field(screen, "dices");
        LinearLayout faces = (LinearLayout) field(screen, "rImgLayout");
        assertEquals(6, faces.getChildCount());
        for (int i = 0; i < 6; i++) {
            // Each face's drawable id must be nhj_r1 plus the die's value, which needs the face
            // drawables to have consecutive ids; for example, a die showing 3 expects nhj_r1 + 3.
            // Every die's energy must also be back to 0.
            assertEquals(R.drawable.nhj_r1 + dices[i].getValue(), shadowOf(((ImageView) faces.getChildAt(i)).getDrawable()).getCreatedFromResId());
            assertEquals(0, dices[i].getEnergy());
        }
        // The name shown on the panel must equal the currentName field that calcResult sets.
        assertEquals(field(screen, "currentName"), ((TextView) field(screen, "rNameView")).getText().toString());
    }

    @Test
    public void diceRollOnShakeOrButtonAndLeavingAnswersToJie() throws Exception {
        App app = App.start();
        String id = app.exec("SdShakeNianHuoJie", "open", "[]");
        ShakeNianHuoJieActivity screen = app.opened(ShakeNianHuoJieActivity.class);
        View root = screen.getWindow().getDecorView();

        tilt(screen, 0);
        tilt(screen, 12);
        // A reading of 0 followed by 12 triggers a shake, with the same 500 ms vibration as the
        // shake screen.
        assertEquals(500, vibrated(screen));
        rolled(screen);
        // The button for another go hides the panel and starts a new roll, which rolled then waits
        // out.
        App.find(root, Button.class, "再来一次").performClick();
        assertEquals(View.GONE, ((View) field(screen, "resultView")).getVisibility());
        // After the second roll, the first child of the layout holding the name view is clicked;
        // that click must hide the panel too.
        rolled(screen);
        ((ViewGroup) ((View) field(screen, "rNameView")).getParent()).getChildAt(0).performClick();
        assertEquals(View.GONE, ((View) field(screen, "resultView")).getVisibility());

        App.find(root, Button.class, "进入年货街").performClick();
        app.returnFrom(screen);
        // Leaving through the button to the street answers a JSON object whose toJie is true.
        assertTrue(new JSONObject(app.answer(id).payload).getBoolean("toJie"));

        // A second open gets a new callback id and a new screen.
        id = app.exec("SdShakeNianHuoJie", "open", "[]");
        screen = app.opened(ShakeNianHuoJieActivity.class);
        // The text must match exactly, leading spaces included, because find compares with equals.
        App.find(screen.getWindow().getDecorView(), TextView.class, "   <").performClick();
        app.returnFrom(screen);
        assertFalse(new JSONObject(app.answer(id).payload).getBoolean("toJie"));
    }

    /** The rank and score that calcResult gives for six faces (0 to 5, where 3 is the red four). */
    private static String rank(int... faces) throws Exception {
        // A new activity is built for each call and only created, which is enough for calcResult
        // to run and set currentName.
        ShakeNianHuoJieActivity screen = org.robolectric.Robolectric.buildActivity(ShakeNianHuoJieActivity.class).create().get();
        Dice[] dices = new Dice[faces.length];
        for (int i = 0; i < faces.length; i++) {
            // Only the faces set next matter here; every die gets the same constructor argument.
            dices[i] = new Dice(10);
            dices[i].setValue(faces[i]);
        }
        Method calcResult = ShakeNianHuoJieActivity.class.getDeclaredMethod("calcResult", Dice[].class);
        calcResult.setAccessible(true);
        // The (Object) cast passes the array as calcResult's single argument instead of spreading
        // it as invoke's varargs.
        int score = (Integer) calcResult.invoke(screen, (Object) dices);
        return field(screen, "currentName") + " " + score;
    }

    @Test
    public void calcResultRanksTheFaces() throws Exception {
        // Read with the scores below: four or more 3s, six of a kind, five of a kind or the 0 to 5
        // straight each give 32 or 16, three 3s give 12, four of a face other than 3 gives 8, two
        // 3s give 5, one 3 gives 2 and no 3 gives 0.
        assertEquals("状元插金花 32", rank(3, 3, 3, 3, 0, 0));
        assertEquals("满堂红 32", rank(3, 3, 3, 3, 3, 3));
        assertEquals("遍地锦 32", rank(0, 0, 0, 0, 0, 0));
        assertEquals("六博黑 32", rank(5, 5, 5, 5, 5, 5));
        assertEquals("五王 32", rank(3, 3, 3, 3, 3, 1));
        assertEquals("五子登科 32", rank(2, 2, 2, 2, 2, 3));
        assertEquals("状元 32", rank(3, 3, 3, 3, 1, 2));
        assertEquals("对堂 16", rank(0, 1, 2, 3, 4, 5));
        assertEquals("三红 12", rank(3, 3, 3, 1, 1, 2));
        assertEquals("四进 8", rank(1, 1, 1, 1, 3, 3));
        assertEquals("二举 5", rank(3, 3, 1, 2, 4, 4));
        assertEquals("一秀 2", rank(3, 1, 1, 2, 4, 4));
        assertEquals("加油哦 0", rank(0, 1, 1, 2, 4, 4));
    }
}
