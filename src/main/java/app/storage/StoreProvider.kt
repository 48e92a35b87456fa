/*
 * Exposes one KeyValueStore that the read and removeValue extensions use.
 */
package app.storage

interface StoreProvider {
    val store: KeyValueStore
}
