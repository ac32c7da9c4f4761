package com.allator.pro.jobFlow;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.allator.pro.Device;
import com.allator.pro.R;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** What a person does on screens the host's Device has no single step for. */
public final class Taps {
    private Taps() {
    }

    public static String text(Device device, int id) {
        return ((TextView) device.view(id)).getText().toString();
    }

    /** Taps the field, types the place in the Places screen and confirms it. */
    public static void pickPlace(Device device, int field, String typed) {
        device.click(field);
        device.pickPlace(typed);
        // Back on the screen (or popup) of the field, once what it loads on resume is done.
        device.waitFor(() -> !(device.current() instanceof AutocompleteActivity) && (device.dialog() != null
                ? device.dialog().findViewById(field) : device.current().findViewById(field)) != null, "the place");
    }

    /** Taps the Home tab; this host's missing Play services dialog is closed as a person would. */
    public static void home(Device device) {
        device.tap("Home");
        device.settle();
        if (device.dialog() != null && device.texts().contains("Google Play services")) {
            device.back();
        }
    }

    /**
     * Taps a day of the month shown in the scheduler's calendar: the day cells are looked over
     * until the screen names the wanted day.
     */
    public static void tapDay(Device device, Calendar day) {
        CompactCalendarView calendar = device.view(R.id.compactcalendar_view);
        String wanted = new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(day.getTime());
        int width = calendar.getWidth() / 7;
        int height = calendar.getHeightPerDay();
        for (int row = 1; row <= 6; row++) {
            for (int column = 0; column < 7; column++) {
                touch(device, calendar, column * width + width / 2f, row * height + height / 2f);
                if (wanted.equals(text(device, R.id.tittleText))) {
                    return;
                }
            }
        }
        throw new AssertionError("No day " + wanted + " in the calendar");
    }

    /** A finger tap at a point of the view. */
    public static void touch(Device device, View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        device.step();
    }
}
