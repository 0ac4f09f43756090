/* Stand-in for the gghl wheel date picker (a copied GitHub widget, not on Maven): picks a date,
 * and a time when hasTime, with the platform DatePicker and TimePicker found in the given view
 * (they are added to it when it has none; a date-only picker hides the TimePicker). */
package com.gghl.view.wheelview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

public class WheelMain {
    /** Screen height in pixels, set by the caller. */
    public int screenheight;
    private final boolean hasTime;
    private DatePicker datePicker;
    private TimePicker timePicker;

    public WheelMain(View view, boolean hasTime) {
        this.hasTime = hasTime;
        datePicker = find(view, DatePicker.class);
        if (datePicker == null && view instanceof ViewGroup) {
            datePicker = new DatePicker(view.getContext());
            ((ViewGroup) view).addView(datePicker, 0);
        }
        if (hasTime) {
            timePicker = find(view, TimePicker.class);
            if (timePicker == null && view instanceof ViewGroup) {
                timePicker = new TimePicker(view.getContext());
                ((ViewGroup) view).addView(timePicker, 1);
            }
            timePicker.setIs24HourView(true);
        } else {
            // a date-only picker shows no time
            TimePicker unused = find(view, TimePicker.class);
            if (unused != null) {
                unused.setVisibility(View.GONE);
            }
        }
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** month is zero-based, as in Calendar. */
    public void initDateTimePicker(int year, int month, int day, int h, int m) {
        datePicker.init(year, month, day, null);
        if (hasTime) {
            timePicker.setCurrentHour(h);
            timePicker.setCurrentMinute(m);
        }
    }

    /** "y-M-d H:m" with time, else "y-M-d"; the month is one-based. */
    public String getTime() {
        StringBuilder sb = new StringBuilder();
        sb.append(datePicker.getYear()).append("-").append(datePicker.getMonth() + 1).append("-")
                .append(datePicker.getDayOfMonth());
        if (hasTime) {
            sb.append(" ").append(timePicker.getCurrentHour()).append(":").append(timePicker.getCurrentMinute());
        }
        return sb.toString();
    }
}
