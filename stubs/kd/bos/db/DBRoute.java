/*
 * Stand-in for the platform's database route. All routes lead to the one H2 database.
 */
package kd.bos.db;

public record DBRoute(String name) {
    public static DBRoute of(String name) {
        return new DBRoute(name);
    }
}
