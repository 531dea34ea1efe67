/*
 * Stand-in for the platform's early-warning message: the link it opens on a computer; the phone
 * link is not kept.
 */
package kd.bos.entity.earlywarn.warn;

public class EarlyWarnMessageInfo {
    private String contentUrl;

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setMobContentUrl(String mobContentUrl) {
    }
}
