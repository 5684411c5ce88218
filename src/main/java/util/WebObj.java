/*
 * Holds an update type string exposed only through a getter.
 */
package util;

public class WebObj {
    private String updateType;

    public String getUpdateType() {
        return updateType;
    }
}
