/*
 * Grows a value that is null, one item, or an ArrayList: add2 on null returns the value, on a list
 * appends in place, otherwise wraps both, e.g. add2("a", "b") gives [a, b].
 */
package unnamed

object InlineListOps {
    fun box(value: Any? = null): Any? = value

    fun add2(acc: Any?, value: Any?): Any? {
        return when {
            acc == null -> box(value)
            acc is ArrayList<*> -> {
                @Suppress("UNCHECKED_CAST")
                val list = acc as ArrayList<Any?>
                list.add(value)
                box(acc)
            }
            else -> {
                val list = ArrayList<Any?>(4)
                list.add(acc)
                list.add(value)
                box(list)
            }
        }
    }
}
