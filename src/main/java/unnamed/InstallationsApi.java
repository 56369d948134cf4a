/*
 * This app installation's identity.
 */
package unnamed;

import java.io.IOException;

public interface InstallationsApi {
    String getId() throws IOException;
}
