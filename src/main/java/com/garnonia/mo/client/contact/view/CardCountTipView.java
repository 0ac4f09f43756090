/*
 * A TextView that shows how many cards a CardController holds and hides itself when there are one
 * or fewer. It registers an inner Observer with the controller. Each count change is posted as a
 * message to a Handler, and the Handler applies the visibility and text on the thread that created
 * the view. setCardController must run before the view is shown, and detaching from the window
 * unregisters the observer.
 */
package com.garnonia.mo.client.contact.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garnonia.mo.client.contact.CardController;
import com.garnonia.mo.client.util.UiUtilities;

/**
 * 联系人名片模式提示个数 View ，需 Use setCardController() must after
 * activity.onCreateView() and before layout.
 * 
 */
public class CardCountTipView extends TextView {
    public static final int MSG_SHOW_COUNT = 0;
    protected static final int MSG_HIDEN = 1;
    private CardController cardController;
    private Observer observer;

    /**
     * Created during construction, so it is bound to the constructing thread's looper. This lets
     * count changes arriving from any thread be applied there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_COUNT:
                    UiUtilities.setVisibilitySafe(CardCountTipView.this, View.VISIBLE);
                    // msg.obj carries the Integer count from the observer.
                    setText(String.valueOf(msg.obj));
                    break;
                case MSG_HIDEN:
                    UiUtilities.setVisibilitySafe(CardCountTipView.this, View.GONE);
                    break;
                default:
                    break;
            }
        };
    };

    public CardCountTipView(Context context) {
        super(context);
    }

    public CardCountTipView(Context context, AttributeSet set) {
        super(context, set);
    }

    /**
     * Unregisters from any earlier controller first, so the view never listens to two controllers.
     * It then pushes the current size at once, so the tip is correct before the first change. The
     * argument must be non-null.
     */
    public void setCardController(CardController cardController) {
        if (this.cardController != null) {
            this.cardController.removeObserver(observer);
        }
        this.cardController = cardController;
        observer = new Observer();
        observer.onCardCountChange(this.cardController.size());
        this.cardController.addObserver(observer);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (cardController != null) {
            cardController.removeObserver(observer);
        }
    }

    private class Observer implements CardController.Observer {

        @Override
        public void onCardCountChange(int count) {
            // Counts of 0 and 1 hide the view; a count of 3 shows "3".
            if (count <= 1) {
                handler.sendMessage(handler.obtainMessage(MSG_HIDEN));
            } else {
                handler.sendMessage(handler.obtainMessage(MSG_SHOW_COUNT, Integer.valueOf(count)));
            }
        }
    }
}
