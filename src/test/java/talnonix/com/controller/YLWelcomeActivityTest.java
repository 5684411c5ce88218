/*
 * Drives the welcome screen under Robolectric against a local update server serving bundles from
 * stubs/update-server/data. Each test checks which bundle the main screen ends up showing: for
 * update types "0" to "3", for stalled connections, for a broken install and for a hash mismatch.
 * Background work is waited on with await, which idles the main looper between polls so posted
 * callbacks and broadcasts run. The static helpers start, await, mainScreen and updateDialog are
 * also used by LaunchApp.
 */
package talnonix.com.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.yundu.YaLiMaino2797oApp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import cn.velrezo.modules.update.MD5Util;
import cn.velrezo.modules.update.PlatformSetting;
import cn.velrezo.modules.update.UpdateContext;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import talnonix.com.commonutil.CommonUtil;
import updateserver.UpdateServer;
import util.HttpClientUtil;
import util.InfoObj;
import util.UpdateSharedPreferences;

@RunWith(RobolectricTestRunner.class)
public class YLWelcomeActivityTest {
    private static final String BUILT_IN = "src/main/assets/main.jsbundle";
    /**
     * Bundle file 2 of app web id "2" plus appId, for example data/22797/2 with appId "2797"; the
     * tests expect it to be what an update installs.
     */
    private static final String NEWEST = "stubs/update-server/data/2" + CommonUtil.appId + "/2";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The fixed path an update is installed to; whether its parent, the update folder, exists
     * tells the tests whether anything was installed.
     */
    private final File installed = new File(context.getFilesDir(), "update/new.main.jsbundle");
    private HttpServer server;

    /**
     * Port 0 lets the system pick a free port, and both URLs are rebuilt from the port actually
     * bound.
     */
    private void serve(String updateType) throws Exception {
        server = UpdateServer.start(0, updateType, new File("stubs/update-server/data"));
        PlatformSetting.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        PlatformSetting.InfoUrl = PlatformSetting.baseUrl + "api/v1/mobile/checkWithWebIdAndMD5";
    }

    @After
    public void stop() {
        // Tests that never call serve leave server null, since JUnit makes a new instance for each
        // test.
        if (server != null) {
            server.stop(0);
        }
    }

