package com.zendetro.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Drives the app as its pages and the host do: page calls, started intents and the main looper. */
final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Runs the main looper until the condition holds; AsyncTask and OkHttp work on real threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 30 seconds.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // idle runs queued main-thread work, such as onPostExecute and started activities.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The short sleep lets background threads make progress between checks.
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Waits for the next activity the app starts, checks its class and starts it as the host would. */
    static <T extends Activity> T next(Class<T> type) throws InterruptedException {
        // Peeks first so that the intent is consumed only once it exists.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, as the system would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static ShadowWebView web(Activity activity, int id) {
        return shadowOf((WebView) activity.findViewById(id));
    }

    /** The object a page reaches as window.jsInterface. */
    @SuppressWarnings("unchecked")
    static <T> T js(Activity activity, int id) {
        // The name has to match the one passed to addJavascriptInterface.
        return (T) web(activity, id).getJavascriptInterface("jsInterface");
    }

    /** Logs in on the launcher's page and returns the download screen that opens. */
    static DownloadActivityNew login() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The explicit type argument is needed because js is generic and its result is used
        // directly.
        AppTestSupport.<MainActivity.JsInterationMain>js(main, R.id.mainviewid).login("teacher01", "123456");
        return next(DownloadActivityNew.class);
    }

    /** Logs in and waits until the download screen has opened the level list. */
    static AssLevelActivity loginAndDownload() throws InterruptedException {
        // The download page itself starts the level list, so the result of login is not needed
        // here.
        login();
        return next(AssLevelActivity.class);
    }
}
