/*
 * Records thread context elements with the values they replaced, then undoes them in reverse
 * order. push fills slots from index 0; restore walks every slot from capacity minus one down to
 * 0, so it needs exactly capacity pushes first.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

class ThreadContextStack(val context: CoroutineContext, capacity: Int) {

    val values: Array<Any?> = arrayOfNulls<Any>(capacity)

    val elements: Array<ThreadContextElement<Any?>?> = arrayOfNulls(capacity)

    var size = 0

    fun push(md: ThreadContextElement<*>, o: Any?) {
        val index = size
        // More pushes than capacity overflow the fixed arrays.
        this.values[index] = o
        size += 1
        @Suppress("UNCHECKED_CAST")
        this.elements[index] = md as ThreadContextElement<Any?>
    }

    fun restore(context: CoroutineContext) {
        val lastIndex = this.elements.size - 1
        if (lastIndex >= 0) {
            var i = lastIndex
            while (true) {
                val element = this.elements[i]!!
                element.restoreThreadContext(context, this.values[i])
                if (i == 0) break
                i -= 1
            }
        }
    }
}
