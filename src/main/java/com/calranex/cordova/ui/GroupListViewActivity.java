/*
 * Shows a full-screen picker built entirely in code: a title bar with a back button, a search box,
 * an expandable list of JSON entries grouped by the first letter of their "key", and a side index
 * strip. The JSON array arrives as the "data" string extra. GroupAdapter parses it into a HashList
 * keyed by group initial and sorts both the groups and the entries. Typing in the search box
 * rebuilds that HashList from the original string, and touching the index strip scrolls to the
 * matching group. Tapping an entry returns its id, key and value as result extras and closes the
 * activity.
 */
package com.calranex.cordova.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupListViewActivity extends Activity {
    /**
     * Created in onCreate before the list is shown. GroupAdapter.filterData also expands groups
     * through listView, so both fields must be set before any search text arrives.
     */
    private GroupAdapter adapter;
    private ExpandableListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // JSON array text whose elements are objects with "id", "key" and "value". Any of these
        // that is missing is read as "" through getJsonString.
        String s_json = intent.getStringExtra("data");

        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // 49dp converted to pixels for the current screen density, so at density 3.0 the bar is
        // 147px tall.
        int titleBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 49, metrics);
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout titleBar = new RelativeLayout(this);
        titleBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, titleBarHeight));
        titleBar.setBackgroundColor(Color.parseColor("#25BBB9"));

        int backWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, metrics);

        TextView backView = new TextView(this);
        backView.setLayoutParams(new RelativeLayout.LayoutParams(backWidth, RelativeLayout.LayoutParams.MATCH_PARENT));
        backView.setPadding(15, 0, 0, 0);
        backView.setGravity(Gravity.CENTER_VERTICAL);
        backView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        backView.setTextColor(Color.WHITE);
        backView.setText(" < 返回");
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();//返回
            }
        });
        titleBar.addView(backView);

        TextView titleView = new TextView(this);
        // The title leaves a back-button-wide gap on each side so it stays centred. With a
        // 1080px-wide screen at density 2.0, the width is 1080 - 2 * 160 = 760px.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(metrics.widthPixels - backWidth * 2, RelativeLayout.LayoutParams.MATCH_PARENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setLayoutParams(titleParams);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(20, 0, 20, 0);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine(true);
        titleView.setText("");//未设置标题
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setTextColor(Color.WHITE);
        titleBar.addView(titleView);

        rootLayout.addView(titleBar);

        RelativeLayout content = new RelativeLayout(this);
        content.setBackgroundColor(Color.WHITE);
        content.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));


        // The list and the index strip use this height plus 5dp as their top margin, so they start
        // below the search box.
        int searchHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, metrics);
        EditText searchEdit = new EditText(this);
        RelativeLayout.LayoutParams searchParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, searchHeight);
        searchParams.setMargins(5, 3, 5, 3);
        searchEdit.setLayoutParams(searchParams);
        searchEdit.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics),0,0,0);
        int strokeWidth = 1;
        int cornerRadius = 10;
        String border = "#C9C9CE";

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.WHITE);
        gradientDrawable.setCornerRadius(cornerRadius);
        gradientDrawable.setStroke(strokeWidth, Color.parseColor(border));
        searchEdit.setBackground(gradientDrawable);
        // The icon is looked up by name in the app's own package at run time, so the host app must
        // ship a drawable named ic_search.
        int drawableSearch = this.getResources().getIdentifier("ic_search","drawable",this.getPackageName());
        Drawable searchIcon = this.getResources().getDrawable(drawableSearch);

        searchEdit.setCompoundDrawablesWithIntrinsicBounds(searchIcon,null,null,null);
        searchEdit.setCompoundDrawablePadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,5,metrics));
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                System.out.println("afterTextChanged" + s);
                filterData(s.toString());
            }
        });
        content.addView(searchEdit);


        listView = new ExpandableListView(this);
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Top margin is the search height plus 5dp, so at density 2.0 it is 70 + 10 = 80px.
        listParams.setMargins(0, searchHeight + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics), 0, 0);
        listView.setLayoutParams(listParams);
        listView.setBackgroundColor(Color.WHITE);
        listView.setGroupIndicator(null);

        // The adapter parses and groups the data here, so the group count read next already
        // reflects every entry.
        adapter = new GroupAdapter(this, s_json);
        listView.setAdapter(adapter);
        int groupCount = adapter.getGroupCount();
        // Groups start expanded, so every entry is visible without tapping a header.
        for (int i = 0; i < groupCount; i++) {
            listView.expandGroup(i);
        }

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                System.out.println(groupPosition + " " + childPosition);

                //result------------------------------------------------------
                JSONObject clickObj = adapter.getChild(groupPosition, childPosition);
                // Only the last setResult before finish reaches the caller, so the RESULT_OK
                // carrying the three extras is what is delivered. Fields missing from the entry
                // are sent as empty strings.
                setResult(RESULT_CANCELED);
                Intent data = new Intent();
                data.putExtra("id", getJsonString(clickObj, "id"));
                data.putExtra("key", getJsonString(clickObj, "key"));
                data.putExtra("value", getJsonString(clickObj, "value"));
                setResult(RESULT_OK, data);

                finish();//返回上一层
                //------------------------------------------------------------
                return true;
            }
        });

        content.addView(listView);

        //assort
        AssortView assortView = new AssortView(this);

        // The index strip is 25dp wide, pinned to the right edge over the list, and uses the same
        // top offset as the list.
        RelativeLayout.LayoutParams assortViewParams = new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, metrics), RelativeLayout.LayoutParams.MATCH_PARENT);
        assortViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        assortViewParams.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics) + searchHeight, 0, 0);


        assortView.setLayoutParams(assortViewParams);
        assortView.setBackgroundColor(Color.WHITE);
        assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
            @Override
            public void onTouchAssortListener(String key) {
                // A letter with no matching group gives -1 and is ignored, so the list stays where
                // it is.
                int idx = adapter.getIndexOfKey(key);
                if (idx != -1) {
                    listView.setSelectedGroup(idx);
                }
            }

            @Override
            public void onTouchAssortUP() {
            }
        });
        content.addView(assortView);

        rootLayout.addView(content);

        setContentView(rootLayout);
    }

    /**
     * Returns the value under key, or "" when getString throws, for example when the key is
     * absent. Callers can then concatenate or compare the result without a null check.
     */
    private String getJsonString(JSONObject obj, String key) {
        String string = null;
        try {
            string = obj.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            string = "";
        }
        return string;
    }

    /**
     * Only passes the search text on; the adapter does all of the filtering and refreshing.
     */
    private void filterData(String txt) {

        adapter.filterData(txt);


    }

    /**
     * An inner class, so it uses the activity's getJsonString, resources and listView. The
     * constructor builds the initial grouping, filterData replaces it, and every getter reads
     * groups and entries by position from the current hashList.
     */
    class GroupAdapter extends BaseExpandableListAdapter {
        /**
         * Maps each group initial to its entries. filterData replaces the whole object, and the
         * list only sees the change through notifyDataSetChanged.
         */
        private HashList<String, JSONObject> hashList = new HashList<>();
        /**
         * The raw JSON text is kept so each filter starts from the full list rather than from the
         * previous filtered result.
         */
        private String originalData;
        private Context context;

        private DisplayMetrics metrics = getResources().getDisplayMetrics();

        /**
         * On malformed JSON the exception is printed, and the grouping stays empty or holds only
         * the entries read before the failure, unsorted.
         */
        public GroupAdapter(Context context, String data) {
            this.context = context;
            originalData = data;
            try {
                // Pinyin is requested in uppercase, without tone marks and with ü written as v, so
                // a Chinese first character maps to an uppercase Latin initial.
                HanyuPinyinOutputFormat outputFormat = new HanyuPinyinOutputFormat();
                outputFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
                outputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
                outputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);

                JSONArray jsonData = new JSONArray(data);
                for (int i = 0, length = jsonData.length(); i < length; i++) {
                    JSONObject jsonObject = jsonData.getJSONObject(i);
                    String key = getJsonString(jsonObject, "key");
                    System.out.println(key);
                    String[] hanyuPinyinNameArr = null;
                    try {
                        // A Chinese character yields its pinyin readings. Other characters, and an
                        // empty or missing "key", yield no readings.
                        hanyuPinyinNameArr = key.isEmpty() ? null : PinyinHelper.toHanyuPinyinStringArray(key.charAt(0), outputFormat);
                    } catch (BadHanyuPinyinOutputFormatCombination e) {
                        e.printStackTrace();
                    }

                    // "张三" gives "ZHANG" and groups under "Z"; "apple" keeps its own first
                    // character, "a"; an empty key groups under "".
                    if (hanyuPinyinNameArr != null && hanyuPinyinNameArr.length > 0) {
                        key = hanyuPinyinNameArr[0].substring(0, 1);
                    } else {
                        key = key.substring(0, Math.min(1, key.length()));
                    }
                    hashList.add(key, jsonObject);
                }
                // Groups are ordered by initial ignoring case, so "a" comes before "Z". Entries
                // within a group are ordered by their full key, also ignoring case.
                hashList.sortComparator(new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {

                        return lhs.compareToIgnoreCase(rhs);
                    }
                }, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject lhs, JSONObject rhs) {
                        return getJsonString(lhs, "key").compareToIgnoreCase(getJsonString(rhs, "key"));
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Rebuilds the grouping from the original data, keeping entries whose key contains txt
         * ignoring case; empty text keeps every entry. For example, "an" keeps both "Banana" and
         * "ANT".
         */
        public void filterData(String txt) {
            hashList = new HashList<>();
            notifyDataSetChanged();
            try {
                HanyuPinyinOutputFormat outputFormat = new HanyuPinyinOutputFormat();
                outputFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
                outputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
                outputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);

                JSONArray jsonData = new JSONArray(originalData);
                for (int i = 0, length = jsonData.length(); i < length; i++) {
                    JSONObject jsonObject = jsonData.getJSONObject(i);
                    String key = getJsonString(jsonObject, "key");
                    // The match is on the raw key text, so a Chinese key is found by its own
                    // characters and not by typing its pinyin.
                    if (key.toUpperCase().contains(txt.toUpperCase()) || txt.equals("")) {

                        System.out.println(key);
                        String[] hanyuPinyinNameArr = null;
                        try {
                            hanyuPinyinNameArr = key.isEmpty() ? null : PinyinHelper.toHanyuPinyinStringArray(key.charAt(0), outputFormat);
                        } catch (BadHanyuPinyinOutputFormatCombination e) {
                            e.printStackTrace();
                        }

                        if (hanyuPinyinNameArr != null && hanyuPinyinNameArr.length > 0) {
                            key = hanyuPinyinNameArr[0].substring(0, 1);
                        } else {
                            key = key.substring(0, Math.min(1, key.length()));
                        }
                        hashList.add(key, jsonObject);
                    }
                }

                hashList.sortComparator(new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {

                        return lhs.compareToIgnoreCase(rhs);
                    }
                }, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject lhs, JSONObject rhs) {
                        return getJsonString(lhs, "key").compareToIgnoreCase(getJsonString(rhs, "key"));
                    }
                });

                notifyDataSetChanged();

                // The rebuilt groups arrive collapsed, so they are expanded again.
                int groupCount = getGroupCount();
                for (int i = 0; i < groupCount; i++) {
                    listView.expandGroup(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
        }

        /**
         * The number of distinct initials currently held in hashList.
         */
        @Override
        public int getGroupCount() {
            System.out.println("GroupCount = " + hashList.size());
            return hashList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            System.out.println("ChildrenCount = " + hashList.sizeOfKeyIndex(groupPosition));
            return hashList.sizeOfKeyIndex(groupPosition);
        }

        @Override
        public String getGroup(int groupPosition) {
            return hashList.getKeyOfIndex(groupPosition);
        }

        @Override
        public JSONObject getChild(int groupPosition, int childPosition) {
            return hashList.getValueOfIndex(groupPosition, childPosition);
        }

        /**
         * Every id is 0 and hasStableIds returns false, so the list tracks rows only by position.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Builds the header row, a 25dp strip showing the group initial. A recycled convertView is
         * reused, with its holder kept in the tag so the TextView is reached without a view
         * lookup.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {//group表头
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                RelativeLayout layout = new RelativeLayout(context);//根布局
                AbsListView.LayoutParams p = new AbsListView.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, metrics));
                layout.setLayoutParams(p);

                holder.tv_display = new TextView(context);
                RelativeLayout.LayoutParams t1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, metrics));
                holder.tv_display.setLayoutParams(t1);
                holder.tv_display.setBackgroundColor(Color.parseColor("#f0eff5"));
                holder.tv_display.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics), 0, 0, 0);
                layout.addView(holder.tv_display);
                layout.setTag(holder);
                convertView = layout;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A clickable header consumes the tap itself, so tapping an initial does not collapse
            // its group.
            convertView.setClickable(true);
            String key = getGroup(groupPosition);
            holder.tv_display.setText(key);
            holder.tv_display.setTextColor(Color.parseColor("#1275dd"));
            return convertView;
        }

        /**
         * Builds the entry row, 50dp tall, showing the key and the value separated by two spaces.
         * For example, key "Apple" with value "3" shows "Apple  3".
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {//child内容
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                RelativeLayout layout = new RelativeLayout(context);//根布局
                AbsListView.LayoutParams p = new AbsListView.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, metrics));
                layout.setLayoutParams(p);

                holder.tv_display = new TextView(context);
                RelativeLayout.LayoutParams t1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, metrics));
                holder.tv_display.setLayoutParams(t1);
                holder.tv_display.setGravity(Gravity.CENTER_VERTICAL);
                holder.tv_display.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics), 0, 0, 0);
                holder.tv_display.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                holder.tv_display.setTextColor(Color.BLACK);

                layout.addView(holder.tv_display);

                layout.setTag(holder);
                convertView = layout;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The entry is read again on every call, so a recycled row always shows the current,
            // possibly filtered, data.
            JSONObject obj = getChild(groupPosition, childPosition);
            holder.tv_display.setTag(getJsonString(obj, "key"));
            holder.tv_display.setText(getJsonString(obj, "key") + "  " + getJsonString(obj, "value"));

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Position of the group with exactly this initial string in the current grouping, or -1
         * when there is none.
         */
        public int getIndexOfKey(String key) {
            return hashList.indexOfKey(key);
        }

        /**
         * Holds the single TextView of a row; header rows and entry rows each create their own
         * holder.
         */
        class ViewHolder {
            public TextView tv_display;
        }
    }
}
