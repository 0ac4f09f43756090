/*
 * A draggable floating button placed through WindowManager. onTouchEvent moves the window under
 * the finger, switches to the pressed icon, and sorts each gesture into a click, a long press or a
 * drag. updateViewPosition passes this view and the shared params to updateViewLayout, which needs
 * the view to have been added to that window manager first, so callers should add it using
 * getWindowManager and getParams. The click and long-click listeners live in private fields and
 * fire only from this touch logic. The normal icon returns 2 s after release through the handler.
 */
package com.garnonia.mo.client.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.garnonia.mo.client.R;

/**
 * 悬浮窗
 */
public class FloatView extends ImageView {
    private float x;
    private float y;
    private float mTouchX;
    private float mTouchY;
    private float mStartX;
    private float mStartY;
    private View.OnClickListener mClickListener;
    private OnLongClickListener mLongClickListener;

    /**
     * A release counts as a click only if it moved under OFFSET on both axes and lasted under
     * INTERVAL ms: 60 px right and 30 px down after 300 ms is a click, the same move after 700 ms
     * is not.
     */
    private static final int OFFSET = 100;// 应该根据密度来计算
    private static final int INTERVAL = 500;// 点击事件最大值
    private static final int MAXINTERVAL = 1000;// 长按触发时间
    private static final int TOUCH_SLOP = 20;// 触摸响应灵敏度
    private long mTouchDur = 0;

    private Runnable mLongPressRunnable;

    private static final int BG_NORMAL = 0;
    private static final int BG_NORMAL_DELAYED = 2000;
    /**
     * A Handler built without a Looper binds to the constructing thread's looper, so the view must
     * be created on a thread that has one, such as the main thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BG_NORMAL:
                    setImageResource(R.drawable.icon_voice_helper_nor);
                    break;
            }
        }

    };

    public FloatView(Context context) {
        super(context);
        // All three constructors build the same long-press runnable; it is posted on touch down
        // and removed on drag or release.
        mLongPressRunnable = new Runnable() {

            @Override
            public void run() {
                if (mLongClickListener != null) {
                    mLongClickListener.onLongClick(FloatView.this);
                }
            }
        };
    }

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLongPressRunnable = new Runnable() {

            @Override
            public void run() {
                if (mLongClickListener != null) {
                    mLongClickListener.onLongClick(FloatView.this);
                }
            }
        };
    }

    public FloatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLongPressRunnable = new Runnable() {

            @Override
            public void run() {
                if (mLongClickListener != null) {
                    mLongClickListener.onLongClick(FloatView.this);
                }
            }
        };
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    public WindowManager.LayoutParams getParams() {
        return windowManagerParams;
    }

    /**
     * Field initializers run after the superclass constructor and before each constructor body, so
     * getContext() is already available here.
     */
    private WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams();
    private WindowManager windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(
            Context.WINDOW_SERVICE);

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // 获取相对屏幕的坐标，即以屏幕左上角为原点
        Rect frame = new Rect();
        this.getWindowVisibleDisplayFrame(frame);
        // frame.top is taken as the status bar height and subtracted from the raw y, giving the
        // coordinate used for the window's y.
        int statusBarHeight = frame.top;// 状态栏的高度
        x = event.getRawX();
        y = event.getRawY() - statusBarHeight;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Offset of the finger inside the view, subtracted in updateViewPosition so the
                // same grab point stays under the finger while dragging.
                mTouchX = event.getX();
                mTouchY = event.getY();
                mStartX = x;
                mStartY = y;

                mTouchDur = System.currentTimeMillis();
                setImageResource(R.drawable.icon_voice_helper_pre);
                postDelayed(mLongPressRunnable, MAXINTERVAL);
                // Drops any pending reset from an earlier release so the pressed icon stays for
                // the whole press.
                handler.removeMessages(BG_NORMAL);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                updateViewPosition();
                // Moving more than TOUCH_SLOP from the start cancels the long press, though the
                // view has already been moved with the finger.
                if (Math.abs(mStartX - x) > TOUCH_SLOP || Math.abs(mStartY - y) > TOUCH_SLOP) {
                    removeCallbacks(mLongPressRunnable);
                }
                break;
            case MotionEvent.ACTION_UP:
                // mTouchDur holds the press start time until here and the press duration from here
                // on.
                mTouchDur = System.currentTimeMillis() - mTouchDur;
                handler.sendEmptyMessageDelayed(BG_NORMAL, BG_NORMAL_DELAYED);

                updateViewPosition();

                mTouchX = mTouchY = 0;

                if ((Math.abs(x - mStartX) < OFFSET && Math.abs(y - mStartY) < OFFSET && mTouchDur < INTERVAL)
                        && mClickListener != null) {
                    mClickListener.onClick(this);
                }
                // If the long press already fired after MAXINTERVAL ms, the duration is at least
                // 1000 ms, so the click test above cannot also pass.
                removeCallbacks(mLongPressRunnable);
                break;
        }
        return false;

    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        mClickListener = l;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        this.mLongClickListener = l;
    }

    private void updateViewPosition() {
        // 更新浮动窗口位置参数
        windowManagerParams.x = (int) (x - mTouchX);// 相对于屏幕左上角的x坐标
        windowManagerParams.y = (int) (y - mTouchY);// 相对于屏幕左上角的y坐标

        windowManager.updateViewLayout(this, windowManagerParams); // 刷新显示
    }

}
