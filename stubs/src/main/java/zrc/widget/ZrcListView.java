/* Stand-in for zrc's ZrcListView (a GitHub-only widget, not on Maven): a ListView that can be
 * pulled down at its top; pulling past the header's height and letting go starts a refresh
 * (OnStartListener) that setRefreshSuccess ends. The header is drawn above the shifted items, not
 * added as a header view, so getAdapter() stays the caller's adapter. */
package zrc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * This stub builds on android.widget.ListView and inherits its behaviour, while zrc's ZrcListView
 * builds on the library's own list base class rather than ListView.
 */
public class ZrcListView extends ListView {
    private static final int SUCCESS_SHOW_TIME = 600;

    public interface OnStartListener {
        void onStart();
    }

    public interface OnItemClickListener {
        void onItemClick(ZrcListView parent, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(ZrcListView parent, View view, int position, long id);
    }

    private SimpleHeader header;
    private Footable footable;
    private OnStartListener onRefreshStartListener;
    private final int touchSlop;
    private float downY;
    private boolean pulling;
    /** How far the items are shifted down by the pull, in pixels. */
    private int pull;
    private boolean refreshing;

    private final Runnable hideHeader = new Runnable() {
        @Override
        public void run() {
            refreshing = false;
            pull = 0;
            if (header != null) {
                header.setState(SimpleHeader.STATE_PULL);
            }
            invalidate();
        }
    };

    public ZrcListView(Context context) {
        this(context, null);
    }

    public ZrcListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public ZrcListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeadable(SimpleHeader header) {
        this.header = header;
    }

    public void setFootable(Footable footable) {
        this.footable = footable;
    }

    public void setOnRefreshStartListener(OnStartListener listener) {
        onRefreshStartListener = listener;
    }

    /** Ends a refresh: the header says so briefly, then closes. */
    public void setRefreshSuccess() {
        if (header != null && refreshing) {
            header.setState(SimpleHeader.STATE_SUCCESS);
            invalidate();
            removeCallbacks(hideHeader);
            postDelayed(hideHeader, SUCCESS_SHOW_TIME);
        } else {
            hideHeader.run();
        }
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(ZrcListView.this, view, position, id);
            }
        });
    }

    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(listener == null ? null : new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return listener.onItemLongClick(ZrcListView.this, view, position, id);
            }
        });
    }

    private boolean isAtTop() {
        return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // recorded here: a child may take the down event before the list sees it
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (header == null || refreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!pulling && dy > touchSlop && isAtTop()) {
                    pulling = true;
                    // the list itself does not move while it is pulled
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (pulling) {
                    pull = (int) Math.max(0, dy / 2);
                    header.setState(pull >= header.getHeight() ? SimpleHeader.STATE_RELEASE : SimpleHeader.STATE_PULL);
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (pull >= header.getHeight()) {
                        refreshing = true;
                        pull = header.getHeight();
                        header.setState(SimpleHeader.STATE_REFRESHING);
                        if (onRefreshStartListener != null) {
                            onRefreshStartListener.onStart();
                        }
                    } else {
                        pull = 0;
                    }
                    invalidate();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (pull > 0 && header != null) {
            if (header.draw(canvas, 0, 0, getWidth(), pull)) {
                invalidate();
            }
            canvas.save();
            canvas.translate(0, pull);
            super.dispatchDraw(canvas);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
        if (footable != null && getChildCount() > 0 && getAdapter() != null
                && getLastVisiblePosition() == getAdapter().getCount() - 1) {
            int top = getChildAt(getChildCount() - 1).getBottom() + pull;
            if (footable.draw(canvas, 0, top, getWidth(), top + footable.getHeight())) {
                invalidate();
            }
        }
    }
}
