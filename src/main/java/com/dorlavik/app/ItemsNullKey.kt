package com.dorlavik.app

/**
 * Default per-item lambda for `items(...)`: every item maps to `null`.
 */
object ItemsNullKey : (Any?) -> Any? {
    /**
     * The Nothing? return type means this can only ever return null, whatever the item.
     */
    override fun invoke(item: Any?): Nothing? = null
}
