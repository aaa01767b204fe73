package co.galvania.android.core.extensions

fun Map<String, Any?>.toCamelCase(): Map<String, Any?> {
    return this.toCamelCase(false)
}

fun Map<String, Any?>.toCamelCase(camelizeValues: Boolean = false): Map<String, Any?> {
    val newMap = mutableMapOf<String, Any?>()
    for (e in this.keys) {
        // A null value is kept as null under the camelized key. Keys that camelize to the same
        // name keep the later entry.
        this[e]?.let { value ->
            if (value is Map<*, *> && camelizeValues) {
                (value as? Map<String, Any?>)?.let { nonNullValue ->
                    newMap[e.toCamelCase()] = nonNullValue.toCamelCase(camelizeValues)
                }
            } else {
                newMap[e.toCamelCase()] = value
            }
        } ?: kotlin.run { newMap[e.toCamelCase()] = null }
    }
    return newMap
}
