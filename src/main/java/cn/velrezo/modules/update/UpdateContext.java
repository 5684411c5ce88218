/*
 * Builds a new JS bundle by applying a downloaded diff-match-patch text to the current one, checks
 * its MD5 and installs it as update/new.main.jsbundle under the app's files directory. setData
 * must supply the update info before checkUpdate, which runs install on a new thread and
 * broadcasts tag "0" on success or "1" on any failure. Before overwriting a downloaded bundle,
 * install copies it to old.main.jsbundle and saves that path. Rollback then copies that file back
 * or, when no path was saved, deletes the update folder, and it can broadcast tag "2".
 */
package cn.velrezo.modules.update;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.LinkedList;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch;

import util.InfoObj;
import util.UpdateSharedPreferences;

public class UpdateContext
{
    /**
     * Read by install on the worker thread; if it is unset or its patch object is null, the
     * dereference throws and is caught, giving tag "1".
     */
    private InfoObj infoObj;

    public void setData(InfoObj infoObj)
    {
        this.infoObj = infoObj;
    }

    public void checkUpdate(final Context context)
    {
        // checkUpdate returns at once, so callers learn the result only from the broadcast.
        new Thread()
        {
            @Override
            public void run() {
                sendTag(context, install(context) ? "0" : "1");
            }
        }.start();
    }

    private boolean install(Context context)
    {
        UpdateSharedPreferences sp = new UpdateSharedPreferences(context);
        File folder = new File(context.getFilesDir(), "update");
        File bundle = new File(folder, "new.main.jsbundle");
        try {
            DefaultHttpClient client = new DefaultHttpClient();
            // Socket read timeout of 10 000 ms, so a server that accepts but never answers ends in
            // an exception and tag "1" instead of a hung thread.
            client.getParams().setParameter("http.socket.timeout", 10000);
            HttpResponse response = client.execute(new HttpGet(infoObj.getPatchObj().getFilePath()));
            // Any status but 200 counts as failure before the body is read as patch text.
            if (response.getStatusLine().getStatusCode() != 200) {
                throw new IOException(response.getStatusLine().toString());
            }
            String patch = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            // 有更新目录时对已下载的更新包打补丁，否则对内置包打补丁
            String current = read(folder.exists() ? new FileInputStream(bundle)
                    : context.getClass().getResourceAsStream("/assets/main.jsbundle"));
            DiffMatchPatch dmp = new DiffMatchPatch();
            // patchApply returns the patched text at index 0 and one success flag per hunk at
            // index 1; one failed hunk rejects the whole update before anything is written.
            Object[] result = dmp.patchApply(new LinkedList<DiffMatchPatch.Patch>(dmp.patchFromText(patch)), current);
            for (boolean applied : (boolean[]) result[1]) {
                if (!applied) {
                    throw new IOException("patch failed");
                }
            }
            byte[] data = ((String) result[0]).getBytes(HTTP.UTF_8);
            // The hash covers the UTF-8 bytes of the patched text, and md5 gives lowercase hex, so
            // the comparison is case sensitive.
            if (!md5(data).equals(infoObj.getNewBundleObj().getMd5Hash())) {
                throw new IOException("md5 mismatch");
            }
            // 保留被替换的包用于回滚
            folder.mkdirs();
            // Empty means there is no downloaded bundle to restore, and Rollback answers that by
            // deleting the update folder.
            String rollBackPath = "";
            if (bundle.exists()) {
                File old = new File(folder, "old.main.jsbundle");
                write(old, read(new FileInputStream(bundle)).getBytes(HTTP.UTF_8));
                rollBackPath = old.getPath();
            }
            sp.saveRollBackPath(rollBackPath);
            sp.saveBundlePath(bundle.getPath());
            // Cleared before the write and set only after it; if write throws, the catch returns
            // false with the flag still false.
            sp.saveNewBundleType(false);
            write(bundle, data);
            sp.saveNewBundleType(true);
            sp.saveFirstTime(false);
            sp.saveFirstTimeOK(true);
            return true;
        } catch (Exception e) {
            Log.v("UpdateError", e.toString());
            return false;
        }
    }

    public void Rollback(Context context, boolean notify)
    {
        UpdateSharedPreferences sp = new UpdateSharedPreferences(context);
        File folder = new File(context.getFilesDir(), "update");
        try {
            if (sp.getRollBackPath().equals("")) {
                // 没有可回滚的下载包，删除更新目录以使用内置包
                File[] files = folder.listFiles();
                // listFiles gives null for a missing folder, which the condition treats as empty;
                // only direct children are deleted.
                for (int i = 0; files != null && i < files.length; i++) {
                    files[i].delete();
                }
                folder.delete();
            } else {
                // The kept file is copied, not moved, so it stays in place after the restore.
                String old = read(new FileInputStream(sp.getRollBackPath()));
                write(new File(folder, "new.main.jsbundle"), old.getBytes(HTTP.UTF_8));
            }
        } catch (IOException e) {
            Log.v("RollbackError", e.toString());
        }
        // Runs after a logged IOException too, so the saved bundle path is cleared on either
        // branch.
        sp.saveBundlePath("");
        if (notify) {
            sendTag(context, "2");
        }
    }

    private void sendTag(Context context, String tag)
    {
        // Receivers filter on this action and read the Tag extra: "0" installed, "1" failed, "2"
        // rolled back.
        Intent intent = new Intent("android.intent.action.update");
        intent.putExtra("Tag", tag);
        context.sendBroadcast(intent);
    }

    private static String read(InputStream in) throws IOException
    {
        try {
            // The \A delimiter matches only at the start of input, so the whole stream becomes one
            // token; an empty stream has none and gives "".
            Scanner scanner = new Scanner(in, HTTP.UTF_8).useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } finally {
            in.close();
        }
    }

    private static void write(File file, byte[] data) throws IOException
    {
        // FileOutputStream truncates an existing file, so data replaces its whole content.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    private static String md5(byte[] data) throws Exception
    {
        byte[] digest = MessageDigest.getInstance("MD5").digest(data);
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, leaving
            // two zero-padded digits: byte 0x0a gives 266, "10a", "0a"; byte -1 masks to 255,
            // gives 511, "1ff", "ff".
            hex.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
        }
        return hex.toString();
    }
}
