/*
 * Hands received content to a view; returns what the view leaves unconsumed, null when it takes
 * it all. Before API 31 no view takes any.
 */
package unnamed;

import android.os.Build;
import android.view.ContentInfo;
import android.view.View;

public final class ViewCompatHelper {

    public static Object performReceiveContent(View view, Object payload) {
        if (Build.VERSION.SDK_INT >= 31) {
            return view.performReceiveContent((ContentInfo) payload);
        }
        return payload;
    }
}
