/*
 * Robolectric tests that drive the level list and evaluation pages against a local evaluation
 * server. Each test first logs in and lets the download screen finish. It then plays the web
 * page's part: it calls the jsInterface methods directly and checks what the app sent back by
 * parsing the last javascript: URL loaded. The checks cover level rows and finish counts, saving
 * answers while keeping attachments, moving between levels, uploading, clearing data on logout,
 * help documents and the back key.
 */
package com.zendetro.kindergarten;

import static com.zendetro.kindergarten.AppTestSupport.js;
import static com.zendetro.kindergarten.AppTestSupport.loginAndDownload;
import static com.zendetro.kindergarten.AppTestSupport.next;
import static com.zendetro.kindergarten.AppTestSupport.waitFor;
import static com.zendetro.kindergarten.AppTestSupport.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetro.kindergarten.data.ProcessInfo;
import com.zendetro.utils.Constant;
import com.zendetro.utils.DownloadUtil;
import com.zendetro.utils.SqliteDao;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.EvaluationServer;

/**
 * Robolectric runs the activities, WebView shadows and shared preferences on a simulated Android
 * inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class AssLevelTest {
    private EvaluationServer server;
    private AssLevelActivity list;
    private AssLevelActivity.JsInterationAssLevel page;

    @Before
    public void loginAndDownloadFromServer() throws Exception {
        // Obtained before login so the login and download requests reach it. The upload checks
        // later read what it stored through server.data().
        server = EvaluationServer.local();
        // Every test starts on a level list reached through a real login and download.
        list = loginAndDownload();
        // The list page's bridge object, called below the way the page script would call it.
        page = js(list, R.id.asslevelviewid);
    }

    /** The arguments of the last javascript:name(...) call that an activity's page got. */
    private static JsonArray pageCall(Activity activity, int webViewId, String name) throws Exception {
        String prefix = "javascript:" + name + "(";
        // Waits until the last loaded URL calls this function, since the reply comes from a
        // background task.
        waitFor(() -> web(activity, webViewId).getLastLoadedUrl().startsWith(prefix));
        String url = web(activity, webViewId).getLastLoadedUrl();
        // Strips the prefix and the closing ");" and wraps the rest in brackets, so the
        // comma-separated arguments parse as one JSON array. For example,
        // javascript:showMsg("a","b"); gives ["a","b"].
        return JsonParser.parseString("[" + url.substring(prefix.length(), url.length() - 2) + "]").getAsJsonArray();
    }

    private JsonObject levelRow(String tid) throws Exception {
        // Requests fresh data on each call, so a row reflects answers saved earlier in the same
        // test.
        page.getAssLevelData();
        JsonObject data = pageCall(list, R.id.asslevelviewid, "loadPageData").get(0).getAsJsonObject();
        // rowData is a JSON string inside the object, hence the second parse.
        for (Object row : JsonParser.parseString(data.get("rowData").getAsString()).getAsJsonArray()) {
            if (((JsonObject) row).get("tid").getAsString().equals(tid)) {
                return (JsonObject) row;
            }
        }
        // Thrown with the id when no row matches, so a missing level fails with that id.
        throw new AssertionError(tid);
    }

    @Test
    public void levelListShowsRowsWithStatus() throws Exception {
        // Right after opening, the last call the page received is updateStatus, before any data
        // request.
        assertEquals("javascript:updateStatus();", web(list, R.id.asslevelviewid).getLastLoadedUrl());
        page.getAssLevelData();
        JsonObject data = pageCall(list, R.id.asslevelviewid, "loadPageData").get(0).getAsJsonObject();
        assertTrue(data.get("headerInfo").getAsString().contains("阳光幼儿园"));
        JsonObject started = levelRow("001001001");
        // 001001001 has two questions and status "0", and getFinishNum counts 1 for it. 002001001
        // already has status "1", and 001002001 has no finished questions.
        assertEquals("0", started.get("status").getAsString());
        assertEquals(2, started.get("totalQuestNum").getAsInt());
        assertEquals("1", levelRow("002001001").get("status").getAsString());
        assertEquals(1, page.getFinishNum("001001001"));
        assertEquals(0, page.getFinishNum("001002001"));
    }

    @Test
    public void evaluateShowsLevelAndSavesAnswers() throws Exception {
        page.startEva("001001001");
        EvaluateActivity evaluate = next(EvaluateActivity.class);
        // The evaluation page loads the fixed EVALUATION url. The level comes from the intent
        // extra, not the url.
        assertEquals(Constant.EVALUATION, web(evaluate, R.id.evaluateviewid).getLastLoadedUrl());
        EvaluateActivity.JsInterationEvaluate evaPage = js(evaluate, R.id.evaluateviewid);
        evaPage.getEvaluateData();
        JsonArray args = pageCall(evaluate, R.id.evaluateviewid, "loadPageData");
        JsonObject data = args.get(0).getAsJsonObject();
        assertEquals("办园条件/园舍场地/生均面积", data.get("levelName").getAsString());
        // The second argument is the level's html as a JSON string. The first carries an answer
        // "A" that was saved earlier.
        assertTrue(args.get(1).getAsString().contains("活动室是否采光良好？"));
        assertTrue(data.get("rowData").getAsString().contains("\"answer\":\"A\""));

        evaPage.saveAnswer("q101", "B", "1-1-1-1", "0");
        evaPage.saveAnswer("q102", "A", "1-1-1-2", "0");
        // Answering both questions of the level turns its status to "1".
        assertEquals("1", levelRow("001001001").get("status").getAsString());
        // q101 had an attachment and text, and after the new answer B both remain, because
        // saveAnswer starts from the stored row.
        ProcessInfo kept = new SqliteDao(evaluate).getProcessInfoByQuestId("q101");
        assertEquals("B", kept.getAnswer());
        assertEquals("1-1-1-1_1.jpg", kept.getAttachmentpath());
        assertEquals("园舍平面图已核对，面积达标。\n", kept.getTxtContent());
    }

    @Test
    public void previousAndNextLevelStopAtTheEnds() throws Exception {
        page.startEva("001001001");
        EvaluateActivity first = next(EvaluateActivity.class);
        // 001001001 is the first level, so preLevel only shows a toast and the page stays open.
        AppTestSupport.<EvaluateActivity.JsInterationEvaluate>js(first, R.id.evaluateviewid).preLevel();
        assertEquals("已经是第一个级别", ShadowToast.getTextOfLatestToast());
        assertFalse(first.isFinishing());
        AppTestSupport.<EvaluateActivity.JsInterationEvaluate>js(first, R.id.evaluateviewid).nextLevel();
        EvaluateActivity second = next(EvaluateActivity.class);
        assertEquals("001001002", second.getIntent().getStringExtra("levelid"));
        // Moving to a neighbouring level finishes the old page.
        assertTrue(first.isFinishing());

        page.startEva("002001001");
        EvaluateActivity last = next(EvaluateActivity.class);
        AppTestSupport.<EvaluateActivity.JsInterationEvaluate>js(last, R.id.evaluateviewid).nextLevel();
        // 002001001 is the last level. preLevel from it opens 001002001, the level before it.
        assertEquals("已经是最后一个级别", ShadowToast.getTextOfLatestToast());
        AppTestSupport.<EvaluateActivity.JsInterationEvaluate>js(last, R.id.evaluateviewid).preLevel();
        assertEquals("001002001", next(EvaluateActivity.class).getIntent().getStringExtra("levelid"));
    }

    @Test
    public void uploadSendsAnswersToServer() throws Exception {
        page.uploadData();
        JsonArray shown = pageCall(list, R.id.asslevelviewid, "showMsg");
        // showMsg's second argument tells the page the outcome, which is "success" here.
        assertEquals("success", shown.get(1).getAsString());
        String process = new String(Files.readAllBytes(server.data().resolve("process.json")), StandardCharsets.UTF_8);
        JsonObject stored = JsonParser.parseString(process).getAsJsonObject().getAsJsonArray("processinfo").get(0).getAsJsonObject();
        assertEquals("q101", stored.get("fkQuestionid").getAsString());
        // The stored answer lists its attachments as a JSON array string, with a pdf next to the
        // jpg.
        assertEquals("[\"1-1-1-1_1.jpg\",\"1-1-1-1_2.pdf\"]", stored.get("attachmentpath").getAsString());
    }

    @Test
    public void uploadLeavesOutTextOfDroppedAnswers() throws Exception {
        SqliteDao dao = new SqliteDao(list);
        // Drops the stored answer for 1-1-1-1 and adds one for 1-1-1-2 whose attachment file is
        // created empty, so only that file should be packed.
        dao.deleteValue("tbl_ass_process", "seqLevel = ?", new String[]{"1-1-1-1"});
        ProcessInfo other = new ProcessInfo();
        other.setFkQuestionid("q102");
        other.setAnswer("A");
        other.setSeqLevel("1-1-1-2");
        other.setAttachmentpath("1-1-1-2_1.jpg");
        FileUtils.touch(new File(DownloadUtil.getAttachmentPath(list), "1-1-1-2_1.jpg"));
        dao.insertProcessInfo(Collections.singletonList(other));
        List<String> proves = new ArrayList<>();
        // zipEvaData returns the outer zip. Its nested proves.zip is read entry by entry without
        // extracting it.
        try (ZipFile content = new ZipFile(list.zipEvaData());
             ZipInputStream zip = new ZipInputStream(content.getInputStream(content.getEntry("proves.zip")))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                proves.add(entry.getName());
            }
        }
        // Only the attachment of the answer still stored is packed, and the 1-1-1-1 files stay
        // out.
        assertEquals("[1-1-1-2_1.jpg]", proves.toString());
    }

    @Test
    public void uploadWithoutAnswersAsksForThem() throws Exception {
        // A null where clause and null args delete every answer row.
        new SqliteDao(list).deleteValue("tbl_ass_process", null, null);
        page.uploadData();
        JsonArray shown = pageCall(list, R.id.asslevelviewid, "showMsg");
        assertEquals("请先作答试题再上传数据！", shown.get(0).getAsString());
        // With nothing to send, the first argument asks for answers first and the second is empty
        // rather than "success".
        assertEquals("", shown.get(1).getAsString());
    }

    private void assertClearedOnLogin() throws Exception {
        // Both clearing paths must reopen the login screen. After that, preferences, level rows
        // and answers are empty, the list is finishing, and the storage root folder is gone.
        next(MainActivity.class);
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app.getSharedPreferences(Constant.APP_STORAGE_INFO, Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(list.isFinishing());
        SqliteDao dao = new SqliteDao(app);
        assertTrue(dao.getAssLevelRow().isEmpty() && dao.getProcessInfo().isEmpty());
        assertFalse(new File(Environment.getExternalStorageDirectory(), Constant.ROOT_PATH).exists());
    }

    @Test
    public void logoutClearsDataAndShowsLogin() throws Exception {
        page.logout();
        assertClearedOnLogin();
    }

    @Test
    public void clearDataToLoginClearsDataAndShowsLogin() throws Exception {
        page.clearDataToLogin();
        assertClearedOnLogin();
    }

    @Test
    public void helpDocOpensInViewerOrToastsWhenMissing() throws Exception {
        page.openHelpDoc();
        // When the help file exists, the app starts a viewer intent for its file Uri.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(DownloadUtil.getHelpDocPath(), "评估说明.txt")), view.getData());

        // With the help folder deleted, the same call only shows a toast.
        FileUtils.deleteDirectory(new File(DownloadUtil.getHelpDocPath()));
        page.openHelpDoc();
        assertEquals("暂无帮助信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstBackPressWarnsAndStays() throws Exception {
        // onKeyDown returns true for the first back press, so the key is consumed and the list
        // stays open.
        assertTrue(list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
    }
}
