/*
 * Stand-in for the platform's early-warning message: the links it opens on a computer and on a
 * phone.
 */
package kd.bos.entity.earlywarn.warn;

public class EarlyWarnMessageInfo {
    private String contentUrl;
    private String mobContentUrl;

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setMobContentUrl(String mobContentUrl) {
        this.mobContentUrl = mobContentUrl;
    }
}
