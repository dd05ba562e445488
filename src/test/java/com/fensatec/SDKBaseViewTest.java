/*
 * Exercises SDKBaseView on a MainActivity built by Robolectric. Views are shown as windows over
 * the activity, tracked in the static _viewList map, and taken away by close, hide or closeAll.
 * Because _viewList is static, tests seed it through otherOpenView and teardown sets it back to
 * null. After each show, close or touch the main looper is idled before any assertion. The
 * canBack, canClose and outsideTouchable flags passed to LoginView decide what the close button,
 * the back key and outside touches do.
 */
package com.fensatec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.fensatec.game.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SDKBaseViewTest extends RobolectricApp {
    /** A screen as the SDK's screens use the base: the login overlay. */
    static class LoginView extends SDKBaseView {
        /**
         * Counts close-listener calls; each close-button test expects exactly one.
         */
        int closed;

        LoginView(MainActivity activity, boolean canBack, boolean canClose, boolean outsideTouchable) {
            super(activity, "fragment_login", canBack, canClose, outsideTouchable);
            setCloseListener(() -> closed++);
        }
    }

    private MainActivity activity;

    @Before
    public void launchGame() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void forgetOpenViews() {
        // _viewList would otherwise carry views from one test into the next within the sandbox.
        SDKBaseView._viewList = null;
    }

    private static <T extends SDKBaseView> T shown(T view) {
        view.show();
        // Idling lets any work that show left on the main looper finish before the test checks the
        // window.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static View otherOpenView(MainActivity activity) {
        View other = new View(activity);
        // Replaces _viewList with a single unattached View, so tests can watch how showing or
        // closing another view changes its visibility and focus.
        SDKBaseView._viewList = new java.util.LinkedHashMap<>();
        SDKBaseView._viewList.put("other", other);
        // Lets the view take focus back when the view above it closes.
        other.setFocusableInTouchMode(true);
        return other;
    }

    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // One ACTION_DOWN at view-relative coordinates is all the outside-touch handling needs
        // here.
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showAddsTheLayoutAsAWindowOverTheOthersAndCloseRevealsThemAgain() {
        View other = otherOpenView(activity);
        LoginView login = shown(new LoginView(activity, true, true, false));

        assertTrue(login._view.isAttachedToWindow());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) login._view.getLayoutParams();
        // Without a margin argument verticalMargin is 0. The lowered view below passes "0.25" as a
        // string and gets 0.25f.
        assertEquals(0f, params.verticalMargin, 0f);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, params.type);
        assertTrue(login._view.hasFocus() || login._view.isFocused());
        // Showing sets the other open views to GONE. Close makes them VISIBLE again and gives them
        // focus.
        assertEquals(View.GONE, other.getVisibility());

        login.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login._view.isAttachedToWindow());
        assertEquals(View.VISIBLE, other.getVisibility());
        assertTrue(other.isFocused());

        // A second close and a hide after close change nothing, so _viewList still holds only the
        // other view.
        login.close();
        login.hide();
        assertEquals(1, SDKBaseView._viewList.size());

        SDKBaseView lowered = shown(new SDKBaseView(activity, "fragment_login", "0.25"));
        assertEquals(0.25f, ((WindowManager.LayoutParams) lowered._view.getLayoutParams()).verticalMargin, 0f);
    }

    @Test
    public void hideRevealsWithoutFocusAndCloseAllRemovesEveryView() {
        View other = otherOpenView(activity);
        LoginView login = shown(new LoginView(activity, true, true, false));
        login.hide();
        assertFalse(login._view.isAttachedToWindow());
        assertEquals(View.VISIBLE, other.getVisibility());
        // hide reveals the other views like close does but gives them no focus.
        assertFalse(other.isFocused());

        LoginView again = shown(new LoginView(activity, true, true, false));
        // Taking the other view out of the map leaves only the shown view for closeAll, and the
        // map ends empty.
        SDKBaseView._viewList.remove("other");
        again.closeAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again._view.isAttachedToWindow());
        assertTrue(SDKBaseView._viewList.isEmpty());
    }

    @Test
    public void closeButtonClosesThisViewOrAllThenTellsTheListener() {
        LoginView back = shown(new LoginView(activity, true, true, false));
        // With canBack true the close button closes only its own view.
        Button close = back.getControl("btnClose");
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(back._view.isAttachedToWindow());
        assertEquals(1, back.closed);

        View other = otherOpenView(activity);
        // Attached to the window manager so the test can see the close button remove it as well.
        activity.getWindowManager().addView(other, new WindowManager.LayoutParams());
        // With canBack false the close button closes every view in _viewList and then calls the
        // listener once.
        LoginView all = shown(new LoginView(activity, false, true, false));
        ((Button) all.getControl("btnClose")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(all._view.isAttachedToWindow());
        assertFalse(other.isAttachedToWindow());
        assertTrue(SDKBaseView._viewList.isEmpty());
        assertEquals(1, all.closed);

        LoginView fixed = shown(new LoginView(activity, true, false, false));
        // With canClose false the close button is set to GONE.
        assertEquals(View.GONE, ((Button) fixed.getControl("btnClose")).getVisibility());

        fixed.close();
        // The constructor that takes only the layout still wires btnClose to close the view.
        SDKBaseView plain = shown(new SDKBaseView(activity, "fragment_login"));
        assertTrue(plain._view.isAttachedToWindow());
        ((Button) plain.getControl("btnClose")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(plain._view.isAttachedToWindow());

        // A closable layout without a close button still shows.
        SDKBaseView bare = shown(new SDKBaseView(activity, "fragment_login") {
            @Override
            protected void BtnClose_Event() {
                View button = getControl("btnClose");
                ((android.view.ViewGroup) button.getParent()).removeView(button);
                // The parent's handling then runs on a layout that no longer has btnClose.
                super.BtnClose_Event();
            }
        });
        assertTrue(bare._view.isAttachedToWindow());
    }

    @Test
    public void loginViewKeepsTheBackKeyForItself() {
        LoginView login = shown(new LoginView(activity, true, true, false));
        // A back key press on a view with canBack true leaves it attached.
        login._view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login._view.isAttachedToWindow());
    }

    @Test
    public void touchOutsideTheContentClosesOnlyWhenOutsideTouchable() {
        LoginView fixed = shown(new LoginView(activity, true, true, false));
        // (5,5) lies outside the content, as the loose case shows. With outsideTouchable false the
        // touch is ignored.
        touch(fixed._view, 5, 5);
        assertTrue(fixed._view.isAttachedToWindow());
        fixed.close();

        LoginView loose = shown(new LoginView(activity, true, true, true));
        // The root's first child is the content. A touch 5 px inside its top-left corner keeps the
        // view, while one at (5,5) on the root closes it.
        View content = ((android.view.ViewGroup) loose._view).getChildAt(0);
        touch(loose._view, content.getLeft() + 5, content.getTop() + 5);
        assertTrue(loose._view.isAttachedToWindow());
        touch(loose._view, 5, 5);
        assertFalse(loose._view.isAttachedToWindow());
    }

    @Test
    public void controlsAreFoundByIdName() {
        LoginView login = shown(new LoginView(activity, true, true, false));
        // An unknown id name gives null, and setOnClick on it is ignored without throwing.
        assertNull(login.getControl("noSuchControl"));
        login.setOnClick("noSuchControl", v -> fail());

        int[] clicks = {0};
        // A listener set through setOnClick takes the place of the close action, so the click no
        // longer closes the view.
        login.setOnClick("btnClose", v -> clicks[0]++);
        ((Button) login.getControl("btnClose")).performClick();
        assertEquals(1, clicks[0]);
        assertTrue(login._view.isAttachedToWindow());
    }
}
