package com.miui.touchassistant.floating;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.miui.touchassistant.PayEntriesDialogActivity;
import com.miui.touchassistant.R;
import com.miui.touchassistant.entries.AppEntryInfo;
import com.miui.touchassistant.entries.Entries;
import com.miui.touchassistant.entries.EntryInfo;
import com.miui.touchassistant.entries.EntryManager;
import com.miui.touchassistant.entries.PayEntriesDialog;
import com.miui.touchassistant.entries.ToggleEntryInfo;
import com.miui.touchassistant.settings.AssistantSettings;
import com.miui.touchassistant.util.CompatUtils;
import com.miui.touchassistant.util.HandyModeUtils;
import com.miui.touchassistant.util.LiteToggleManager;
import com.miui.touchassistant.util.LiteToggleManagerCompat;
import com.miui.touchassistant.util.Utils;
import com.miui.touchassistant.view.FloatPanelView;
import com.miui.touchassistant.view.FloatTouchView;
import com.miui.touchassistant.view.SideKickView;

import java.util.List;

/**
 * Owns the overlay windows: the ball, the panel it opens, the handle left at the edge after the
 * ball slid away, and the animation into the navigation bar when the ball hides for an app or for
 * fullscreen. It turns the ball's gestures into moves of these windows and runs the panel's
 * entries.
 */
public class AssistantWindowHelper implements TouchViewCallback, FloatPanelView.FloatPanelCallback {

    private final Context context;
    private final WindowManager windowManager;
    private final Handler handler = new Handler();
    private final AutoHideHandler autoHideHandler;
    private final AnimationProvider animationProvider = new DefaultAnimationProvider();
    private final FloatTouchView touchView;
    private final FloatPanelView panelView;
    private final SideKickView sideKickView;
    private final NavigationBarAnimationView navigationBarView;
    private final WindowManager.LayoutParams touchParams;
    private final int ballSize;
    boolean pendingUpdate;
    private boolean left;
    private boolean touching;
    private boolean fullscreen;
    private boolean hidden;
    private int focusedIndex = -1;
    private float downRawX;
    private float downRawY;
    private int downX;
    private int downY;

    /**
     * Edge distance, side and height are re-read whenever a setting changes (the edge page changes
     * the distance while it is open). Held here, since the preferences keep listeners weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener settingsListener =
            (prefs, key) -> updateBallPosition();

    private final CompatUtils.ProcessObserverStub processObserver = new CompatUtils.ProcessObserverStub() {
        @Override
        public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities) {
            handler.post(() -> updateHidden());
        }
    };

    public AssistantWindowHelper(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        ballSize = context.getResources().getDimensionPixelSize(R.dimen.float_ball_size);
        autoHideHandler = new AutoHideHandler(context, this);
        touchView = new FloatTouchView(context, this, autoHideHandler);
        touchView.setImageResource(R.drawable.g);
        touchView.setOnSystemUiVisibilityChangeListener(visibility -> {
            fullscreen = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
            updateHidden();
        });
        panelView = new FloatPanelView(context);
        panelView.setFloatPanelCallback(this);
        sideKickView = new SideKickView(context, this, autoHideHandler);
        navigationBarView = new NavigationBarAnimationView(context);
        touchParams = createLayoutParams(ballSize, ballSize);
        touchParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        CompatUtils.setLayoutParamsHasSystemUiListeners(touchParams, true);
    }

    private static WindowManager.LayoutParams createLayoutParams(int width, int height) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(width, height,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        return lp;
    }

    private Point getScreenSize() {
        Point size = new Point();
        Utils.getRealSize(windowManager.getDefaultDisplay(), size);
        return size;
    }

    private int getEdgeOffset() {
        return Math.max(0, AssistantSettings.getEdgeDistance(context));
    }

    /**
     * Adds the ball at its saved side and height, unless it is already on screen.
     */
    public void show() {
        if (isWindowAttached()) {
            return;
        }
        left = AssistantSettings.isLeftHand(context);
        placeBall();
        windowManager.addView(touchView, touchParams);
        context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(settingsListener);
        CompatUtils.registerProcessObserver(processObserver);
        updateHidden();
        restartAutoHide();
    }

    /**
     * Removes every window.
     */
    public void destroy() {
        autoHideHandler.cancelAutoHide();
        handler.removeCallbacksAndMessages(null);
        context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .unregisterOnSharedPreferenceChangeListener(settingsListener);
        CompatUtils.unregisterProcessObserver(processObserver);
        for (View view : new View[]{panelView, sideKickView, navigationBarView, touchView}) {
            removeWindow(view);
        }
    }

    private void removeWindow(View view) {
        if (view.getParent() != null) {
            windowManager.removeViewImmediate(view);
        }
    }

    private void restartAutoHide() {
        autoHideHandler.cancelAutoHide();
        autoHideHandler.scheduleAutoHide();
    }

