/*
 * Draws the items around currentItem itself and turns vertical drags into item steps. During a
 * drag, scrollingOffset holds the pixel shift that is not yet worth a whole item, and the drawn
 * text moves by it. Each full item height dragged calls setCurrentItem, which wraps or clamps the
 * index and tells the changing listeners only when the index really changes. Scrolling listeners
 * hear when a touch starts and ends. setAdapter must come before setCurrentItem, which does
 * nothing while there are no items.
 */
package com.calranex.cordova.input.widget.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of its adapter's items with the current one in the middle, over the drawables wheel_bg
 * and wheel_val. Dragging moves one item per item height; lifting the finger settles on the
 * nearest item.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Drawable background;
	private final Drawable valueBackground;

	private WheelAdapter adapter;
	private boolean cyclic;
	private int currentItem;
	private int textSize = 24;
	private float lastY;
	private float scrollingOffset;

	public WheelView(Context context) {
		super(context);
		background = drawable(context, "wheel_bg");
		valueBackground = drawable(context, "wheel_val");
		paint.setTextAlign(Paint.Align.CENTER);
	}

	private static Drawable drawable(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		// A missing drawable yields null, and onDraw then draws without that background.
		return id == 0 ? null : context.getResources().getDrawable(id);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setTextSize(int textSize) {
		if (textSize > 0) {
			this.textSize = textSize;
			// The item height derives from the text size, so the view's height has to be measured
			// again.
			requestLayout();
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		// Cyclic wheels wrap with a double modulo so negative indexes map forward: -1 with 12
		// items gives ((-1 % 12) + 12) % 12 = 11. Other wheels clamp to 0..count-1.
		index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
		// An unchanged index fires no listeners, so selecting the current item again triggers
		// nothing.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int itemHeight() {
		// Each item is twice the text size: 24 gives 48 px, so five visible items ask for 240 px.
		return textSize * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = itemHeight();
		// Top of the middle slot, where the selected item and wheel_val are drawn.
		int centerTop = (getHeight() - itemHeight) / 2;
		if (background != null) {
			background.setBounds(0, 0, getWidth(), getHeight());
			background.draw(canvas);
		}
		if (valueBackground != null) {
			valueBackground.setBounds(0, centerTop, getWidth(), centerTop + itemHeight);
			valueBackground.draw(canvas);
		}
		if (adapter == null) {
			return;
		}
		paint.setTextSize(textSize);
		int count = adapter.getItemsCount();
		// Runs i from -3 to 3 for five visible items; the extra item beyond each edge is already
		// drawn when it slides in during a drag.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic && count > 0) {
				index = ((index % count) + count) % count;
			}
			String text = adapter.getItem(index);
			// A null item leaves its slot blank, as past the ends of a non-cyclic wheel backed by
			// NumericWheelAdapter.
			if (text == null) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Centres the text in its slot, taking 0.7 of the text size as the glyph height, then
			// adds the live drag offset.
			float baseline = centerTop + itemHeight * i + scrollingOffset + (itemHeight + textSize * 0.7f) / 2;
			canvas.drawText(text, getWidth() / 2f, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no adapter the touch is still consumed but has no effect.
		if (adapter == null) {
			return true;
		}
		int itemHeight = itemHeight();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Stops parent views from taking the drag away from the wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
				lastY = event.getY();
				scrollingOffset = 0;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Accumulates the raw pixel movement since the previous event.
				scrollingOffset += event.getY() - lastY;
				lastY = event.getY();
				// Dragging down brings the items above into the middle.
				while (scrollingOffset >= itemHeight) {
					scrollingOffset -= itemHeight;
					setCurrentItem(currentItem - 1);
				}
				// For example, with 48 px items a drag of -100 px steps forward twice and leaves
				// -4 px.
				while (scrollingOffset <= -itemHeight) {
					scrollingOffset += itemHeight;
					setCurrentItem(currentItem + 1);
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// On release, a leftover of more than half an item rounds to the neighbour: with
				// 48 px items, +30 selects the previous item and +20 stays put.
				if (scrollingOffset > itemHeight / 2f) {
					setCurrentItem(currentItem - 1);
				} else if (scrollingOffset < -itemHeight / 2f) {
					setCurrentItem(currentItem + 1);
				}
				// Clearing the offset snaps the drawing back to whole-item positions.
				scrollingOffset = 0;
				invalidate();
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
				break;
		}
		return true;
	}
}
