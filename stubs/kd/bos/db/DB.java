/*
 * Stand-in for the platform's SQL access: every route runs on one in-memory H2 database. On first
 * use the classpath script /fcc.sql creates the project's tables.
 * Date parameters are bound as timestamps; one trailing ';' of a statement is dropped.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class DB {
    private static boolean ready;

    public static int update(DBRoute route, String sql, Object[] params) {
        return run(sql, params, PreparedStatement::executeUpdate);
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        return run(sql, params, PreparedStatement::execute);
    }

    public static boolean execute(DBRoute route, SqlBuilder builder) {
        return execute(route, builder.getSql(), builder.getParams());
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return run(sql, new Object[0], statement -> {
            List<Row> rows = new ArrayList<>();
            try (ResultSet result = statement.executeQuery()) {
                ResultSetMetaData meta = result.getMetaData();
                while (result.next()) {
                    Map<String, Object> values = new HashMap<>();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        values.put(meta.getColumnLabel(i), result.getObject(i));
                    }
                    rows.add(new Row(values));
                }
            }
            return new DataSet(rows);
        });
    }

    public static synchronized void reset() {
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            statement.execute("DROP ALL OBJECTS");
            statement.execute("RUNSCRIPT FROM 'classpath:/fcc.sql'");
        } catch (SQLException e) {
            throw new KDException(BosErrorCode.systemError, e);
        }
        ready = true;
    }

    private static Connection connect() throws SQLException {
        return DriverManager.getConnection("jdbc:h2:mem:fcc;DB_CLOSE_DELAY=-1");
    }

    private static <T> T run(String sql, Object[] params, Call<T> call) {
        synchronized (DB.class) {
            if (!ready) {
                reset();
            }
        }
        try (Connection connection = connect();
             PreparedStatement statement = connection.prepareStatement(StringUtils.removeEnd(sql.strip(), ";"))) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i] instanceof Date date ? new Timestamp(date.getTime()) : params[i]);
            }
            return call.apply(statement);
        } catch (SQLException e) {
            throw new KDException(BosErrorCode.systemError, e);
        }
    }

    private interface Call<T> {
        T apply(PreparedStatement statement) throws SQLException;
    }
}
