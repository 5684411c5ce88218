/*
 * Holds one shared constant; tests prefix it with "2" to form the app web id.
 */
package talnonix.com.commonutil;

public class CommonUtil {
    // 应用在更新服务器上的编号
    public static String appId = "2797";
}
