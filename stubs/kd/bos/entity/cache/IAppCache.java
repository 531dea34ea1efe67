/*
 * Stand-in for the platform's application cache: named values shared by all threads of an app.
 */
package kd.bos.entity.cache;

public interface IAppCache {
    void put(String key, Object value);

    <T> T get(String key, Class<T> type);

    void remove(String key);
}
