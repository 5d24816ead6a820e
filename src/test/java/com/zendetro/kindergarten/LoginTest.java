/*
 * Checks the login page and what follows it, with the app's state read from the APP_STORAGE_INFO
 * SharedPreferences. A good login must store the server's reply and ticket and open
 * DownloadActivityNew. A wrong password or a server failure must be shown on the page through a
 * javascript:showMsg call loaded into the WebView. A stored INI_SUCCESS skips login and opens
 * AssLevelActivity. Each test starts from fresh server data through the @Before call.
 */
package com.zendetro.kindergarten;

import static com.zendetro.kindergarten.AppTestSupport.js;
import static com.zendetro.kindergarten.AppTestSupport.next;
import static com.zendetro.kindergarten.AppTestSupport.waitFor;
import static com.zendetro.kindergarten.AppTestSupport.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.JsonParser;
import com.zendetro.utils.Constant;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.EvaluationServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void startServer() throws Exception {
        // The returned server is not needed; the call resets the server's data and tickets and
        // points the app at the server.
        EvaluationServer.local();
    }

    private SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constant.APP_STORAGE_INFO, Context.MODE_PRIVATE);
    }

    @Test
    public void launcherShowsLoginPage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest, so this test checks which activity the app
        // really starts on, instead of naming one.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertEquals(Constant.OFFLINE_PAGE, web(launcher, R.id.mainviewid).getLastLoadedUrl());
        // A plain start shows no download-failure note; a canceled download does (see
        // DownloadTest).
        assertFalse(AppTestSupport.<MainActivity.JsInterationMain>js(launcher, R.id.mainviewid).isDownloadFail());
    }

    @Test
    public void goodLoginKeepsReplyAndOpensDownload() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Calls the page's script interface the same way the login page's script would.
        AppTestSupport.<MainActivity.JsInterationMain>js(main, R.id.mainviewid).login("teacher02", "abc123");
        next(DownloadActivityNew.class);
        String reply = preferences().getString(Constant.LOGIN_STORAGE_INFO, "");
        // The whole reply is kept as a JSON string, and its ticketid is also stored on its own;
        // the two must match.
        assertEquals("阳光幼儿园", JsonParser.parseString(reply).getAsJsonObject()
                .getAsJsonObject("kindergarteninfo").get("name").getAsString());
        assertEquals(JsonParser.parseString(reply).getAsJsonObject().get("ticketid").getAsString(),
                preferences().getString(Constant.TICKETID, ""));
        // The login activity finishes once the download screen opens.
        assertTrue(main.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.<MainActivity.JsInterationMain>js(main, R.id.mainviewid).login("teacher01", "wrong");
        // The reply comes back asynchronously, so the test polls until the WebView has been given
        // a javascript: URL.
        waitFor(() -> web(main, R.id.mainviewid).getLastLoadedUrl().startsWith("javascript:"));
        assertEquals("javascript:showMsg(\"账号或密码错误\");", web(main, R.id.mainviewid).getLastLoadedUrl());
        // A failed login must store no ticket and must leave the login page open.
        assertEquals("", preferences().getString(Constant.TICKETID, ""));
        assertFalse(main.isFinishing());
    }

    @Test
    public void initializedAppOpensLevelList() throws Exception {
        // commit writes the value at once, before the activity reads it in setup.
        preferences().edit().putString(Constant.INI_SUCCESS, "1").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        next(AssLevelActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void serverErrorShowsNetworkTip() throws Exception {
        // Without accounts.properties the server cannot check the login and answers with an error.
        // The app must then show ERROR_NETWORK_TIP instead of a server message.
        Files.delete(EvaluationServer.local().data().resolve("accounts.properties"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.<MainActivity.JsInterationMain>js(main, R.id.mainviewid).login("teacher01", "123456");
        waitFor(() -> web(main, R.id.mainviewid).getLastLoadedUrl().startsWith("javascript:"));
        assertEquals("javascript:showMsg(\"" + Constant.ERROR_NETWORK_TIP + "\");", web(main, R.id.mainviewid).getLastLoadedUrl());
    }
}
