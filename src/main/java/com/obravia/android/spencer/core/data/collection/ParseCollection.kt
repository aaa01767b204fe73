package com.obravia.android.spencer.core.data.collection

import co.selrania.android.collections.bindable.adapters.IParseProxy

import java.util.AbstractList

/**
 * size and get read straight from originalData; iterating and copying go through them too. Every
 * get calls parseProxy.onParse again, so parsed results are never cached. The search methods below
 * throw.
 */
class ParseCollection<INPUT, OUTPUT>(val parseProxy: IParseProxy<INPUT, OUTPUT>, var originalData: List<INPUT>) : AbstractList<OUTPUT>() {
    override val size: Int
        get() = originalData.size

    override fun contains(element: OUTPUT): Boolean {
        throw UnsupportedOperationException("not implemented")
    }

    override fun containsAll(elements: Collection<OUTPUT>): Boolean {
        throw UnsupportedOperationException("not implemented")
    }

    override fun get(index: Int): OUTPUT {
        val input = originalData[index]
        return parseProxy.onParse(index, input)
    }

    override fun indexOf(element: OUTPUT): Int {
        throw UnsupportedOperationException("not implemented")
    }

    override fun isEmpty(): Boolean {
        return originalData.isEmpty()
    }

    override fun lastIndexOf(element: OUTPUT): Int {
        throw UnsupportedOperationException("not implemented")
    }


}
