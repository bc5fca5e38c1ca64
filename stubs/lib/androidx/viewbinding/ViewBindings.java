// Stand-in for androidx.databinding:viewbinding (not served here): the lookup that the Balloon
// library's generated layout bindings call.
package androidx.viewbinding;

import android.view.View;

public class ViewBindings {

    /**
     * Unlike the library, this also matches the root view itself.
     */
    public static <T extends View> T findChildViewById(View rootView, int id) {
        return rootView.findViewById(id);
    }
}
