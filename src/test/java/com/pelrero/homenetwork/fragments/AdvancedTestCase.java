package com.pelrero.homenetwork.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.TextView;

import com.pelrero.homenetwork.AppTestCase;
import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.activities.LoaderActivity;
import com.pelrero.homenetwork.activities.MainScreenActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Moves through the main screen's menus as a user would: taps what shows a text, types into
 * fields, reads what the screen shows (a list's rows as its adapter builds them).
 */
public abstract class AdvancedTestCase extends AppTestCase {

    /** Signed in before, started from the launcher, then a start-menu item tapped. */
    protected void open(boolean legacy, String menuItem) throws Exception {
        signedIn(legacy);
        launch(LoaderActivity.class);
        assertTrue(current() instanceof MainScreenActivity);
        tap(menuItem);
    }

    protected List<View> views() {
        List<View> out = new ArrayList<View>();
        collect(current().getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.add(view);
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                collect(adapter.getView(i, null, list), out);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The texts the screen shows, lists' rows included. */
    protected List<String> shown() {
        List<String> out = new ArrayList<String>();
        for (View v : views()) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    protected View find(int id) {
        for (View v : views()) {
            if (v.getId() == id) {
                return v;
            }
        }
        fail("not on screen: " + current().getResources().getResourceEntryName(id) + " in " + shown());
        return null;
    }

    /** Taps the row or button that shows the text. */
    protected void tap(String text) {
        for (View v : views()) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                View target = v;
                while (target != null && !target.isClickable()) {
                    target = target.getParent() instanceof View ? (View) target.getParent() : null;
                }
                if (target != null) {
                    target.performClick();
                    go();
                    return;
                }
            }
        }
        fail("nothing to tap shows " + text + " in " + shown());
    }

    protected void tap(int id) {
        find(id).performClick();
        go();
    }

    protected void type(int id, String text) {
        ((TextView) find(id)).setText(text);
        go();
    }

    /**
     * Texts of the latest dialog while it shows. The app's dialogs have no owner activity, which
     * the harness's dialogTexts() asks for.
     */
    protected static String dialog() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? ""
                : texts(dialog.getWindow().getDecorView(), new ArrayList<String>()).toString();
    }

    protected void dialogOk() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_default_btn_positive).performClick();
        go();
    }

    /** Follows the app, letting screen transitions run to their end. */
    protected void go() {
        follow();
        advance(1000);
        follow();
    }

    protected String title() {
        return text(R.id.toolbar_title);
    }

    /** An item of one of the router's lists, by id. */
    protected JSONObject routerItem(String list, int id) throws Exception {
        JSONArray items = new JSONObject(mRouter.getState()).getJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == id) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }
}
