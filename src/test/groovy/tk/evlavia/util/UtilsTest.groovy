/*
 * The helpers in Utils, on maps, classes and plain objects.
 */
package tk.evlavia.util

import org.junit.Test

class UtilsTest {
    static class Point {
        int x
        int y
    }

    @Test
    void idsMapsAndTemplates() {
        assert Utils.uniqueId() ==~ /[0-9a-f]{32}/
        assert Utils.uniqueId() != Utils.uniqueId()
        Point point = Utils.mapToObject(Point, [x: 1, y: 2, z: 3])
        assert [point.x, point.y] == [1, 2]
        assert Utils.gste('Hello, ${name}!', [name: 'Ann']) == 'Hello, Ann!'
    }

    @Test
    void hasGetAndSetOnMapsAndObjects() {
        Map map = [a: null]
        assert Utils.has(map, 'a') && !Utils.has(map, 'b')
        assert Utils.set(map, 'b', 2) == 2 && Utils.get(map, 'b') == 2

        Point point = new Point(x: 1)
        assert Utils.get(point, 'x') == 1
        assert Utils.get(point, 'z') == null
        Utils.set(point, 'y', 5)
        assert point.@y == 5
        // without a setter the value is attached through the metaClass, and get reads it back
        Utils.set(point, 'label', 'p')
        assert Utils.get(point, 'label') == 'p'
        assert Utils.get(Point, 'instance') == null
    }
}
