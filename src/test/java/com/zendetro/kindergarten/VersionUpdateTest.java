/*
 * Checks the update check that MainActivity starts. When the server's version.xml has a newer
 * version, a "发现新版本" dialog appears, and DownLoadVersionService is started with the apk's URL.
 * updateDialog brings the app to that point and hands the started intent to the service by hand.
 * "立即更新" must download the apk and open the package installer, "later" must cancel and stop the
 * service, and an equal version must show no dialog and start no service.
 */
package com.zendetro.kindergarten;

import static com.zendetro.kindergarten.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.zendetro.kindergarten.update.DownLoadVersionService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import server.EvaluationServer;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {
    private EvaluationServer server;
    /**
     * Robolectric's application; its shadow records the services and activities the app starts.
     */
    private Application app;
    /**
     * Created once per test; the same instance serves the binding and the start command.
     */
    private ServiceController<DownLoadVersionService> service;

    /** The host's part: it runs the service that the app starts and binds. */
    @Before
    public void startServerAndService() throws Exception {
        server = EvaluationServer.local();
        app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, DownLoadVersionService.class);
        service = Robolectric.buildService(DownLoadVersionService.class, bind).create();
        // Robolectric connects no real service on bindService, so this makes binding to
        // DownLoadVersionService return the binder from this service's onBind.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownLoadVersionService.class), service.get().onBind(bind));
    }

    private Dialog updateDialog() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The dialog shows only after the version check finishes in the background, so the test
        // polls for it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("立即更新", ((TextView) dialog.findViewById(R.id.btn_pos)).getText().toString());
        // Robolectric only records the started service intent. startCommand delivers it to the
        // service, with flags 0 and startId 1.
        Intent started = shadowOf(app).getNextStartedService();
        // The download URL must point at kindergarten.apk under the server's own address.
        assertEquals(server.address() + "kindergarten.apk", started.getStringExtra("updateURL"));
        service.withIntent(started).startCommand(0, 1);
        return dialog;
    }

    @Test
    public void updateNowDownloadsAndOpensInstaller() throws Exception {
        Dialog dialog = updateDialog();
        dialog.findViewById(R.id.btn_pos).performClick();
        // Pressing the button must close the dialog before the download runs.
        assertTrue(!dialog.isShowing());
        // The download runs in the background; the installer intent appears when it is done.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file named in the intent's data must have the same content as the apk the server
        // serves.
        assertEquals(new String(Files.readAllBytes(server.data().resolve("kindergarten.apk")), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void laterCancelsTheService() throws Exception {
        Dialog dialog = updateDialog();
        dialog.findViewById(R.id.btn_neg).performClick();
        // After "later", the binder must report the download as cancelled, and the service must
        // have stopped itself.
        assertTrue(((DownLoadVersionService.DownloadBinder) service.get().onBind(new Intent())).isCancelled());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        Path version = server.data().resolve("version.xml");
        Files.write(version, new String(Files.readAllBytes(version), StandardCharsets.UTF_8)
                .replace("<version>2</version>", "<version>1</version>").getBytes(StandardCharsets.UTF_8));
        Robolectric.buildActivity(MainActivity.class).setup();
        // No event says that no dialog will come, so the test waits a fixed 3 seconds before
        // checking.
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(ShadowDialog.getLatestDialog());
        // With no update offered, no download service may be started either.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