    private void placeBall() {
        Point screen = getScreenSize();
        int y = AssistantSettings.getPositionY() - ballSize / 2;
        touchParams.x = left ? getEdgeOffset() : screen.x - ballSize - getEdgeOffset();
        touchParams.y = Math.max(0, Math.min(y, screen.y - ballSize));
    }

    private void updateBallPosition() {
        left = AssistantSettings.isLeftHand(context);
        placeBall();
        if (isWindowAttached()) {
            windowManager.updateViewLayout(touchView, touchParams);
        }
    }

    /**
     * While the edge page is open the ball stays out and does not auto-hide, so the user sees the
     * distance being set.
     */
    public void setEdgeMode(boolean edgeMode) {
        autoHideHandler.setEnabled(!edgeMode);
        if (edgeMode) {
            autoHideHandler.cancelAutoHide();
            forceResumeSlideAway();
        } else {
            restartAutoHide();
        }
    }

    /**
     * Hides the ball into the navigation bar in the apps of the auto-hide list and, when that
     * setting is on, in fullscreen; it comes back out when neither holds.
     */
    private void updateHidden() {
        boolean hide = AssistantSettings.getAutoHidePackages(context)
                .contains(Utils.getForegroundPackageName(context))
                || (fullscreen && AssistantSettings.isHideWhenFullscreen(context));
        if (hide == hidden || !isWindowAttached()) {
            return;
        }
        hidden = hide;
        if (hide) {
            onDismiss();
            removeWindow(sideKickView);
            touchView.setVisibility(View.INVISIBLE);
        }
        removeWindow(navigationBarView);
        windowManager.addView(navigationBarView, navigationBarView.getWindowLayoutParams());
        Runnable end = () -> {
            removeWindow(navigationBarView);
            if (!hidden) {
                forceResumeSlideAway();
            }
        };
        if (hide) {
            navigationBarView.animateHide(end, touchParams.x, touchParams.y);
        } else {
            navigationBarView.animateShow(end, touchParams.x, touchParams.y);
        }
    }

    public void updatePanelIcons() {
        if (isViewAdded()) {
            LiteToggleManagerCompat.updateRingerState(context);
            panelView.updateIcons();
        }
    }

    public void rebuildPanel() {
        if (isViewAdded()) {
            panelView.buildIcons();
        }
    }

    private void showPanel() {
        if (isViewAdded() || hidden) {
            return;
        }
        autoHideHandler.cancelAutoHide();
        focusedIndex = -1;
        panelView.setIsLeft(left);
        panelView.setPositionX(getEdgeOffset() + ballSize / 2);
        panelView.setPositionY(getScreenSize().y - touchParams.y - ballSize / 2);
        LiteToggleManagerCompat.updateRingerState(context);
        panelView.buildIcons();
        WindowManager.LayoutParams lp = createLayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        windowManager.addView(panelView, lp);
        panelView.requestFocus();
        panelView.notifyPanelChanged();
    }

