/*
 * Holds one patch record that links an old bundle id to a new bundle id, with the patch file's
 * location, its MD5 hash, an id and an add time, all read and written through plain getters and
 * setters.
 */
package util;

import cn.velrezo.modules.update.PlatformSetting;

public class PatchObj {
    private String id;

    private String oldBundleId;

    private String newBundleId;

    private String filePath;

    private String md5Hash;

    private String addtime;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOldBundleId() {
        return this.oldBundleId;
    }

    public void setOldBundleId(String oldBundleId) {
        this.oldBundleId = oldBundleId;
    }

    public String getNewBundleId() {
        return this.newBundleId;
    }

    public void setNewBundleId(String newBundleId) {
        this.newBundleId = newBundleId;
    }

    public String getFilePath() {
        // Prepends PlatformSetting.baseUrl when read, so setFilePath should receive the relative
        // path; passing this getter's result back to the setter would add the base twice.
        return PlatformSetting.baseUrl + this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getMd5Hash() {
        return this.md5Hash;
    }

    public void setMd5Hash(String md5Hash) {
        this.md5Hash = md5Hash;
    }

    public String getAddtime() {
        return this.addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}
