package jp.co.velralio.advop.scanner.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.velralio.advop.scanner.R;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import standin.device.StartPanel;

/**
 * Drives the settings pages (ScanSetActivity) from the main screen as the user does: the main
 * screen's setting key, taps on rows, the back key and OK.
 */
class SettingPages {
    private final StartPanel mPanel;
    private ActivityController<ScanSetActivity> mPage;

    SettingPages(StartPanel panel) {
        mPanel = panel;
    }

    /** Clicks a setting key of the main screen and brings up the page it asks for. */
    void open(int key) throws InterruptedException {
        mPanel.main.findViewById(key).performClick();
        mPage = StartPanel.open(mPanel.mainController, ScanSetActivity.class);
        mPanel.idle(50);
    }

    /**
     * Taps the row that shows {@code text}: its background where the row has one (the pages
     * select on touch), else the list item (the menus select on item click).
     */
    void pick(String text) throws InterruptedException {
        View row = find(window(), text);
        if (row == null) {
            throw new AssertionError("not shown: " + text);
        }
        while (!(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        AbsListView list = (AbsListView) row.getParent();
        View back = row.findViewById(R.id.img_back);
        if (back != null) {
            long now = SystemClock.uptimeMillis();
            back.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            back.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        } else {
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
        mPanel.idle(50);
    }

    /** Presses the panel's back key. */
    void back() throws InterruptedException {
        mPage.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mPage.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        mPanel.idle(50);
    }

    /** Clicks OK: the page closes and hands its result back to the main screen. */
    void ok() throws InterruptedException {
        for (View view : window().getTouchables()) {
            if (view.getId() == R.id.btn_ok && view.isShown()) {
                view.performClick();
            }
        }
        StartPanel.back(mPanel.mainController, mPage);
        mPanel.idle(50);
    }

    /** Turns the panel: the open page is made again, its retained fragments kept. */
    void turn() throws InterruptedException {
        mPage.recreate();
        mPanel.idle(50);
    }

    /** The process died behind the open page: a new page is made from its saved state alone. */
    void restore() throws InterruptedException {
        Bundle state = new Bundle();
        mPage.pause().saveInstanceState(state).stop().destroy();
        mPage = Robolectric.buildActivity(ScanSetActivity.class, mPage.getIntent()).setup(state);
        mPanel.idle(50);
    }

    /** @return whether the row that shows {@code text} has the checked radio mark */
    boolean marked(String text) {
        View row = find(window(), text);
        while (row.findViewById(R.id.img_radio) == null) {
            row = (View) row.getParent();
        }
        ImageView radio = (ImageView) row.findViewById(R.id.img_radio);
        return Shadows.shadowOf(radio.getDrawable()).getCreatedFromResId() == R.drawable.com_icon_raio_w;
    }

    /** @return whether the open page shows {@code text} */
    boolean shows(String text) {
        return find(window(), text) != null;
    }

    /** @return the text the main screen shows in the view {@code id} */
    String main(int id) {
        return ((TextView) mPanel.main.findViewById(id)).getText().toString();
    }

    private View window() {
        return mPage.get().getWindow().getDecorView();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