    /**
     * Runs the entry: an app starts, a toggle switches, a fixed function does its job. Returns
     * whether the panel closes.
     */
    private boolean runEntry(String key) {
        EntryInfo entry = EntryManager.getEntryInfo(key);
        if (entry instanceof AppEntryInfo) {
            Utils.launchComponent(context, Entries.toComponentName(key));
            return true;
        }
        if (entry instanceof ToggleEntryInfo) {
            int type = EntryManager.getToggleType(key);
            if (type == LiteToggleManager.TOGGLE_RINGER && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                LiteToggleManagerCompat.toggleSilentMode(context);
                LiteToggleManagerCompat.updateRingerState(context);
                return false;
            }
            return LiteToggleManager.createInstance(context).performToggle(type);
        }
        if (Entries.KEY_ONE_HANDED_MODE.equals(key)) {
            HandyModeUtils.toggleOneHandedModeForS(context);
            return true;
        }
        boolean scanToPay = Entries.KEY_SCAN_TO_PAY.equals(key);
        List<String> apps = scanToPay ? AssistantSettings.getScanToPayApps(context)
                : AssistantSettings.getPaymentCodeApps(context);
        if (apps.isEmpty()) {
            context.startActivity(new Intent(context, PayEntriesDialogActivity.class)
                    .putExtra("mode", scanToPay ? PayEntriesDialog.MODE_SCAN_TO_PAY : PayEntriesDialog.MODE_PAYMENT_CODE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            Utils.launchPackage(context, apps.get(0));
        }
        return true;
    }

    // FloatPanelView.FloatPanelCallback

    @Override
    public void onChildCountChanged(View panel, int count) {
    }

    @Override
    public void onPanelReset(View panel) {
    }

    @Override
    public void onIconBound(View icon, int position) {
        animationProvider.appear(icon, position).start();
    }

    @Override
    public void onIconUpdated(View icon, int position) {
        AnimationProvider.resetViewState(icon);
    }

    @Override
    public void onDismiss() {
        removeWindow(panelView);
        restartAutoHide();
    }

    @Override
    public void onIconClick(View icon, int position) {
        List<String> entries = AssistantSettings.getActivatedEntries(context);
        if (position < entries.size() && runEntry(entries.get(position))) {
            onDismiss();
        } else {
            updatePanelIcons();
        }
    }

    @Override
    public void onChildFocused(View child, int position) {
        focusedIndex = position;
        animationProvider.enlarge(child, position).start();
    }

    @Override
    public void onChildUnfocused(View child, int position) {
        focusedIndex = -1;
        animationProvider.showDelayed(child, position).start();
    }

    // TouchViewCallback

    /**
     * A drag of the ball begins.
     */
    @Override
    public void prepareSlide() {
        autoHideHandler.cancelAutoHide();
    }

    /**
     * The drag ends: the ball snaps to the nearer edge and its side and height are saved.
     */
    @Override
    public void slideAway(MotionEvent event) {
        boolean left = touchParams.x + ballSize / 2 < getScreenSize().x / 2;
        AssistantSettings.setPositionY(touchParams.y + ballSize / 2);
        AssistantSettings.setLeftHand(context, left);
    }

    /**
     * The finger slides over the open panel (sliding motion behaviour).
     */
    @Override
    public void touchMove(MotionEvent event) {
        panelView.handleTouch(event);
    }

    /**
     * The handle was touched: it goes and the ball comes back.
     */
    @Override
    public void forceResumeSlideAway() {
        pendingUpdate = false;
        removeWindow(sideKickView);
        if (!hidden) {
            touchView.setVisibility(View.VISIBLE);
        }
        animationProvider.showAnimator(touchView).start();
    }

    /**
     * A tap: opens the panel, or closes it when open.
     */
    @Override
    public void endSlide() {
        if (isViewAdded()) {
            onDismiss();
        } else {
            showPanel();
        }
    }

    @Override
    public void resetState() {
        pendingUpdate = false;
        touchView.animate().cancel();
        AnimationProvider.resetViewState(touchView);
    }

    @Override
    public void setTouching(boolean isTouched) {
        touching = isTouched;
    }

    @Override
    public void onDown(MotionEvent event) {
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        downX = touchParams.x;
        downY = touchParams.y;
    }

    /**
     * The ball follows the finger.
     */
    @Override
    public void slideMove(MotionEvent event) {
        touchParams.x = downX + (int) (event.getRawX() - downRawX);
        touchParams.y = downY + (int) (event.getRawY() - downRawY);
        windowManager.updateViewLayout(touchView, touchParams);
    }

    /**
     * The finger opens the panel by sliding off the ball (sliding motion behaviour).
     */
    @Override
    public void startSlide() {
        showPanel();
    }

    /**
     * A sideways move toward the edge pushes the ball that far into the edge.
     */
    @Override
    public void moveSlide(int x) {
        touchView.setTranslationX(left ? Math.max(-ballSize, Math.min(0, x)) : Math.max(0, Math.min(ballSize, x)));
    }

    /**
     * The sideways move ends: past a third of the ball it slides away, else it springs back; a
     * cancelled move always springs back.
     */
    @Override
    public void setSlideAwayEnabled(boolean cancelled) {
        if (!cancelled && Math.abs(touchView.getTranslationX()) > ballSize / 3f) {
            onSlideDismiss();
        } else {
            animationProvider.showAnimator(touchView).start();
        }
    }

    /**
     * The gesture over the open panel ends: when cancelled (too quick, or the ball is to be
     * dragged) the panel just closes, else the focused entry runs.
     */
    @Override
    public void setDragging(boolean cancelled) {
        if (!isViewAdded()) {
            return;
        }
        if (!cancelled && focusedIndex >= 0) {
            onIconClick(null, focusedIndex);
        } else {
            onDismiss();
        }
    }

    @Override
    public boolean isInLeftSide() {
        return left;
    }

    /**
     * Whether the panel is open.
     */
    @Override
    public boolean isViewAdded() {
        return panelView.getParent() != null;
    }

    public boolean isWindowAttached() {
        return touchView.getParent() != null;
    }

    /**
     * The ball slides out over the edge; once there, the handle takes its place.
     */
    public void onSlideDismiss() {
        if (touching || hidden || isViewAdded() || sideKickView.getParent() != null || !isWindowAttached()) {
            return;
        }
        pendingUpdate = true;
        touchView.animate().translationX(left ? -ballSize : ballSize).setDuration(300)
                .setListener(new AssistantTranslationListener(this, touchView)).start();
    }

    void performPendingUpdate() {
        touchView.setVisibility(View.INVISIBLE);
        sideKickView.setIsLeft(left);
        WindowManager.LayoutParams lp = createLayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        lp.gravity = Gravity.TOP | (left ? Gravity.LEFT : Gravity.RIGHT);
        lp.y = touchParams.y;
        windowManager.addView(sideKickView, lp);
    }
}
