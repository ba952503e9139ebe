package com.pelrero.homenetwork;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelrero.homenetwork.activities.LoaderActivity;
import com.pelrero.homenetwork.activities.MainScreenActivity;
import com.pelrero.homenetwork.routerstub.RouterStandIn;
import com.pelrero.homenetwork.utils.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would, against the router stand-in on loopback: activities that the app
 * starts are launched in turn, background tasks and the main looper run until the app settles.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final String KEY = "key-1234";
    protected static final String MODEL = "Home Gateway HG100";

    // The app reads its router addresses once, so one set of loopback ports serves the whole run.
    static {
        port("homenetwork.api.homeware");
        port("homenetwork.api.legacy");
        port("homenetwork.gateway");
    }

    private static final AtomicInteger sRunning = new AtomicInteger();
    private static final ExecutorService sPool = Executors.newCachedThreadPool();

    /** Runs the app's background tasks on threads of their own, counted so that settle() can wait. */
    protected static final Executor BACKGROUND = new Executor() {
        @Override
        public void execute(final Runnable task) {
            sRunning.incrementAndGet();
            sPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        sRunning.decrementAndGet();
                    }
                }
            });
        }
    };

    protected RouterStandIn mRouter;
    protected RouterStandIn mGateway;
    protected final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    protected final List<Intent> mExternal = new ArrayList<>();

    private static void port(String property) {
        if (System.getProperty(property) == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty(property, "http://127.0.0.1:" + socket.getLocalPort());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static int portOf(String property) {
        String url = System.getProperty(property);
        return Integer.parseInt(url.substring(url.lastIndexOf(':') + 1));
    }

    @Before
    public void resetApp() throws Exception {
        Field instance = WebServices.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field started = HomeNetworkLifecycleHandler.class.getDeclaredField("sStartedActivities");
        started.setAccessible(true);
        started.set(null, 0);
        for (int i = 0; i < 10; i++) {
            HomeNetwork.activityPaused(i);
        }
        ShadowPausedAsyncTask.overrideExecutor(BACKGROUND);
        setWifi(true);
    }

    @After
    public void stopRouters() {
        settle();
        if (mRouter != null) {
            mRouter.stop();
        }
        if (mGateway != null) {
            mGateway.stop();
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static AppPreferences prefs() {
        return new AppPreferences(app());
    }

    /** Starts the router's API where the app looks for a homeware or a legacy router. */
    protected RouterStandIn startRouter(boolean legacy) throws Exception {
        mRouter = new RouterStandIn("127.0.0.1", portOf(legacy ? "homenetwork.api.legacy" : "homenetwork.api.homeware"),
                legacy, KEY, MODEL);
        mRouter.start();
        return mRouter;
    }

    /** Serves only the gateway's own web page, naming the given model; no router API answers. */
    protected void startGatewayPage(String model) throws Exception {
        mGateway = new RouterStandIn("127.0.0.1", portOf("homenetwork.gateway"), false, KEY, model);
        mGateway.start();
    }

    protected void setWifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    /** A router that was found and signed in to before, as the app stores it. */
    protected void signedIn(boolean legacy) throws Exception {
        startRouter(legacy);
        prefs().saveAccessKey(KEY);
    }

    /** Runs background tasks and the main looper until nothing is left to do. */
    protected void settle() {
        for (int quiet = 0; quiet < 3; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (sRunning.get() > 0) {
                quiet = 0;
            } else {
                quiet++;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets time pass for the app's delayed work, then settles. */
    protected void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    protected <T extends Activity> T launch(Class<T> activity) {
        return launch(new Intent(app(), activity));
    }

    /** Starts an activity as the launcher would, then follows the app until it settles. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch(Intent intent) {
        open(intent);
        follow();
        return (T) current();
    }

    protected Activity current() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
    }

    /**
     * Settles, then starts each activity the app asked for and returns to the one below when the
     * top one finishes, until the app stops moving.
     */
    protected Activity follow() {
        boolean moved = true;
        while (moved) {
            settle();
            moved = false;
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null) {
                moved = true;
                if (next.getComponent() == null) {
                    mExternal.add(next);
                } else {
                    open(next);
                }
            } else if (!mStack.isEmpty() && current().isFinishing()) {
                moved = true;
                mStack.remove(mStack.size() - 1).pause().stop().destroy();
                if (!mStack.isEmpty()) {
                    mStack.get(mStack.size() - 1).restart().resume();
                }
            }
        }
        return current();
    }

    private void open(Intent intent) {
        ComponentName component = intent.getComponent();
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!mStack.isEmpty()) {
                finishTop();
            }
        }
        int existing = -1;
        for (int i = 0; i < mStack.size(); i++) {
            if (mStack.get(i).get().getComponentName().equals(component)) {
                existing = i;
            }
        }
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && existing >= 0) {
            while (mStack.size() > existing + 1) {
                finishTop();
            }
        }
        // MainScreenActivity is singleTop: on top it gets the intent instead of a new instance.
        if (existing >= 0 && existing == mStack.size() - 1
                && component.getClassName().endsWith(".MainScreenActivity")) {
            mStack.get(existing).newIntent(intent).resume();
            return;
        }
        if (!mStack.isEmpty() && !current().isFinishing()) {
            mStack.get(mStack.size() - 1).pause().stop();
        }
        try {
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            mStack.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void finishTop() {
        ActivityController<? extends Activity> top = mStack.remove(mStack.size() - 1);
        top.get().finish();
        top.pause().stop().destroy();
    }

    protected View view(int id) {
        return current().findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        follow();
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The texts a view shows, in layout order, lists' rows included. */
    protected static List<String> texts(View root) {
        List<View> views = new ArrayList<View>();
        collect(root, views);
        List<String> out = new ArrayList<String>();
        for (View v : views) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    /** The texts of the latest dialog that the current screen shows, or "". */
    protected String dialogTexts() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()
                || ((android.content.ContextWrapper) dialog.getContext()).getBaseContext() != current()) {
            return "";
        }
        return texts(dialog.getWindow().getDecorView()).toString();
    }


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

    /** The texts the screen shows, lists' rows included, as one line. */
    protected String screen() {
        return shown().toString();
    }

    /** The texts the screen shows, lists' rows included. */
    protected List<String> shown() {
        return texts(current().getWindow().getDecorView());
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

    protected void tapDialog(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    protected void dialogOk() {
        tapDialog(R.id.dialog_default_btn_positive);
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
