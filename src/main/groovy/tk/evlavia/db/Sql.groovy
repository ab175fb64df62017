/*
 * Extends groovy.sql.Sql so list queries build rows with getObject, keyed by lowercase column
 * labels. asList moves to the 1-based offset with moveCursor, collects up to maxRows rows through
 * toRowResult, and closes the result set on every path.
 */
package tk.evlavia.db

import java.sql.Connection
import java.sql.ResultSet
import java.sql.ResultSetMetaData
import java.sql.SQLException

import groovy.sql.GroovyRowResult

import javax.sql.DataSource

class Sql extends groovy.sql.Sql {
  Sql(Connection connection) {
    super(connection)
  }

  Sql(DataSource dataSource) {
    super(dataSource)
  }

  Sql(groovy.sql.Sql parent) {
    super(parent)
  }

  /**
   * 改用 rs.getObject 取代 rs.getString
   */
  @Override
  List<GroovyRowResult> asList(String sql, ResultSet jdbcResultSet, int offset, int maxRows, Closure metaClosure) {
    def results = new ArrayList()
    try {
      if (metaClosure) metaClosure.call(jdbcResultSet.metaData)
      // If there are fewer rows than the offset needs, null is returned instead of an empty list.
      boolean cursorAtRow = moveCursor(jdbcResultSet, offset)
      if (!cursorAtRow) {
        return null
      }
      // A maxRows of zero or less reads all rows; with maxRows 2 the counter allows exactly two.
      for (def i = 0; (maxRows <= 0 || i++ < maxRows) && jdbcResultSet.next();) {
        results << toRowResult(jdbcResultSet)
      }
      return results
    } catch (SQLException e) {
      LOG.warning "Failed to retrieve row from ResultSet for: $sql because: ${e.message}"
      throw e
    } finally {
      jdbcResultSet.close()
    }
  }

  private boolean moveCursor(ResultSet results, int offset) throws SQLException {
    boolean cursorAtRow = true
    if (results.type == ResultSet.TYPE_FORWARD_ONLY) {
      // Forward-only sets step past offset minus one rows: offset 3 calls next twice.
      for (int i = 1; i < offset && cursorAtRow; i++)
        cursorAtRow = results.next()
    } else if (offset > 1) {
      cursorAtRow = results.absolute(offset - 1)
    }
    return cursorAtRow
  }

  static GroovyRowResult toRowResult(ResultSet rs) throws SQLException {
    ResultSetMetaData metadata = rs.metaData
    // Insertion order keeps the column order; labels that match after lowercasing overwrite
    // earlier values.
    def lhm = new LinkedHashMap(metadata.columnCount, 1)
    for (int i = 1; i <= metadata.columnCount; i++) {
      lhm.put(metadata.getColumnLabel(i).toLowerCase(), rs.getObject(i))
    }

    return new GroovyRowResult(lhm)
  }
}
