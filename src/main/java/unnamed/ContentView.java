/*
 * A view that takes the content an IME commits to it: received holds the last payload.
 */
package unnamed;

import android.content.Context;
import android.view.ContentInfo;
import android.view.View;

public class ContentView extends View {
    public ContentInfo received;

    public ContentView(Context context) {
        super(context);
    }

    @Override
    public ContentInfo onReceiveContent(ContentInfo payload) {
        received = payload;
        return null;
    }
}
