/*
 * A fixed-capacity queue, backed by a concurrent linked queue by default, that evicts its oldest
 * element when add is called at capacity. Only add enforces the bound. addAll, offer and every
 * other member forward straight to the delegate, so elements entering through them are not counted
 * against the limit first.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

internal class LruList<T>(private val capacity: Int, private val delegate: Queue<T> = ConcurrentLinkedQueue()) : Queue<T> {
    override fun clear() {
        delegate.clear()
    }

    // Drops the oldest entry once the capacity is reached
    override fun add(element: T): Boolean {
        // Example: with capacity 50 and 50 queued entries, adding a 51st polls the head first, so
        // the size stays 50. The check uses equality, so it relies on size never having gone past
        // capacity.
        if (size == capacity) {
            poll()
        }
        return delegate.add(element)
    }

    override fun addAll(elements: Collection<T>): Boolean = delegate.addAll(elements)
    override fun contains(element: T): Boolean = delegate.contains(element)
    override fun containsAll(elements: Collection<T>): Boolean = delegate.containsAll(elements)
    override fun isEmpty(): Boolean = delegate.isEmpty()
    override fun iterator(): MutableIterator<T> = delegate.iterator()
    override fun remove(): T = delegate.remove()
    override fun remove(element: T): Boolean = delegate.remove(element)
    override fun removeAll(elements: Collection<T>): Boolean = delegate.removeAll(elements)
    override fun retainAll(elements: Collection<T>): Boolean = delegate.retainAll(elements)
    override val size: Int get() = delegate.size
    override fun element(): T = delegate.element()
    override fun offer(element: T): Boolean = delegate.offer(element)
    override fun peek(): T? = delegate.peek()
    override fun poll(): T? = delegate.poll()
}
