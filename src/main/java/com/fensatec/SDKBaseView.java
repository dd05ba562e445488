/*
 * Inflates a layout by resource name and adds it as a separate application window. All instances
 * share a static, insertion-ordered registry of open layouts, and only the newest layout stays
 * visible. show hides every registered view, attaches the outside-touch, back-key and close-button
 * handlers, registers the view, and then posts the window add. close and hide remove their entry
 * and window, then make the last remaining entry visible again; close also gives that entry focus.
 * closeAll removes every registered window and empties the registry. Window work goes through
 * postMainThread, which runs the work inline on the main thread and otherwise posts it to the main
 * looper.
 */
package com.fensatec;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fensatec.util.ResourceUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 基础View
 */
public class SDKBaseView {
    /** 当前加载的view */
    protected View _view;
    /**
     * Shared by every instance and reassigned on each show; hide, close and closeAll do nothing
     * until some show has set it.
     */
    protected static WindowManager mWindowManager;

    /**
     * Keyed by layout name in insertion order. Showing a name that is already open replaces and
     * removes its view but keeps its original position.
     */
    protected static LinkedHashMap<String, View> _viewList;
    /**
     * Layout resource name, also used as the registry key, so two instances with the same name
     * share one entry.
     */
    protected String _name;
    protected Context mContext;
    /**
     * When true the close button closes only this view; when false it closes every registered
     * view.
     */
    protected boolean _canBack = true;
    /**
     * When false the close button is hidden and gets no click handler.
     */
    protected boolean _canClose = true;
    /**
     * Becomes the window's verticalMargin, a fraction of the container height: "0.1" shifts the
     * window by a tenth of it.
     */
    protected float _offset = 0f;
    /**
     * When true, a tap inside the window but outside its first child closes this view.
     */
    protected boolean _outsideTouchable = false;
    /**
     * Replaced only when a non-empty animName reaches the full constructor.
     */
    protected String _view_anim = "view_anim";

    /**
     * A null or empty offset keeps 0; otherwise the text must parse as a float, e.g. "0.1".
     */
    protected SDKBaseView(Context context, String name, boolean canBack, boolean canClose, boolean outsideTouchable, String animName,String offset){
        this._name = name;
        this.mContext = context;
        this._canBack = canBack;
        this._canClose = canClose;
        this._outsideTouchable = outsideTouchable;
        if(!animName.equals("")){
            this._view_anim = animName;
        }
        if(offset != null && !offset.equals("")){
            this._offset = Float.parseFloat(offset);
        }
    }

    /**
     * Allows back and close, ignores outside touches, and uses the default animation and no
     * offset.
     */
    public SDKBaseView(Context context, String name) {
        this(context, name, true, true, false);
    }

    public SDKBaseView(Context context, String name, String offset) {
        this(context, name, true, true, false,"",offset);
    }

    protected SDKBaseView(Context context, String name, boolean canBack, boolean canClose) {
        this(context, name, canBack, canClose, false,"","");
    }

    protected SDKBaseView(Context context, String name, boolean canBack, boolean canClose, boolean outsideTouchable) {
        this(context, name, canBack, canClose, outsideTouchable,"","");
    }

