package comparators

import java.util.Comparator

/**
 * A [Comparator] that imposes the natural ordering of [Comparable] values.
 *
 * It compares elements using the following algorithm:
 *
 * ```compare(a, b) { a.compareTo(b) }```
 *
 * */
object NaturalOrderComparator : Comparator<Comparable<Any?>> {
    override fun compare(a: Comparable<Any?>, b: Comparable<Any?>): Int = a.compareTo(b)

    /**
     * Returns the shared ReverseOrderComparator object, so reversing twice gives back this same
     * instance.
     */
    override fun reversed(): Comparator<Comparable<Any?>> = ReverseOrderComparator
}
