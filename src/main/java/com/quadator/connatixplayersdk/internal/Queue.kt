/*
 * First-in first-out list: first returns the head without removing it, or null when empty, and
 * dequeue removes the head but ignores an empty queue.
 */
package com.quadator.connatixplayersdk.internal

internal class Queue<T> {
    private var queue: MutableList<T> = mutableListOf()

    fun first(): T? = if (queue.isNotEmpty()) queue.first() else null

    fun enqueue(element: T) {
        queue.add(element)
    }

    fun dequeue() {
        if (queue.isNotEmpty()) queue.removeFirst()
    }
}
