/*
 * Checks how HttpClientUtil turns the local update server's answer into an InfoObj, with the
 * server restarted before each test with update type "1". It also checks how JsonToBeanUtil reads
 * a JSON array into beans.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.List;

import cn.velrezo.modules.update.MD5Util;
import cn.velrezo.modules.update.PlatformSetting;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import talnonix.com.commonutil.CommonUtil;
import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class HttpClientUtilTest {
    private final String appWebId = "2" + CommonUtil.appId;
    /**
     * Sent as the client's current hash; the first test expects it to match bundle 1, giving a
     * patch path from 1 to 2.
     */
    private final String builtInMd5 = MD5Util.getMD5Checksum(RuntimeEnvironment.getApplication(), true);
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        server = UpdateServer.start(0, "1", new File("stubs/update-server/data"));
        PlatformSetting.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        PlatformSetting.InfoUrl = PlatformSetting.baseUrl + "api/v1/mobile/checkWithWebIdAndMD5";
    }

    @After
    public void stop() {
        // Safe to repeat after the stop inside emptyDataOrNoAnswerIsAnError, because
        // HttpServer.stop on a stopped server does nothing.
        server.stop(0);
    }

    @Test
    public void fullAnswerFillsPatchNewBundleAndWeb() {
        InfoObj info = new HttpClientUtil().getInfo(PlatformSetting.InfoUrl, appWebId, builtInMd5);
        assertFalse(info.getError());
        assertEquals(PlatformSetting.baseUrl + "patch/" + appWebId + "/1/2", info.getPatchObj().getFilePath());
        assertEquals("2", info.getNewBundleObj().getId());
        assertEquals("1", info.getWebObj().getUpdateType());
    }

    @Test
    public void emptyPatchLeavesNoPatchObj() {
        // The newest bundle's own hash matches no older bundle, so the server's patch object has
        // no fields, and getPatchObj is expected to give null.
        String newest = new HttpClientUtil().getInfo(PlatformSetting.InfoUrl, appWebId, builtInMd5).getNewBundleObj().getMd5Hash();
        InfoObj info = new HttpClientUtil().getInfo(PlatformSetting.InfoUrl, appWebId, newest);
        assertFalse(info.getError());
        assertNull(info.getPatchObj());
        assertEquals(newest, info.getNewBundleObj().getMd5Hash());
    }

    @Test
    public void emptyDataOrNoAnswerIsAnError() {
        // An unknown app web id yields data with no fields; after stop no answer comes at all;
        // both must set the error flag.
        assertTrue(new HttpClientUtil().getInfo(PlatformSetting.InfoUrl, "2unknown", builtInMd5).getError());
        server.stop(0);
        assertTrue(new HttpClientUtil().getInfo(PlatformSetting.InfoUrl, appWebId, builtInMd5).getError());
    }

    @Test
    public void getJSONsReadsEachObjectOfAnArray() {
        // A numeric id and a string id must both come out as strings, and a JSON null md5Hash must
        // count as null to ADutil.isNull.
        List<PatchObj> patches = new JsonToBeanUtil<PatchObj>().getJSONs("[{\"id\": 1, \"md5Hash\": null}, {\"id\": \"2\"}]", PatchObj.class);
        assertEquals(2, patches.size());
        assertEquals("1", patches.get(0).getId());
        assertTrue(ADutil.isNull(patches.get(0).getMd5Hash()));
        assertEquals("2", patches.get(1).getId());
    }
}
