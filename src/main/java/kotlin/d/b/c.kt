/*
 * Copies a collection's elements into an array by iterating, and copes with a size that differs
 * from what the iterator yields: extra elements grow the array and fewer trim it. The first form
 * builds a new Object array; the second fills the caller's array when it is large enough.
 */
package kotlin.d.b

import java.util.Arrays

object c {
    private val a: Array<Any?> = arrayOf()

    @JvmStatic
    fun a(collection: Collection<*>): Array<Any?> {
        val size = collection.size
        // Empty input returns one shared empty array instead of allocating a new one.
        if (size == 0) return a
        val iterator = collection.iterator()
        if (!iterator.hasNext()) return a
        var result = arrayOfNulls<Any>(size)
        var i = 0
        while (true) {
            result[i++] = iterator.next()
            if (i >= result.size) {
                if (!iterator.hasNext()) return result
                // Grows by about half: at i = 10, (10*3+1) ushr 1 = 15.
                var newSize = i * 3 + 1 ushr 1
                // A value not above i means the arithmetic wrapped, so capacity is capped at
                // 2147483645 instead.
                if (newSize <= i) {
                    if (i >= 2147483645) throw OutOfMemoryError()
                    newSize = 2147483645
                }
                result = Arrays.copyOf(result, newSize)
            } else if (!iterator.hasNext()) {
                // The iterator ran out early, so the unused slots are dropped.
                return Arrays.copyOf(result, i)
            }
        }
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun a(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
        if (array == null) throw NullPointerException()
        val size = collection.size
        if (size == 0) {
            // A null in slot 0 marks the end when the input is empty.
            if (!array.isEmpty()) array.set(0, null)
            return array
        }
        val iterator = collection.iterator()
        if (!iterator.hasNext()) {
            if (!array.isEmpty()) array.set(0, null)
            return array
        }
        var i = 0
        // An array that is too small is replaced by a new one of the same component type.
        var result = if (size <= array.size) array else java.lang.reflect.Array.newInstance(
            array.javaClass.componentType,
            size
        ) as Array<Any?>
        while (true) {
            result[i++] = iterator.next()
            if (i >= result.size) {
                if (!iterator.hasNext()) return result
                var newSize = i * 3 + 1 ushr 1
                if (newSize <= i) {
                    if (i >= 2147483645) throw OutOfMemoryError()
                    newSize = 2147483645
                }
                result = Arrays.copyOf(result, newSize) as Array<Any?>
            } else if (!iterator.hasNext()) {
                // When filling the caller's array, the slot after the last element is set to null
                // instead of trimming the array.
                return if (result === array) {
                    array[i] = null
                    array
                } else {
                    Arrays.copyOf(result, i)
                }
            }
        }
    }
}
