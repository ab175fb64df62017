/*
 * Keeps one Sql per thread for DbGlobal.getSql; its package-scoped accessors restrict reads and
 * writes to this package.
 */
package tk.evlavia.db

import groovy.sql.Sql
import groovy.transform.Immutable
import groovy.transform.PackageScope

@Immutable
public final class DbThreadLocal {
    private static final ThreadLocal<Sql> THREAD_SQL = new ThreadLocal()

    @PackageScope
    static void setSql(Sql sql) {
        THREAD_SQL.set(sql)
    }

    @PackageScope
    static Sql getSql() {
        THREAD_SQL.get()
    }
}
