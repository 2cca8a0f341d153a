// Stand-in for androidx.viewbinding:viewbinding (not served as a library here): the one-method
// interface every generated *Binding class implements.
package androidx.viewbinding;

import android.view.View;

/**
 * A generated view binding: gives the root view of the layout it was inflated from.
 */
public interface ViewBinding {

    View getRoot();
}
