/*
 * Runs SQL on connections taken from DataSourceHolder, binding the arguments as positional
 * parameters. Each call opens and closes its own connection and statement, so nothing is held
 * between calls. write and read first make sure the table exists by running its CREATE statement
 * once per distinct DDL string in this JVM. They then run the statement and turn SQLException into
 * IllegalStateException.
 */
package zx;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

// 以绑定参数执行 SQL
public class Jdbc {

    /**
     * DDL strings that have already run, shared by all threads.
     */
    private static final Set<String> CREATED = ConcurrentHashMap.newKeySet();

    // 执行一次建表语句
    public static void create(String ddl) throws SQLException {
        if (!CREATED.contains(ddl)) {
            update(ddl);
            // The DDL is recorded only after it runs without error, so a failed DDL is tried again
            // on the next call.
            CREATED.add(ddl);
        }
    }

    // 执行更新，返回影响行数
    public static int update(String sql, Object... args) throws SQLException {
        // try-with-resources closes the statement, then the connection, whether the update
        // succeeds or throws.
        try (Connection connection = DataSourceHolder.get().getConnection(); PreparedStatement statement = prepare(connection, sql, args)) {
            return statement.executeUpdate();
        }
    }

    // 执行查询，每行为列名到值的表
    public static List<Map<String, Object>> query(String sql, Object... args) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (Connection connection = DataSourceHolder.get().getConnection(); PreparedStatement statement = prepare(connection, sql, args);
             ResultSet resultSet = statement.executeQuery()) {
            ResultSetMetaData meta = resultSet.getMetaData();
            while (resultSet.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                // JDBC columns are 1-based. Labels follow AS aliases, and a later column with the
                // same label overwrites the earlier one in the row map. LinkedHashMap keeps the
                // column order.
                for (int i = 1; i <= meta.getColumnCount(); i++) row.put(meta.getColumnLabel(i), resultSet.getObject(i));
                rows.add(row);
            }
        }
        return rows;
    }

    // 建表后执行更新，SQL 异常转为非受检异常
    public static int write(String ddl, String sql, Object... args) {
        try {
            create(ddl);
            return update(sql, args);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    // 建表后执行查询，SQL 异常转为非受检异常
    public static List<Map<String, Object>> read(String ddl, String sql, Object... args) {
        try {
            create(ddl);
            return query(sql, args);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object[] args) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        // Argument i binds to placeholder i + 1, so args must match the ? marks in number and
        // order.
        for (int i = 0; i < args.length; i++) statement.setObject(i + 1, args[i]);
        return statement;
    }
}
