/*
 * Builds the payload that a view receives from an IME commit.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;

public interface ContentPayloadBuilder {
    void setLinkUri(Uri linkUri);

    void setExtras(Bundle extras);

    Object build();
}
