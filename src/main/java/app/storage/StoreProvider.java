package app.storage;

/**
 * Supplies the KeyValueStore that callers read and write through.
 */
public interface StoreProvider {
    KeyValueStore getStore();
}
