/*
 * Where this installation's id is cached: one file.
 */
package unnamed;

import java.io.File;

public final class InstallationStore {
    public final File file;

    public InstallationStore(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
