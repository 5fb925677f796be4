/*
 * Extends the read-only Map interface with one extra abstract function.
 */
package k5

interface t_2<K, V> : Map<K, V> {

    fun f(): Any?
}
