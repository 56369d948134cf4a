/*
 * Builds the received-content payload before API 31, where the platform has no ContentInfo: the
 * builder itself, with its clip, source, link URI and extras, is the payload.
 */
package unnamed;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;

public final class ContentPayloadBuilderCompat implements ContentPayloadBuilder {
    public ClipData clip;
    public int source;
    public Uri linkUri;
    public Bundle extras;

    @Override
    public void setLinkUri(Uri linkUri) {
        this.linkUri = linkUri;
    }

    @Override
    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public Object build() {
        return this;
    }
}
