/*
 * Content that an IME commits; impl holds its ContentInfoImpl.
 */
package unnamed;

public final class ContentInfoWrapper {
    public final ContentInfoImpl impl;

    public ContentInfoWrapper(ContentInfoImpl impl) {
        this.impl = impl;
    }
}
