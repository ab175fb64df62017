/*
 * Small reflective helpers for random ids, map-to-object construction, template rendering and key
 * access that works the same way on maps, classes and ordinary objects.
 */
package tk.evlavia.util

import groovy.text.GStringTemplateEngine
import groovy.transform.Immutable

@Immutable
class Utils {
    static uniqueId() {
        return UUID.randomUUID().toString().replace('-', '')
    }
    static mapToObject(Class clazz, Map map) {
        // Drops keys that are not properties of the class, so the map constructor never receives
        // unknown names.
        def propMap = map.findAll { k, v ->
            k in clazz.metaClass.properties*.name
        }
        return clazz.newInstance(propMap)
    }
    static GSTE = new GStringTemplateEngine()
    static def gste(def tpl, Map binding = [:]) {
        return GSTE.createTemplate(tpl).make(binding).toString()
    }
// 判断对象是否有某个key
    static has(def obj, String keyName) {
        // Looks up a zero-argument getter, and the method found or null serves as the truth value.
        def args = ["get${keyName.capitalize()}", [].toArray()]
        if (obj instanceof Map) return obj.containsKey(keyName)
        if (obj instanceof Class) return obj.metaClass.getStaticMetaMethod(*args)
        return obj.metaClass.getMetaMethod(*args)
    }
// 获取对象指定key的值
    static get(def obj, String keyName) {
        return has(obj, keyName) ? obj[keyName] : null
    }
//    设置对象指定key的值
    static set(def obj, String keyName, def value) {
        def args = ["set${keyName.capitalize()}", [value].toArray()]
        def settable = false
        if (obj instanceof Map) settable = true
        else if (obj instanceof Class) settable = obj.metaClass.getStaticMetaMethod(*args)
        else settable = obj.metaClass.getMetaMethod(*args)
        // When no matching setter is found, the value is attached through the metaClass instead.
        if (settable) obj[keyName] = value
        else obj.metaClass[keyName] = value
        return value
    }
}
