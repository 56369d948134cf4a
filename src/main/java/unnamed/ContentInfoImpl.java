/*
 * Content that an IME commits, over the platform's InputContentInfo.
 */
package unnamed;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

/**
 * Each accessor forwards to the wrapped InputContentInfo held in info, so every value comes
 * straight from the platform object.
 */
public final class ContentInfoImpl {
    public final InputContentInfo info;

    public ContentInfoImpl(InputContentInfo info) {
        this.info = info;
    }

    public Uri getContentUri() {
        return info.getContentUri();
    }

    public ClipDescription getDescription() {
        return info.getDescription();
    }

    public Uri getLinkUri() {
        return info.getLinkUri();
    }

    /**
     * Asks the platform for temporary read permission on the content URI.
     */
    public void requestPermission() {
        info.requestPermission();
    }

    /**
     * Hands back the platform object itself, not a copy, for calls that need the framework type.
     */
    public Object unwrap() {
        return info;
    }
}
