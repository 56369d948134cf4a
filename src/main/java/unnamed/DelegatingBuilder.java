/*
 * A builder that works through delegate: the platform's ContentInfo.Builder for received content
 * (API 31+), or the JsonEncoderConfig that a transport encodes its batches with.
 */
package unnamed;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;

public final class DelegatingBuilder implements ContentPayloadBuilder {
    public final Object delegate;

    public DelegatingBuilder(Object delegate) {
        this.delegate = delegate;
    }

    public DelegatingBuilder(ClipData clip, int source) {
        this(new ContentInfo.Builder(clip, source));
    }

    @Override
    public void setLinkUri(Uri linkUri) {
        ((ContentInfo.Builder) delegate).setLinkUri(linkUri);
    }

    @Override
    public void setExtras(Bundle extras) {
        ((ContentInfo.Builder) delegate).setExtras(extras);
    }

    @Override
    public Object build() {
        return ((ContentInfo.Builder) delegate).build();
    }
}
