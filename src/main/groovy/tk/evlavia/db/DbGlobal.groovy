/*
 * Loads connection settings from jdbc.properties when the class initializes and installs a
 * JdbcConnectionPool as the shared dataSource. getSql then gives each thread one cached Sql over
 * that pool through DbThreadLocal, while newSql builds one that is not cached.
 */
package tk.evlavia.db

import javax.sql.DataSource

public class DbGlobal {
    static DataSource dataSource

    // Configures the pool from jdbc.properties on the classpath
    static {
        ClassLoader classLoader = DbGlobal.getClassLoader()
        InputStream input = classLoader.getResourceAsStream('jdbc.properties')
        Properties properties = new Properties()
        properties.load(input)
        input.close()
        String driver = properties.get('driver')
        String url = properties.get('url')
        String username = properties.get('username')
        String password = properties.get('password')
        // A missing or empty maxConnections value falls back to 10; any other value is converted
        // with as Integer.
        Integer maxConnections = properties.get('maxConnections') ? properties.get('maxConnections') as Integer : 10
        Boolean refresh = properties.get('refresh') ? properties.get('refresh').toBoolean() : false
        init(driver, url, username, password, maxConnections, refresh)
    }

    private DbGlobal() {}

    public static init(String driver, String url, String username, String password, Integer maxConnections = 10, Boolean refresh = false) {
        def jdbcConnectionPool = new JdbcConnectionPool(driver, url, username, password)
        jdbcConnectionPool.maxConnections = maxConnections.intValue()
        jdbcConnectionPool.refresh = (boolean) refresh
        dataSource = jdbcConnectionPool
        jdbcConnectionPool
    }

    public static groovy.sql.Sql getSql() {
        // The first call on a thread finds no Sql, so it creates and stores one; later calls on
        // that thread reuse it.
        if (!DbThreadLocal.getSql()) {
            DbThreadLocal.setSql(new Sql(dataSource))
        }
        DbThreadLocal.getSql()
    }

    public static groovy.sql.Sql newSql() {
        // Each call returns a fresh Sql that is not stored per thread.
        new Sql(dataSource)
    }
}
