/*
 * The pool, the Sql that DbGlobal hands out, paged rows and the @SqlVar transaction.
 */
package tk.evlavia.db

import java.sql.Connection
import java.sql.SQLException

import org.junit.BeforeClass
import org.junit.Test

import static groovy.test.GroovyAssert.shouldFail

class DbTest {
    @BeforeClass
    static void createTable() {
        // The in-memory table is created once for the class.
        DbGlobal.sql.execute('CREATE TABLE IF NOT EXISTS db_test (ID VARCHAR(32) PRIMARY KEY, Name VARCHAR(64))')
        // Emptying the table first fixes the rows at r1, r2 and r3, which the paging and count
        // asserts rely on.
        DbGlobal.sql.execute('DELETE FROM db_test')
        ['r1', 'r2', 'r3'].each { DbGlobal.sql.execute('INSERT INTO db_test VALUES (?, ?)', [it, it.toUpperCase()]) }
    }

    @Test
    void poolReusesClosedConnectionsAndWaitsAtTheLimit() {
        // A separate in-memory database keeps this pool apart from the one DbGlobal uses.
        JdbcConnectionPool pool = new JdbcConnectionPool('org.h2.Driver', 'jdbc:h2:mem:pool_test', 'sa', '')
        pool.maxConnections = 1
        pool.loginTimeout = 2 // a waiter rechecks the slot once a second, before the deadline
        Connection first = pool.connection
        first.close()
        // Closing twice must not return the connection to the pool twice; with one slot, the next
        // request still gets the same object.
        first.close()
        Connection second = pool.connection
        assert second.is(first)

        // The helper thread holds the only connection for 300 ms and then closes it, so the
        // request below must wait for it.
        Thread.start { sleep 300; second.close() }
        long start = System.currentTimeMillis()
        assert pool.connection.is(first)
        assert System.currentTimeMillis() - start >= 300

        // With the connection still held, the wait passes the two-second loginTimeout and fails
        // with this message.
        assert shouldFail(SQLException) { pool.connection }.message == 'Login timeout'
    }

    @Test
    void sqlIsOnePerThreadAndNewSqlIsNewEachCall() {
        groovy.sql.Sql sql = DbGlobal.sql
        assert sql instanceof Sql
        assert DbGlobal.sql.is(sql)
        groovy.sql.Sql other = null
        Thread.start { other = DbGlobal.sql }.join()
        assert other != null && !other.is(sql)
        // newSql builds a new Sql on each call, unlike the per-thread DbGlobal.sql.
        assert !DbGlobal.newSql().is(DbGlobal.newSql())
        assert !DbGlobal.dataSource.@refresh // jdbc.properties sets refresh=false
    }

    @Test
    void rowsArePagedWithLowerCaseKeys() {
        String query = 'SELECT * FROM db_test ORDER BY id'
        // Offset 2 and max 2 give rows two and three, keyed in lower case although the table
        // declares ID and Name.
        assert DbGlobal.sql.rows(query, 2, 2) == [[id: 'r2', name: 'R2'], [id: 'r3', name: 'R3']]
        assert DbGlobal.sql.rows(query, 2, 2)[0].keySet() as List == ['id', 'name']
        assert DbGlobal.sql.rows(query).size() == 3
        // An offset past the three rows gives null, not an empty list.
        assert DbGlobal.sql.rows(query, 5, 2) == null
    }

    @Test
    void exceptionInAWrappedSqlVarMethodRollsBack() {
        shouldFail(IllegalStateException) { new SqlVarFixture().addThenFail('r9') }
        // The fixture saw its row inside the method, so a count of 0 here shows the insert was
        // rolled back.
        assert DbGlobal.sql.firstRow('SELECT COUNT(1) AS n FROM db_test WHERE id = ?', ['r9']).n == 0
    }
}
