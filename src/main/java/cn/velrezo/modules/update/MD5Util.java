/*
 * Computes the MD5 of the JavaScript bundle the app would run, as lowercase hex text.
 * createChecksum picks the source: the asset bundle on first run, otherwise the downloaded file
 * under the app's "update" folder, falling back to the asset when that folder is absent. It
 * streams the bytes through the digest in 1024-byte chunks. getMD5Checksum turns the 16 digest
 * bytes into 32 hex characters. Every read or digest failure is logged and surfaces as null.
 */
package cn.velrezo.modules.update;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util
{
    /**
     * Returns the raw 16-byte digest, or null when the file is missing, MD5 is unavailable or
     * reading fails.
     */
    private static byte[] createChecksum(Context context,Boolean firstTime) {
        InputStream jsbundle=null;
        try {
            if (firstTime) {
                //首次运行，计算内置包
                jsbundle = context.getClass().getResourceAsStream("/assets/main.jsbundle");
            } else {
                // 有更新目录时读取已下载的更新包，否则读取内置包
                File folder = new File(context.getFilesDir(), "update");
                // Only the folder is checked, so a folder without new.main.jsbundle ends in
                // FileNotFoundException and a null result.
                if(!folder.exists()) {
                    jsbundle = context.getClass().getResourceAsStream("/assets/main.jsbundle");
                }else {
                    jsbundle = new FileInputStream(folder.getPath() + "/new.main.jsbundle");
                }
            }
            byte[] buffer = new byte[1024];
            MessageDigest digest=MessageDigest.getInstance("MD5");
            int numRead = 0;
            // read returns the count actually filled, so the last partial chunk is hashed only up
            // to numRead.
            while ((numRead = jsbundle.read(buffer)) != -1) {
                digest.update(buffer, 0,numRead);
            }
            return digest.digest();
        } catch (FileNotFoundException e) {
            Log.v("MD5error",e.toString());
            return null;
        } catch (NoSuchAlgorithmException e1) {
            Log.v("MD5error",e1.toString());
            return null;
        } catch (IOException e) {
            Log.v("MD5error",e.toString());
            return null;
        }
        finally {
            // Runs on success and on every caught failure; a failed close is only logged and does
            // not change the value already chosen for return.
            if (jsbundle != null) {
                try {
                    jsbundle.close();
                } catch (IOException e) {
                    Log.v("MD5error",e.toString());
                }
            }
        }
    }

    public static String getMD5Checksum(Context context, Boolean firstTime)
    {
        byte[] checksum=createChecksum(context,firstTime);
        // Null from createChecksum is passed on as null rather than as an empty string.
        if(checksum==null){
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (int i=0; i<checksum.length; i++){
            // Adding 0x100 forces three hex digits so substring(1) keeps exactly two with a
            // leading zero: byte 0x0A gives 266, "10a", then "0a"; byte -1 masks to 255, giving
            // 511, "1ff", then "ff".
            hex.append(Integer.toString((checksum[i] & 0xff) + 0x100, 16).substring(1));
        }
        return hex.toString();
    }
}
