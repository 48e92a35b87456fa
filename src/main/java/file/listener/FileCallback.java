/*
 * Callback for file changes, with one hook each for a file being created, removed or updated.
 */
package file.listener;

import java.io.File;

public interface FileCallback {

    void onCreated(File file);

    void onRemoved(File file);

    void onUpdated(File file);
}
