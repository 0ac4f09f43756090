/*
 * Null-tolerant helpers for common view, keyboard, dialog, bitmap, cookie and fragment chores.
 * Most of them return quietly when given null, so callers can pass the results of findViewById or
 * getActivity directly. The keyboard-hiding helpers all funnel into hideInputMethod(Context,
 * IBinder). That method needs a window token, taken from the focused view or, failing that, the
 * window's decor view.
 */
package com.garnonia.mo.client.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.garnonia.mo.client.activity.FragmentInstallable;

/**
 * 界面相关的工具方法，"Safe"结尾的方法都允许传入null
 */
public class UiUtilities {

    private UiUtilities() {
    }

    public static void setVisibilitySafe(View v, int visibility) {
        // Calls setVisibility only when the value actually differs from the current one.
        if (v != null && v.getVisibility() != visibility) {
            v.setVisibility(visibility);
        }
    }

    public static void setVisibilitySafe(View parent, int viewId, int visibility) {
        if (parent != null) {
            // findViewById may return null, and the single-view overload ignores that case.
            setVisibilitySafe(parent.findViewById(viewId), visibility);
        }
    }

    public static void setEnabledSafe(View v, boolean enabled) {
        if (v != null) {
            v.setEnabled(enabled);
        }
    }

    public static void setEnabledSafe(View parent, int viewId, boolean enabled) {
        if (parent != null) {
            setEnabledSafe(parent.findViewById(viewId), enabled);
        }
    }

    public static void setActivatedSafe(View v, boolean activated) {
        if (v != null) {
            v.setActivated(activated);
        }
    }

    public static void setBackgroundResourceSafe(View parent, int viewId, int resId) {
        if (parent != null) {
            View v = parent.findViewById(viewId);
            if (v != null) {
                v.setBackgroundResource(resId);
            }
        }
    }

    /**
     * 隐藏软键盘
     * @return 键盘原来是显示的则返回true
     */
    public static boolean hideInputMethod(Activity activity) {
        if (activity == null) {
            return false;
        }
        // With no focused view, the decor view's token still identifies the activity window, so
        // the keyboard can still be hidden.
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        return hideInputMethod(activity, focus.getWindowToken());
    }

    public static boolean hideInputMethod(Dialog dialog) {
        if (dialog == null) {
            return false;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return false;
        }
        // Falls back to the dialog window's decor view, so the token used belongs to the dialog's
        // window rather than the activity's.
        View focus = dialog.getCurrentFocus();
        if (focus == null) {
            focus = window.getDecorView();
        }
        return hideInputMethod(dialog.getContext(), focus.getWindowToken());
    }

    public static boolean hideInputMethod(Context context, IBinder windowToken) {
        if (context == null || windowToken == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow returns true only when a keyboard was shown and got hidden. Flag
        // 0 hides it regardless of how it was opened.
        return imm != null && imm.hideSoftInputFromWindow(windowToken, 0);
    }

    public static void showInputMethod(Context context, View v) {
        if (context == null || v == null) {
            return;
        }
        // Focus is requested first, because showSoftInput acts on the focused view. SHOW_IMPLICIT
        // marks the request as not made directly by the user.
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void requestFocus(View v) {
        if (v != null) {
            // Making the view focusable in touch mode lets requestFocus succeed even while the
            // device is in touch mode.
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            v.requestFocus();
        }
    }

    public static void dismissDialog(Dialog dialog) {
        // isShowing skips dialogs already dismissed. dismiss can still throw
        // IllegalArgumentException when the dialog's window is no longer attached, which is
        // swallowed.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // 窗口已经脱离，忽略
            }
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            // Skips bitmaps already recycled. After this call the bitmap must not be drawn again.
            bitmap.recycle();
        }
    }

    /**
     * 清除WebView的所有cookie
     */
    public static void removeAllCookie(Context context) {
        // CookieSyncManager must exist before its getInstance can be called. sync then pushes the
        // removal to persistent storage.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    public static Bitmap getDrawalbe(Context context, int resId) {
        // Decodes the resource at full size. A resource that cannot be decoded returns null.
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static void onInstallFragment(Fragment fragment) {
        // Only activities implementing FragmentInstallable are told. A detached fragment has a
        // null activity, fails the instanceof test, and is ignored.
        if (fragment != null && fragment.getActivity() instanceof FragmentInstallable) {
            ((FragmentInstallable) fragment.getActivity()).onInstallFragment(fragment);
        }
    }

    public static void onUninstallFragment(Fragment fragment) {
        if (fragment != null && fragment.getActivity() instanceof FragmentInstallable) {
            ((FragmentInstallable) fragment.getActivity()).onUninstallFragment(fragment);
        }
    }
}
