/*
 * Test fixture: a wrapped @SqlVar method that writes a row and then fails.
 */
package tk.evlavia.db

import tk.evlavia.ast.SqlVar
import tk.evlavia.util.ServiceUtils

class SqlVarFixture {
    @SqlVar
    def addThenFail(String id) {
        ServiceUtils.add('db_test', [id: id, name: 'lost'])
        assert sql.firstRow('SELECT COUNT(1) AS n FROM db_test WHERE id = ?', [id]).n == 1
        throw new IllegalStateException('failed after the insert')
    }
}
