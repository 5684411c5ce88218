/*
 * Holds one update-check answer. The four String fields keep the raw JSON text of the patch,
 * new-bundle, target and web parts as read from the response. HttpClientUtil.commonPost fills the
 * matching typed objects only for parts that are not empty and not "{}". The welcome activity
 * reads the error flag, the patch object and the web object's update type.
 */
package util;

public class InfoObj {
    /**
     * Boxed so that it stays null until setError is called; commonPost sets it on every path that
     * returns normally.
     */
    private Boolean Error;
    private String patch;
    private String newBundle;
    private String target;
    private String web;

    /**
     * Each of these stays null unless its raw string held a non-empty JSON object.
     */
    private NewBundleObj newBundleObj;
    private TargetObj targetObj;
    private WebObj webObj;
    private PatchObj patchObj;

    public Boolean getError() {
        return Error;
    }

    public void setError(Boolean error) {
        Error = error;
    }

    public String getPatch() {
        return patch;
    }

    public void setPatch(String patch) {
        this.patch = patch;
    }

    public String getNewBundle() {
        return newBundle;
    }

    public void setNewBundle(String newBundle) {
        this.newBundle = newBundle;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public NewBundleObj getNewBundleObj() {
        return newBundleObj;
    }

    public void setNewBundleObj(NewBundleObj newBundleObj) {
        this.newBundleObj = newBundleObj;
    }

    public WebObj getWebObj() {
        return webObj;
    }

    public void setWebObj(WebObj webObj) {
        this.webObj = webObj;
    }

    public TargetObj getTargetObj() {
        return targetObj;
    }

    public void setTargetObj(TargetObj targetObj) {
        this.targetObj = targetObj;
    }

    public PatchObj getPatchObj() {
        return patchObj;
    }

    public void setPatchObj(PatchObj patchObj) {
        this.patchObj = patchObj;
    }
}
