package com.pelrero.homenetwork;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.pelrero.homenetwork.activities.LoaderActivity;
import com.pelrero.homenetwork.activities.LoginActivity;
import com.pelrero.homenetwork.routerstub.RouterStandIn;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The start (see README): runs the app from its launcher against the router stand-in and prints
 * the screen it settles on. Run on its own with -Dtest=StartApp; the test run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        // Boolean.getBoolean reads a system property, so only -Dlegacy=true selects the legacy
        // API.
        boolean legacy = Boolean.getBoolean("legacy");
        // The port comes from a property named after the chosen API; the router key defaults to
        // 1234 and the model to MODEL.
        mRouter = new RouterStandIn("127.0.0.1", portOf(legacy ? "homenetwork.api.legacy" : "homenetwork.api.homeware"),
                legacy, System.getProperty("router.key", "1234"), System.getProperty("model", MODEL));
        mRouter.start();
        System.out.println("Router stand-in (" + (legacy ? "legacy" : "homeware") + ") at " + mRouter.getUrl());

        launch(LoaderActivity.class);
        String login = System.getProperty("login");
        // Typing happens only when the loader routed to login and a login property is set;
        // otherwise the screen reached is reported as it is.
        if (current() instanceof LoginActivity && login != null) {
            System.out.println("Login screen: typing the access key and pressing login");
            ((EditText) view(R.id.act_login_access_key_edt)).setText(login);
            click(R.id.act_login_login_btn);
        }

        View root = current().getWindow().getDecorView();
        System.out.println("Screen: " + current().getClass().getSimpleName());
        for (String text : texts(root)) {
            System.out.println("  " + text);
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (!dialogTexts().isEmpty()) {
            System.out.println("Dialog: " + dialogTexts());
        }
        // A failure to draw or write the picture, such as a zero-sized view, is only printed, so
        // the screen is still listed.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("Screenshot: target/start-screen.png");
        } catch (Throwable e) {
            System.out.println("No screenshot: " + e);
        }
    }
}
