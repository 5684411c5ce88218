/*
 * Holds the update-type codes, which are compared as strings against the server's update type, the
 * update-check endpoint, and integer codes for query results.
 */
package cn.velrezo.modules.update;

public class PlatformSetting {
    // 定义类型
    public static final String CodePushTypeClose = "0";
    public static final String CodePushTypeFront = "1";
    public static final String CodePushTypeBg = "2";
    public static final String CodePushTypeWarm = "3";

    public static String baseUrl="https://update.example:6969/";
    /**
     * Built once when the class loads, so a later change to baseUrl does not change this URL,
     * while NewBundleObj reads baseUrl afresh on every call.
     */
    public static String InfoUrl = baseUrl+"api/v1/mobile/checkWithWebIdAndMD5";

    // 定义查询返回参数
    public int CodePushStateUpToDate = 0;
    public int CodePushStateHaveUpdate = 1;
    public int CodePushStateNotFind = 2;
    public int CodePushStateRollback = 3;
}
