/*
 * Serves JDBC connections from a bounded pool that acts as a DataSource. getConnection reuses a
 * recycled connection or opens one through DriverManager, always wrapped in ConnectionProxy, and
 * waits in one-second steps until a slot frees or the login timeout passes. Closing a proxy calls
 * recycleConnection, so activeConnections and recycledConnections are shared state guarded by the
 * pool's monitor.
 */
package tk.evlavia.db

import java.io.PrintWriter
import java.sql.Connection
import java.sql.DriverManager
import java.sql.SQLException
import java.util.logging.Logger

import javax.sql.DataSource

@groovy.transform.CompileStatic
final class JdbcConnectionPool implements DataSource {

  private String driver, url, user, password
  private final List<Connection> recycledConnections = []
  private int timeout = 30, activeConnections
  PrintWriter logWriter
  private int maxConnections = 10
  private boolean refresh = false

  JdbcConnectionPool(String driver, String url, String user, String password) {
  this.driver = driver
  this.url = url
  this.user = user
  this.password = password
  // Loads the driver class so DriverManager can find it; a missing driver makes construction fail.
  Class.forName(driver)
  }

  @Override
  Connection getConnection() {
    // Deadline in milliseconds: with the default 30-second timeout it is now plus 30000.
    long max = System.currentTimeMillis() + timeout * 1000
    while (true) {
      synchronized (this) {
        if (activeConnections < maxConnections) {
          Connection connection = null
          if (!recycledConnections.isEmpty()) {
            connection = recycledConnections.pop()
            // With refresh on, a cheap metadata query probes the reused connection, and a failure
            // swaps in a fresh one.
            if (refresh) {
              try {
                connection.getMetaData().getCatalogs().close()
              } catch (SQLException e) {
                connection = proxyConnection()
              }
            }
          } else {
            connection = proxyConnection()
          }
          activeConnections++
          return connection
        }
        // Releases the monitor for up to one second, then rechecks; the deadline is only checked
        // after such a wait.
        wait(1000)
      }
      if (System.currentTimeMillis() > max) {
        throw new SQLException('Login timeout', '08001', 8001)
      }
    }
  }

/**
 * A connection wrapper that hands the connection back to the pool on close
 * instead of closing it.
 */
   class ConnectionProxy implements Connection{

    /**
     * Forwards every Connection method to the real connection except close, which this class
     * defines.
     */
    @Delegate
    Connection originConnection

    ConnectionProxy(Connection connection) {
      originConnection = connection
    }

    void close() {
      recycleConnection(this)
    }

    void originClose() {
      originConnection.close()
    }
   }

  private Connection proxyConnection() {
    Connection originConnection = DriverManager.getConnection(url, user, password)
    return new ConnectionProxy(originConnection)
  }

/**
 * Returns a connection to the pool while fewer than maxConnections are active.
 *
 * @param conn the connection
 */
  synchronized void recycleConnection(Connection conn) {
    // A second close of the same connection is a no-op.
    if (recycledConnections.contains(conn)) return
    activeConnections--
    if (activeConnections < maxConnections) {
      recycledConnections.add(conn)
    }
  }

  @Override
  void setLoginTimeout(int seconds) {
    if (timeout == seconds) return
    timeout = seconds
  }

  @Override
  int getLoginTimeout() {
    return timeout
  }

  @Override
  Logger getParentLogger() {
    return null
  }

  @Override
  Connection getConnection(String username, String password) {
    throw new UnsupportedOperationException()
  }

  @Override
  public <T> T  unwrap(Class<T> iface) {
    throw new UnsupportedOperationException()
  }

  @Override
  boolean isWrapperFor(Class<?> iface) {
    throw new UnsupportedOperationException()
  }

}