    protected void show() {
        try {
            // Any exception anywhere in show, such as a failed layout lookup, is printed by the
            // catch below, and the window is never added.
            _view = (LayoutInflater.from(mContext)).inflate(ResourceUtil.getResourcesIdByName(mContext, "layout", _name), null);
            if (_viewList == null) {
                _viewList = new LinkedHashMap<>();
            }
            // 把其他的界面都隐藏
            for (View v : _viewList.values()) {
                // This runs before the new view is put in the map, so only views shown earlier are
                // hidden.
                v.setVisibility(View.GONE);
            }
            // 点击内容区域之外时,如允许则关闭当前界面
            _view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A tap counts as outside when it lies in the root's global visible rect but
                    // not in its first child's hit rect. The root must be a ViewGroup with at
                    // least one child.
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    Rect rect = new Rect();
                    Rect rect2 = new Rect();
                    v.getGlobalVisibleRect(rect);
                    ViewGroup viewGroup = (ViewGroup) v;
                    viewGroup.getChildAt(0).getHitRect(rect2);
                    if (!rect2.contains(x, y) && rect.contains(x, y)) {
                        if (_outsideTouchable) {
                            close();
                        }
                    }
                    // Returns true whether or not it closed, so the root consumes every touch that
                    // reaches this listener.
                    return true;
                }
            });

            // Returns the view previously stored under the same name, or null on a first show.
            View replaced = _viewList.put(_name, _view);
            // A view already open under this name leaves the window before its successor is added;
            // one whose addView failed has no window to leave.
            if (replaced != null) {
                postMainThread(() -> {
                    if (replaced.getParent() != null) {
                        mWindowManager.removeViewImmediate(replaced);
                    }
                });
            }
            // 关闭按钮事件
            BtnClose_Event();

            // Taken from this instance's context, then used by every instance through the static
            // field.
            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            // FLAG_NOT_TOUCH_MODAL sends touches outside the window's bounds to the windows behind
            // it instead of to this one.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.format = PixelFormat.TRANSLUCENT;

            // 大小重置
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.verticalMargin = _offset;
            layoutParams.alpha = 1.0f;
            layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;

            // The root takes focus so that key events reach the listener below. close restores
            // this focus for the view it reveals.
            _view.setFocusableInTouchMode(true);
            _view.requestFocus();
            _view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    Log.d("-----","点击了主页返回"+_name);
                    // The fragment_login layout hands keys to the view's own onKeyDown, so the
                    // back key never calls close for it here.
                    if(_name.equals("fragment_login")){
                        return _view.onKeyDown(keyCode, event);
                    }else if(keyCode == KeyEvent.KEYCODE_BACK){
                        close();
                        Log.d("-----","点击了主页返回"+keyCode);
                        return true;
                    }else {
                        // Keys other than back are left unconsumed.
                        return false;
                    }
                }
            });

            // Added last, once every handler is in place; the registry entry already exists by
            // now.
            postMainThread(() -> mWindowManager.addView(_view, layoutParams));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void hide() {
        if (mWindowManager == null) {
            return;
        }

        if (_view == null) {
            return;
        }

        if (_name == null) {
            return;
        }
        // The removal runs on the main thread. A name that is no longer registered, for example
        // one already closed, returns without touching any window.
        postMainThread(() -> {
            try {
                if (!_viewList.containsKey(_name)) {
                    return;
                }
                _viewList.remove(_name);
                mWindowManager.removeViewImmediate(_view);
                // The last entry left in the registry becomes visible; unlike close, hide does not
                // give it focus.
                if (_viewList != null && _viewList.size() > 0) {
                    Map.Entry<String, View> lastEntry =
                            getTail(_viewList);
                    if (lastEntry == null) {
                        return;
                    }
                    if (lastEntry.getValue() == null) {
                        return;
                    }
                    lastEntry.getValue().setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    protected void close() {
        if (mWindowManager == null) {
            return;
        }

        if (_view == null) {
            return;
        }

        if (_name == null) {
            return;
        }
        // Same steps as hide, plus requestFocus on the revealed view so it receives the back key.
        postMainThread(() -> {
            try {
                if (!_viewList.containsKey(_name)) {
                    return;
                }
                _viewList.remove(_name);
                mWindowManager.removeViewImmediate(_view);
                if (_viewList != null && _viewList.size() > 0) {
                    Map.Entry<String, View> lastEntry = getTail(_viewList);
                    if (lastEntry == null) {
                        return;
                    }
                    if (lastEntry.getValue() == null) {
                        return;
                    }
                    lastEntry.getValue().setVisibility(View.VISIBLE);
                    lastEntry.getValue().requestFocus();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    protected void closeAll() {
        if (mWindowManager == null) {
            return;
        }
        postMainThread(() -> {
            try {
                // The map is cleared only after every removal succeeds; an exception from
                // removeView skips the clear.
                for (View v : _viewList.values()) {
                    mWindowManager.removeView(v);
                }
                _viewList.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /** 关闭按钮 */
    protected void BtnClose_Event() {
        // An id of 0 means no btnClose resource exists, so no handler is attached; nor is one when
        // this layout lacks the button.
        int btnClose = ResourceUtil.getResourcesIdByName(mContext, "id", "btnClose");
        if (btnClose == 0) {
            return;
        }
        if (!_canClose) {
            if (_view.findViewById(btnClose) != null) {
                _view.findViewById(btnClose).setVisibility(View.GONE);
            }
        } else if (_view.findViewById(btnClose) != null) {
            _view.findViewById(btnClose).setOnClickListener(view -> {

                // Clicks arrive on the main thread, so close or closeAll runs inline and has
                // finished before the listener is told.
                if (_canBack) {
                    close();
                } else {
                    closeAll();
                }
                if (closeListener != null) {
                    closeListener.onClose();
                }
            });
        }
    }

    private BtnCloseListener closeListener;

    public void setCloseListener(BtnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /** 关闭回调 */
    public interface BtnCloseListener {
        void onClose();
    }

    /**
     * Walks every entry to reach the last one and returns null for an empty map. A name shown
     * again keeps its old position: after showing A, B and then A again, the tail is B.
     */
    private <K, V> Map.Entry<K, V> getTail(LinkedHashMap<K, V> map) {
        Iterator<Map.Entry<K, V>> iterator = map.entrySet().iterator(); // 获取包含元素的迭代器
        Map.Entry<K, V> tail = null; // 创建映射元素的引用
        while (iterator.hasNext()) { // 循环遍历整个迭代器
            tail = iterator.next(); // 获取当前迭代的映射元素
        }
        return tail; // 返回最后的映射元素
    }

    /**
     * Needs _view from a prior show; an id of 0 makes the call do nothing.
     */
    protected void setOnClick(String btn_name, View.OnClickListener listener) {
        int btn = ResourceUtil.getResourcesIdByName(mContext, "id", btn_name);
        if (btn == 0) {
            return;
        }
        _view.findViewById(btn).setOnClickListener(listener);
    }

    /** 获取控件 */
    protected <T> T getControl(String control_name) {
        // Returns null for id 0. The cast is unchecked, so a wrong T fails only where the caller
        // uses the result.
        int control = ResourceUtil.getResourcesIdByName(mContext, "id", control_name);
        if (control == 0) {
            return null;
        }
        return (T) _view.findViewById(control);
    }


    public interface MainTheardCallback {
        public void run();
    }

    /**
     * On the main thread the callback runs before this returns. Any other thread only posts it, so
     * the callback runs later and the caller does not wait for it.
     */
    public static void postMainThread(MainTheardCallback callback) {
        if (isMainThread()) {
            callback.run();
            return;
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> callback.run());

    }


    public static boolean isMainThread() {
        // A thread without a looper gets null from myLooper, which gives false.
        return (Looper.getMainLooper() == Looper.myLooper());
    }
}
