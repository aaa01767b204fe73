/*
 * Base for event payloads, where parse by default ignores the map and returns itself.
 */
package co.galvania.android.core.proxy.datamodels

abstract class ProxyDataModel {
    open fun parse(data: Map<String, Any>): ProxyDataModel = this
}
