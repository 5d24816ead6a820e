/*
 * Checks what the offline-resource download leaves behind after login: level rows and answers in
 * the database, one HTML page per level, and attachment and help files under the DownloadUtil
 * folders. The failure tests change the server's data folder before login so that one download
 * step fails. failStep then restores the file, answers the failure page and passes the
 * DialogActivity's result back to DownloadActivityNew by hand. Each test gets fresh server data
 * from the @Before call, so a test's edits to data files do not reach the next test.
 */
package com.zendetro.kindergarten;

import static com.zendetro.kindergarten.AppTestSupport.js;
import static com.zendetro.kindergarten.AppTestSupport.loginAndDownload;
import static com.zendetro.kindergarten.AppTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.zendetro.kindergarten.data.AssLevelRow;
import com.zendetro.kindergarten.data.ProcessInfo;
import com.zendetro.utils.Constant;
import com.zendetro.utils.DownloadUtil;
import com.zendetro.utils.SqliteDao;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.EvaluationServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Kept so that tests can edit the files under server.data() before the app fetches them.
     */
    private EvaluationServer server;
    /**
     * Set only by failStep; it is the activity that gets the failure dialog's result, and the
     * later assertions read it.
     */
    private DownloadActivityNew download;

    @Before
    public void startServer() throws Exception {
        server = EvaluationServer.local();
    }

    /**
     * Reads the page saved for a level as <levelid>.html under DownloadUtil.getHtmlPath(), decoded
     * as UTF-8; it throws if the download wrote no page for that level.
     */
    private static String html(String levelid) throws Exception {
        return new String(Files.readAllBytes(new File(DownloadUtil.getHtmlPath(), levelid + ".html").toPath()),
                StandardCharsets.UTF_8);
    }

    @Test
    public void downloadSetsUpEvaluation() throws Exception {
        loginAndDownload();
        SqliteDao dao = new SqliteDao(RuntimeEnvironment.getApplication());
        // LinkedHashMap keeps the order of getAssLevelRow, so the toString comparison below checks
        // order as well as content. Each value is names joined by '/' plus ':' and the question
        // count; level 002001001 has an empty second name and 0 questions, so it reads
        // "保育教育//一日生活:0".
        Map<String, String> rows = new LinkedHashMap<>();
        for (AssLevelRow row : dao.getAssLevelRow()) {
            rows.put(row.getTid(), row.getFname() + "/" + row.getSname() + "/" + row.getTname() + ":" + row.getTotalQuestNum());
        }
        assertEquals("{001001001=办园条件/园舍场地/生均面积:2, 001001002=办园条件/园舍场地/户外场地:1, "
                + "001002001=办园条件/师资队伍/师生比例:1, 002001001=保育教育//一日生活:0}", rows.toString());

        String area = html("001001001");
        // The whole page is the assertion message, so a failed check prints it.
        assertTrue(area, area.contains("园舍面积是否达标？") && area.contains("生均面积为46平方米"));
        // The page must hold the literal token NEW_LINE inside the hint text, not a real line
        // break.
        assertTrue(area, area.contains("查看园舍平面图NEW_LINE并现场核对") && area.contains("不达标"));
        String ratio = html("001002001");
        // The computed ratio 0.87 must appear twice: in the question text and as the calculated
        // value.
        assertTrue(ratio, ratio.contains("当前师生比为0.87") && ratio.contains("计算值：0.87"));

        // q101's answer comes from the server's process info and is tied to level 001001001; its
        // attachment names are the seqLevel "1-1-1-1" plus "_1" or "_2".
        ProcessInfo answer = dao.getProcessInfoByQuestId("q101");
        assertEquals("A", answer.getAnswer());
        assertEquals("001001001", answer.getFkLevelid());
        assertEquals("1-1-1-1", answer.getSeqLevel());
        assertEquals("0", answer.getCalculated());
        assertEquals("1-1-1-1_1.jpg", answer.getAttachmentpath());
        assertEquals("1-1-1-1_2.pdf", answer.getOtherattachment());
        // The stored text keeps its trailing newline.
        assertEquals("园舍平面图已核对，面积达标。\n", answer.getTxtContent());
        // The attachment named above must exist as a file, not only as a database value.
        assertTrue(new File(DownloadUtil.getAttachmentPath(null), "1-1-1-1_1.jpg").exists());
        assertTrue(new File(DownloadUtil.getHelpDocPath(), "评估说明.txt").exists());

        // Also runs SqliteDao's raw-SQL and table-query helpers directly, with bound arguments.
        Cursor raw = dao.selectValueRaw("select tname from tbl_ass_level where tid = ?", new String[]{"001001002"});
        assertTrue(raw.moveToFirst());
        assertEquals("户外场地", raw.getString(0));
        Cursor query = dao.selectValueQuery("tbl_ass_process", new String[]{"answer"}, "fkQuestionid = ?", new String[]{"q101"}, null);
        assertTrue(query.moveToFirst());
        assertEquals("A", query.getString(0));
    }

    @Test
    public void malformedQuestionOffersRetryOfSetUp() throws Exception {
        // Dropping the first calculated element from paper.xml makes the paper step fail during
        // login's download.
        Path paper = server.data().resolve("paper.xml");
        Files.write(paper, new String(Files.readAllBytes(paper), StandardCharsets.UTF_8)
                .replaceFirst("<calculated>0</calculated>", "").getBytes(StandardCharsets.UTF_8));
        AppTestSupport.login();
        DialogActivity dialog = next(DialogActivity.class);
        // The failure dialog gets downloadtype 3, and INI_SUCCESS stays empty, so the app is not
        // marked as set up.
        assertEquals(3, dialog.getIntent().getIntExtra("downloadtype", 0));
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences(Constant.APP_STORAGE_INFO,
                Context.MODE_PRIVATE).getString(Constant.INI_SUCCESS, ""));
    }

    /**
     * Takes a file of the server's data folder away so that one step fails, puts it back once the
     * failure page shows, then answers that page with the given button.
     */
    private DialogActivity failStep(String dataName, String button) throws Exception {
        // moveToDirectory with true creates a folder named "<name>.aside" and moves the file or
        // folder into it, so the server cannot find it.
        File served = server.data().resolve(dataName).toFile();
        File aside = new File(served.getPath() + ".aside");
        FileUtils.moveToDirectory(served, aside, true);
        download = AppTestSupport.login();
        DialogActivity dialog = next(DialogActivity.class);
        // The file goes back only after the failure page shows, so the retry that follows can
        // succeed.
        FileUtils.moveToDirectory(new File(aside, served.getName()), served.getParentFile(), false);
        DialogActivity.JsInterationDialog page = js(dialog, R.id.tipid);
        if (button.equals("retry")) {
            page.retryBtn();
        } else {
            page.cancelBtn();
        }
        // Either button must finish the dialog.
        assertTrue(dialog.isFinishing());
        // Robolectric does not pass a finished activity's result to its caller, so it is handed
        // over here. receiveResult matches this intent against the DialogActivity request that
        // download started and calls its onActivityResult.
        Intent request = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class);
        shadowOf(download).receiveResult(request, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        return dialog;
    }

    @Test
    public void retryResumesFailedDownload() throws Exception {
        // The attachment step fails once. After retry, the progress title must show step 4 of 5
        // rather than starting over.
        failStep("attachment", "retry");
        TextView name = (TextView) download.findViewById(R.id.tv_download_name);
        assertEquals("离线评估资源下载进度(4/5)", name.getText().toString());
        next(AssLevelActivity.class);
        // After retry the four level rows exist, and so does the attachment that was put back.
        assertEquals(4, new SqliteDao(download).getAssLevelRow().size());
        assertTrue(new File(DownloadUtil.getAttachmentPath(null), "1-1-1-1_1.jpg").exists());
    }

    @Test
    public void cancelReturnsToLoginWithNote() throws Exception {
        // On cancel the app returns to MainActivity, whose script interface must report the
        // download failure.
        failStep("attachment", "cancel");
        MainActivity main = next(MainActivity.class);
        assertTrue(AppTestSupport.<MainActivity.JsInterationMain>js(main, R.id.mainviewid).isDownloadFail());
    }

    @Test
    public void retryFetchesProcessInfoAgain() throws Exception {
        // With process.json missing, the dialog's result carries downloadtype 1. After retry,
        // q101's answer is fetched and stored.
        DialogActivity dialog = failStep("process.json", "retry");
        assertEquals(1, shadowOf(dialog).getResultIntent().getIntExtra("downloadtype", 0));
        next(AssLevelActivity.class);
        assertEquals("001001001", new SqliteDao(download).getProcessInfoByQuestId("q101").getFkLevelid());
    }
}
