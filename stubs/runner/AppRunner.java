/*
 * Start runner: does the host's part and no more. It starts the evaluation server stand-in, points
 * the app at it, starts the manifest's launcher activity under Robolectric (the host here) and
 * prints the page that activity shows.
 */
package runner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.EvaluationServer;

@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void start() throws Exception {
        EvaluationServer server = EvaluationServer.local();
        System.out.println("server stand-in: " + server.address());
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        WebView page = (WebView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        System.out.println(launcher.getClass().getSimpleName() + " shows " + url);
        try (InputStream in = app.getAssets().open(url.substring("file:///android_asset/".length()))) {
            System.out.println(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