    private static String bundle(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    /**
     * Polls at most 1000 times, idling the main looper and sleeping 20 ms each round, and returns
     * silently at the limit, so the assertion after it is what reports a timeout.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits for the welcome screen to open the main screen, and returns the bundle text that it shows. */
    static String mainScreen(YLWelcomeActivity welcome) throws Exception {
        // Asserts the started screen is ReactMainActivity, then builds it from that same intent so
        // it reads the extras the welcome screen set.
        await(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ReactMainActivity.class.getName(), intent.getComponent().getClassName());
        ReactMainActivity main = Robolectric.buildActivity(ReactMainActivity.class, intent).setup().get();
        return ((TextView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    static YLWelcomeActivity start() {
        return Robolectric.buildActivity(YLWelcomeActivity.class).setup().get();
    }

    static AlertDialog updateDialog() throws Exception {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void typeCloseOpensMainScreenOnBuiltInBundle() throws Exception {
        serve("0");
        // The expected text is read straight from the asset file, so any change to the built-in
        // bundle keeps this comparison valid.
        assertEquals(bundle(BUILT_IN), mainScreen(start()));
    }

    @Test
    public void typeFrontInstallsNewestBundleThenOpensMainScreen() throws Exception {
        serve("1");
        assertEquals(bundle(NEWEST), mainScreen(start()));
    }

    @Test
    public void typeBackgroundOpensMainScreenAndInstallsAfter() throws Exception {
        serve("2");
        YLWelcomeActivity welcome = start();
        await(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        // The main screen opens first, so the second wait polls until the installed file's text
        // equals the newest bundle before comparing what the screen shows.
        await(() -> installed.exists() && bundle(installed.getPath()).equals(bundle(NEWEST)));
        assertEquals(bundle(NEWEST), mainScreen(welcome));
    }

    @Test
    public void typeAskInstallsOnSureAndNextStartGetsNoPatch() throws Exception {
        serve("3");
        YLWelcomeActivity welcome = start();
        AlertDialog dialog = updateDialog();
        assertEquals(context.getString(R.string.update_prompt), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs exactly one pending main-looper task, so the progress view is checked right after
        // the click, before later callbacks can hide it.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.updateProgre).getVisibility());
        assertEquals(bundle(NEWEST), mainScreen(welcome));
        assertEquals(context.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, welcome.findViewById(R.id.updateProgre).getVisibility());
        assertTrue(new UpdateSharedPreferences(context).getFirstTimeOK());

        // A second start with the newest bundle installed must open it directly; the latest dialog
        // still being the same object shows no new dialog appeared.
        assertEquals(bundle(NEWEST), mainScreen(start()));
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void typeAskCancelOpensMainScreenWithNothingInstalled() throws Exception {
        serve("3");
        YLWelcomeActivity welcome = start();
        updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(bundle(BUILT_IN), mainScreen(welcome));
        // Nothing installed means the update folder was never created.
        assertFalse(installed.getParentFile().exists());
    }

    @Test
    public void stalledCheckOpensMainScreenOnBuiltInBundle() throws Exception {
        // Bound but never accept()ed: the OS completes connections into its backlog, yet no reply
        // ever comes, so the request can end only by timeout.
        ServerSocket stalled = new ServerSocket(0);
        PlatformSetting.InfoUrl = "http://127.0.0.1:" + stalled.getLocalPort() + "/api/v1/mobile/checkWithWebIdAndMD5";
        assertEquals(bundle(BUILT_IN), mainScreen(start()));
        stalled.close();
    }

    @Test
    public void stalledDownloadToastsAndKeepsBundle() throws Exception {
        serve("3");
        ServerSocket stalled = new ServerSocket(0);
        // Only baseUrl moves to the stalled socket, so the check still reaches the real server,
        // while the patch path, which is built on baseUrl, stalls.
        PlatformSetting.baseUrl = "http://127.0.0.1:" + stalled.getLocalPort() + "/";
        YLWelcomeActivity welcome = start();
        updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(bundle(BUILT_IN), mainScreen(welcome));
        assertEquals(context.getString(R.string.update_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(installed.getParentFile().exists());
        stalled.close();
    }

    @Test
    public void brokenInstallIsRolledBackOnNextStart() throws Exception {
        serve("3");
        installed.getParentFile().mkdirs();
        // An empty installed file recorded as the bundle path; the next start is expected to
        // remove the update folder and clear that path.
        new FileOutputStream(installed).close();
        new UpdateSharedPreferences(context).saveBundlePath(installed.getPath());
        assertEquals(bundle(BUILT_IN), mainScreen(start()));
        assertFalse(installed.getParentFile().exists());
        assertEquals("", new UpdateSharedPreferences(context).getBundlePath());
    }

    @Test
    public void rollbackPutsBackTheKeptDownloadedBundle() throws Exception {
        installed.getParentFile().mkdirs();
        File kept = new File(installed.getParentFile(), "old.main.jsbundle");
        Files.write(kept.toPath(), "kept".getBytes());
        Files.write(installed.toPath(), "broken".getBytes());
        new UpdateSharedPreferences(context).saveRollBackPath(kept.getPath());
        // notify is false, so no tag is broadcast; the kept file's text is copied over the
        // installed one.
        new UpdateContext().Rollback(context, false);
        assertEquals("kept", bundle(installed.getPath()));
    }

    @Test
    public void wrongMd5SendsFailureAndInstallsNothing() throws Exception {
        serve("1");
        InfoObj info = new HttpClientUtil().getInfo(PlatformSetting.InfoUrl, "2" + CommonUtil.appId, MD5Util.getMD5Checksum(context, true));
        // Fetches real update info and changes only the expected hash, so the patch still applies
        // but the MD5 check in install fails.
        info.getNewBundleObj().setMd5Hash("0");
        String[] tag = new String[1];
        // The receiver runs on the main looper, which await idles, so tag[0] is set during the
        // wait; the one-element array lets the anonymous class write it.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                tag[0] = intent.getStringExtra("Tag");
            }
        }, new IntentFilter("android.intent.action.update"));
        UpdateContext update = new UpdateContext();
        update.setData(info);
        update.checkUpdate(context);
        await(() -> tag[0] != null);
        assertEquals("1", tag[0]);
        // install creates the update folder only after the hash check, so a mismatch leaves none.
        assertFalse(installed.getParentFile().exists());
    }
}
