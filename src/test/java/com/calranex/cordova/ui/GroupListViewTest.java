/*
 * Exercises the grouped picker that SdUI's show action opens. The items arrive as JSON objects
 * with id, key and value inside one inner array, and are grouped by the initial of each key,
 * Chinese keys included. Every group starts expanded, and the letter bar scrolls the list to a
 * group. Typing in the search field keeps only groups with matching keys. A picked item is
 * answered back as its whole JSON object, while leaving with back answers nothing. The groups
 * helper flattens the list's adapter into strings, so each assertion compares the shown grouping
 * in one step.
 */
package com.calranex.cordova.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.calranex.smc.cmmy.yunju.App;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupListViewTest {
    /**
     * Four items: two keys in Chinese characters, one lowercase key and one capitalized key,
     * spread over three initials.
     */
    private static final String ITEMS = "[[{\"id\":\"1\",\"key\":\"张三\",\"value\":\"13800000001\"},"
            + "{\"id\":\"2\",\"key\":\"李四\",\"value\":\"13800000002\"},"
            + "{\"id\":\"3\",\"key\":\"apple\",\"value\":\"fruit\"},"
            + "{\"id\":\"4\",\"key\":\"Zoe\",\"value\":\"friend\"}]]";

    /** The groups as "letter: key key ...". */
    private static List<String> groups(ExpandableListView list) throws Exception {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            StringBuilder group = new StringBuilder(adapter.getGroup(g) + ":");
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                group.append(' ').append(((JSONObject) adapter.getChild(g, c)).getString("key"));
            }
            groups.add(group.toString());
        }
        return groups;
    }

    @Test
    public void picksAnItemGroupedByPinyinInitial() throws Exception {
        // Twenty items under Y make the list longer than the screen.
        StringBuilder items = new StringBuilder(ITEMS.substring(0, ITEMS.length() - 2));
        StringBuilder yGroup = new StringBuilder("Y:");
        // items lacks the final "]]", so these twenty objects join the same inner array, which is
        // closed again when it is sent.
        for (int i = 20; i >= 1; i--) {
            items.append(String.format(",{\"id\":\"y%d\",\"key\":\"Yak%02d\",\"value\":\"\"}", i, i));
            // The items are added from Yak20 down to Yak01, but yGroup lists Yak01 up to Yak20, so
            // the group's children must be sorted by key; the %02d padding makes Yak02 sort before
            // Yak10.
            yGroup.append(String.format(" Yak%02d", 21 - i));
        }
        App app = App.start();
        String id = app.exec("SdUI", "show", items + "]]");
        GroupListViewActivity screen = app.opened(GroupListViewActivity.class);
        View root = screen.getWindow().getDecorView();
        ExpandableListView list = App.find(root, ExpandableListView.class);

        assertEquals(List.of("a: apple", "L: 李四", yGroup.toString(), "Z: Zoe 张三"), groups(list));
        for (int g = 0; g < 4; g++) {
            assertTrue(list.isGroupExpanded(g));
        }

        // Touching Y on the letter bar brings its group to the top.
        AssortView bar = App.find(root, AssortView.class);
        // Taking the bar as 26 equal bands from A to Z, Y is the 25th band, and 24.5/26 of the
        // height is its middle.
        float y = bar.getHeight() * (24.5f / 26);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
        App.idle();
        // In flat positions a is 0, apple 1, L 2, its item 3 and Y 4, so Y's header must now be
        // the first visible row.
        assertEquals(4, list.getFirstVisiblePosition());

        // Flat positions: a, apple, L, 李四, Y and its twenty, Z, Zoe, 张三.
        list.performItemClick(null, 27, 0);
        // Y's twenty items take positions 5 to 24, Z is 25 and Zoe 26, so the click at 27 picks
        // the last item, whose answer must be the full first object of ITEMS.
        app.returnFrom(screen);
        JSONObject picked = new JSONObject(app.answer(id).payload);
        assertEquals("1", picked.getString("id"));
        assertEquals("张三", picked.getString("key"));
        assertEquals("13800000001", picked.getString("value"));
    }

    @Test
    public void searchKeepsMatchingKeysAndBackAnswersNothing() throws Exception {
        App app = App.start();
        String id = app.exec("SdUI", "show", ITEMS);
        GroupListViewActivity screen = app.opened(GroupListViewActivity.class);
        View root = screen.getWindow().getDecorView();
        ExpandableListView list = App.find(root, ExpandableListView.class);
        EditText search = App.find(root, EditText.class);

        // Only Zoe's key contains "o"; values and other groups are not matched.
        search.setText("o");
        assertEquals(List.of("Z: Zoe"), groups(list));
        search.setText("李");
        assertEquals(List.of("L: 李四"), groups(list));
        search.setText("");
        // Clearing the search brings back all three groups of ITEMS.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());

        screen.onBackPressed();
        app.returnFrom(screen);
        // answerNow does not wait; null means no result reached the bridge for this call.
        assertNull(app.answerNow(id));
    }

    @Test
    public void anItemWithAnEmptyKeyIsListedToo() throws Exception {
        App app = App.start();
        app.exec("SdUI", "show", "[[{\"id\":\"9\",\"key\":\"\",\"value\":\"无名\"},{\"id\":\"3\",\"key\":\"apple\",\"value\":\"fruit\"}]]");
        GroupListViewActivity screen = app.opened(GroupListViewActivity.class);
        View root = screen.getWindow().getDecorView();
        // An empty key gets a group with an empty label; its child key prints as an empty string
        // after the space.
        assertEquals(List.of(": ", "a: apple"), groups(App.find(root, ExpandableListView.class)));
        App.find(root, EditText.class).setText("a");
        App.find(root, EditText.class).setText("");
        // Filtering away the empty-key group and then clearing the search must bring it back.
        assertEquals(List.of(": ", "a: apple"), groups(App.find(root, ExpandableListView.class)));
    }
}
