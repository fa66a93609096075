/*
 * Lazily builds one BeeCP pool for the MariaDB driver from settings on the first call;
 * synchronized, so concurrent first calls create only one pool.
 */
package zx;

import org.stone.beecp.BeeDataSource;

// 数据源：设置 db.url、db.user、db.password（MariaDB）
public class DataSourceHolder {

    private static BeeDataSource dataSource;

    // 唯一数据源
    public static synchronized BeeDataSource get() {
        if (dataSource == null) {
            dataSource = new BeeDataSource("org.mariadb.jdbc.Driver", Settings.getProperty("db.url"), Settings.getProperty("db.user"), Settings.getProperty("db.password"));
        }
        return dataSource;
    }
}
