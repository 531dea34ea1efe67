/*
 * Stand-in for the platform's resource manager: there is one language, so a text is its own
 * translation.
 */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
