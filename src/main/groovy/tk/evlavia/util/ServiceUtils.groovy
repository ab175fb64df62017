/*
 * Builds and runs generic SQL checks and writes on the shared DbGlobal.sql connection, and rejects
 * bad input with BadRequestException. Map keys and column names pass through columnName before any
 * statement runs, and row values are bound as parameters.
 */
package tk.evlavia.util

import groovy.sql.Sql
import groovy.transform.Immutable

import javax.ws.rs.BadRequestException

import tk.evlavia.db.DbGlobal

@Immutable
class ServiceUtils {
    /**
     * Needs a Java-identifier start character and identifier characters throughout, so "user_id"
     * passes while "a-b", null or '' throws.
     */
    private static String columnName(def name) {
        String s = name?.toString()
        if (!s || !Character.isJavaIdentifierStart(s.charAt(0)) || !s.toCharArray().every { Character.isJavaIdentifierPart((char) it) }) {
            throw new BadRequestException('invalid column')
        }
        return s
    }
    /**
     * Returns null when no row matches and throws on any match, so it serves as a pre-insert
     * check.
     */
    static unique(String tableName, String id, String column = 'id') {
        Sql sql = DbGlobal.sql
        def sqlString = """SELECT COUNT(1) AS count FROM $tableName WHERE ${columnName(column)} = :id"""
        def count = sql.firstRow([id: id], sqlString.toString()).count
        if (count) {
            throw new BadRequestException('unique id')
        }
        return null
    }
    static def add(String tableName, Map map) {
        def keys = []
        def placeHolders = []
        def values = []
        // The three lists grow in step, so the Nth column lines up with the Nth bound value.
        map.forEach { k, v ->
            keys << columnName(k)
            placeHolders << '?'
            values << v
        }
        Sql sql = DbGlobal.sql
        def sqlString = """INSERT INTO $tableName (${keys.join(',')}) VALUES (${placeHolders.join(',')})"""
        return sql.execute(sqlString.toString(), values)
    }
    static def modify(String tableName, Map map) {
        def id = ''
        def setGroups = []
        def values = []
        map.forEach { k, v ->
            if (k == 'id') {
                id = v
                return true
            }
            setGroups << "${columnName(k)} = ?"
            values << v
        }
        Sql sql = DbGlobal.sql
        def sqlString = """UPDATE $tableName SET ${setGroups.join(',')} WHERE id = ?"""
        // Bound last to fill the trailing WHERE placeholder; without an id key, the empty string
        // is bound.
        values.add(id)
        return sql.execute(sqlString.toString(), values)
    }
    static def delete(String tableName, String id, String column = 'id') {
        Sql sql = DbGlobal.sql
        def sqlString = """DELETE FROM $tableName WHERE ${columnName(column)} = ?"""
        return sql.execute(sqlString.toString(), [id])
    }
}
