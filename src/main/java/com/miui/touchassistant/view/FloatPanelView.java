/*
 * Hosts the floating panel of entry icons: one icon per activated entry from AssistantSettings is
 * placed in the oval panel, and clicks, focus changes and dismissal are reported to a
 * FloatPanelCallback. buildIcons creates or rebinds the icons, updateIcon and updateIcons refresh
 * their look in place, and the notify methods replay the current children to the callback.
 * Clicking the panel background or pressing back dismisses it.
 */
package com.miui.touchassistant.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miui.touchassistant.R;
import com.miui.touchassistant.entries.Entries;
import com.miui.touchassistant.entries.EntryInfo;
import com.miui.touchassistant.entries.EntryManager;
import com.miui.touchassistant.settings.AssistantSettings;
import com.miui.touchassistant.util.LogTag;

import java.util.List;

public class FloatPanelView extends RelativeLayout implements
        SlidingFocusLayout.OnChildStateChangedListener {

    protected OvalPanelLayout ovalPanel;
    private boolean leftSet;

    /**
     * Dereferenced without null checks, so it must be set before clicks, key presses, focus
     * changes or notify calls arrive.
     */
    private FloatPanelCallback callback;

    public FloatPanelView(Context context) {
        super(context);
        inflate(getContext(), R.layout.float_panel_view, this);

        ovalPanel = findViewById(R.id.oval_panel);
        ovalPanel.setOnChildStateChangedListener(this);

        setOnClickListener(v -> onPanelClick(v));
        setOnKeyListener((v, keyCode, event) -> onPanelKey(v, keyCode, event));
        // Focus, also in touch mode, lets the key listener receive the back key.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private void onPrimaryIconClick(ForegroundImageView icon, int position, View v) {
        callback.onIconClick(icon, position);
    }

    private void onSecondaryIconClick(ForegroundImageView icon, int position, View v) {
        callback.onIconClick(icon, position);
    }

    private void onPanelClick(View v) {
        callback.onDismiss();
    }

    /**
     * Consumes only the back key, turning it into a dismissal; other keys return false and go to
     * default handling.
     */
    private boolean onPanelKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            callback.onDismiss();
            return true;
        }
        return false;
    }

    /**
     * A sort order of 3 sets the half-activated drawable state and a hidden entry the activated
     * state, both of which ForegroundImageView passes to its foreground drawable. Non-selectable
     * entries are disabled and dimmed twice: the view to 0.3 alpha and its drawable to 76 of 255,
     * about 0.3 × 255.
     */
    private void bindIcon(ForegroundImageView icon, EntryInfo entry) {
        icon.setImageDrawable(entry.getAppIcon(getContext()));
        icon.setHalfActivated(entry.getSortOrder() == 3);
        icon.setActivated(entry.isHidden());
        if (entry.isSelectable()) {
            icon.setEnabled(true);
            icon.setAlpha(1.0f);
            icon.getDrawable().setAlpha(255);
        } else {
            icon.setEnabled(false);
            icon.setAlpha(0.3f);
            icon.getDrawable().setAlpha(76);
        }
        icon.setContentDescription(entry.getTitle(icon.getContext()));
    }

    /**
     * A null list is reloaded from settings; position must be valid in that list and among the
     * oval's children, as the child is cast and bound unchecked.
     */
    private void updateIcon(List<String> entries, int position) {
        if (entries == null) {
            entries = AssistantSettings.getActivatedEntries(getContext());
        }
        EntryInfo entry = EntryManager.getEntryInfo(entries.get(position));
        bindIcon((ForegroundImageView) ovalPanel.getChildAt(position), entry);
        LogTag.logVerbose("updateIcon entry:" + entries.get(position));
    }

    @Override
    public void onChildFocused(View child, int position) {
        callback.onChildFocused(child, position);
    }

    @Override
    public void onChildUnfocused(View child, int position) {
        callback.onChildUnfocused(child, position);
    }

    /**
     * Keeps the oval's children in step with the activated entries. A changed count discards every
     * view and inflates new ones, so indices and click listeners match the new list.
     */
    public void buildIcons() {
        List<String> entries = AssistantSettings.getActivatedEntries(getContext());
        // With an unchanged count, icons are only rebound. Each takes the size of its entry's
        // primary or secondary layout and keeps its click listener, whose captured index still matches.
        if (ovalPanel.getChildCount() == entries.size()) {
            for (int i = 0; i < entries.size(); i++) {
                EntryInfo entry = EntryManager.getEntryInfo(entries.get(i));
                ForegroundImageView icon = (ForegroundImageView) ovalPanel.getChildAt(i);
                icon.getLayoutParams().width = icon.getLayoutParams().height = getResources().getDimensionPixelSize(
                        Entries.isPrimaryEntry(entry.getEntryKey()) ? R.dimen.float_panel_icon_primary_size
                                : R.dimen.float_panel_icon_secondary_size);
                icon.requestLayout();
                bindIcon(icon, entry);
            }
        } else {
            ovalPanel.removeAllViews();
            for (int i = 0; i < entries.size(); i++) {
                EntryInfo entry = EntryManager.getEntryInfo(entries.get(i));
                // Copied to an effectively final local so each lambda captures its own icon's
                // index.
                int position = i;
                // Primary entries get the larger primary layout, others the secondary one; each is
                // inflated unattached, then appended so child order follows entry order.
                if (Entries.isPrimaryEntry(entry.getEntryKey())) {
                    ForegroundImageView icon = (ForegroundImageView) LayoutInflater.from(getContext())
                            .inflate(R.layout.float_panel_icon_primary, ovalPanel, false);
                    bindIcon(icon, entry);
                    icon.setOnClickListener((v) -> onPrimaryIconClick(icon, position, v));
                    ovalPanel.addView(icon);
                } else {
                    ForegroundImageView icon = (ForegroundImageView) LayoutInflater.from(getContext())
                            .inflate(R.layout.float_panel_icon_secondary, ovalPanel, false);
                    bindIcon(icon, entry);
                    icon.setOnClickListener((v) -> onSecondaryIconClick(icon, position, v));
                    ovalPanel.addView(icon);
                }
                LogTag.logVerbose("buildIcons entry:" + entries.get(i));
            }
        }
    }

    public int getEntryCount() {
        if (ovalPanel != null) {
            return ovalPanel.getChildCount();
        }
        return 0;
    }

    public int findIconIndex(MotionEvent event) {
        return ovalPanel.findChildIndex(event);
    }

    public void handleTouch(MotionEvent event) {
        ovalPanel.handleTouchEvent(event);
    }

    /**
     * The count is reported first, then each icon with its index, in order.
     */
    public void notifyPanelChanged() {
        callback.onChildCountChanged(ovalPanel, ovalPanel.getChildCount());
        for (int i = 0; i < ovalPanel.getChildCount(); i++) {
            callback.onIconBound(ovalPanel.getChildAt(i), i);
        }
    }

    public void notifyPanelRefreshed() {
        callback.onPanelReset(ovalPanel);
        for (int i = 0; i < ovalPanel.getChildCount(); i++) {
            callback.onIconUpdated(ovalPanel.getChildAt(i), i);
        }
    }

    public void updateIconAt(int position) {
        updateIcon(null, position);
    }

    /**
     * Reads settings once and hands the list on so updateIcon skips its reload; the oval must
     * already hold that many children, as buildIcons ensures.
     */
    public void updateIcons() {
        List<String> activatedEntries = AssistantSettings.getActivatedEntries(getContext());
        for (int i = 0; i < activatedEntries.size(); i++) {
            updateIcon(activatedEntries, i);
        }
    }

    public void setFloatPanelCallback(FloatPanelCallback callback) {
        this.callback = callback;
    }

    /**
     * Both alignment rules are cleared first so switching sides never leaves the oval anchored to
     * both edges; the oval also gets the side to mirror its icon positions.
     */
    public void setIsLeft(boolean left) {
        leftSet = true;
        ovalPanel.setIsLeft(left);

        LayoutParams layoutParams = (LayoutParams) ovalPanel.getLayoutParams();
        layoutParams.removeRule(ALIGN_PARENT_RIGHT);
        layoutParams.removeRule(ALIGN_PARENT_LEFT);

        if (left) {
            layoutParams.addRule(ALIGN_PARENT_LEFT);
        } else {
            layoutParams.addRule(ALIGN_PARENT_RIGHT);
        }
        ovalPanel.requestLayout();
    }

    /**
     * Resolves to OvalPanelLayout.setX(int), which only records the offset used for icon positions
     * instead of moving the view as View.setX(float) does.
     */
    public void setPositionX(int x) {
        ovalPanel.setX(x);
    }

    /**
     * Subtracting half the height makes y address the oval's centre rather than its bottom edge: a
     * 600-pixel-high oval with y of 900 gets a bottom margin of 600.
     */
    public void setPositionY(int y) {
        LayoutParams layoutParams = (LayoutParams) ovalPanel.getLayoutParams();
        layoutParams.bottomMargin = y - (layoutParams.height / 2);
        ovalPanel.requestLayout();
    }

    public interface FloatPanelCallback {
        void onChildCountChanged(View panel, int count);

        void onPanelReset(View panel);

        void onIconBound(View icon, int position);

        void onIconUpdated(View icon, int position);

        void onDismiss();

        void onIconClick(View icon, int position);

        void onChildFocused(View child, int position);

        void onChildUnfocused(View child, int position);
    }

    /**
     * Draws a foreground drawable over its image and adds a half-activated drawable state; the
     * foreground attribute must be supplied, as it is used unchecked.
     */
    public static class ForegroundImageView extends ImageView {

        private static final int[] halfActivatedState = new int[]{R.attr.state_half_activated};
        private Drawable foregroundDrawable;
        private boolean halfActivated;

        public ForegroundImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ForegroundImageView);
            foregroundDrawable = a.getDrawable(R.styleable.ForegroundImageView_foreground);
            halfActivated = a.getBoolean(R.styleable.ForegroundImageView_state_half_activated, false);
            a.recycle();
        }

        @Override
        protected void drawableStateChanged() {
            super.drawableStateChanged();
            // The foreground follows the view's states, half-activated included, and is redrawn on
            // the next animation frame.
            foregroundDrawable.setState(getDrawableState());
            postInvalidateOnAnimation();
        }

        @Override
        public int[] onCreateDrawableState(int extraSpace) {
            // One extra slot leaves room for mergeDrawableStates to add the half-activated state.
            int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            if (halfActivated) {
                mergeDrawableStates(drawableState, halfActivatedState);
            }
            return drawableState;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Bounds are reset each draw so the foreground covers the view at its current size,
            // above the image drawn by super.
            foregroundDrawable.setBounds(0, 0, getWidth(), getHeight());
            foregroundDrawable.draw(canvas);
        }

        public void setHalfActivated(boolean halfActivated) {
            // refreshDrawableState rebuilds the states via onCreateDrawableState, then
            // drawableStateChanged pushes them to the foreground.
            this.halfActivated = halfActivated;
            refreshDrawableState();
        }

    }

}
