/*
 * This installation's id, read from the store's file; a new id is written when the file is gone.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public final class InstallationsImpl implements InstallationsApi {
    public final InstallationStore installationStore;

    public InstallationsImpl(InstallationStore installationStore) {
        this.installationStore = installationStore;
    }

    @Override
    public synchronized String getId() throws IOException {
        File file = installationStore.getFile();
        if (!file.exists()) {
            Files.write(file.toPath(), UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
