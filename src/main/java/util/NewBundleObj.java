/*
 * Describes a downloadable bundle. Its path getters return absolute URLs by prefixing
 * PlatformSetting.baseUrl, which is read on each call. The stored fields keep the raw relative
 * paths from the server.
 */
package util;

import cn.velrezo.modules.update.PlatformSetting;

public class NewBundleObj {

    private String id;
    private String version;
    private String filePath;
    private String fileZipPath;
    private String md5Hash;
    private String addtime;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getFilePath() {
        // No separator is added: baseUrl ends in "/", so a stored path "a/b.zip" becomes baseUrl
        // plus "a/b.zip", a leading slash yields a double slash, and a null path yields baseUrl
        // plus "null".
        return PlatformSetting.baseUrl+filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileZipPath() {
        // Builds the URL from baseUrl the same way getFilePath does.
        return PlatformSetting.baseUrl+fileZipPath;
    }

    public void setFileZipPath(String fileZipPath) {
        this.fileZipPath = fileZipPath;
    }

    public String getMd5Hash() {
        return md5Hash;
    }

    public void setMd5Hash(String md5Hash) {
        this.md5Hash = md5Hash;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}
