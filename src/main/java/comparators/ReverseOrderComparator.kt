package comparators

import java.util.Comparator

/**
 * A [Comparator] that imposes the reverse of the natural ordering of [Comparable] values.
 *
 * It compares elements using the following algorithm:
 *
 * ```compare(a, b) { b.compareTo(a) }```
 * */
object ReverseOrderComparator : Comparator<Comparable<Any?>> {
    override fun compare(a: Comparable<Any?>, b: Comparable<Any?>): Int = b.compareTo(a)

    /**
     * Returns the shared NaturalOrderComparator object, so reversing twice gives back this same
     * instance.
     */
    override fun reversed(): Comparator<Comparable<Any?>> = NaturalOrderComparator
}
