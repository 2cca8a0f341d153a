/*
 * One static helper for bottom navigation views.
 */
package bom.game.tools.util;

import com.google.android.material.navigation.NavigationBarView;

/**
 * View helpers.
 */
public class ViewUtils {

    /**
     * Stops the title toast that a long press on a bottom navigation item shows. Each item view
     * carries its menu item's id.
     */
    public static void clearBottomNavigationViewLongClickToast(NavigationBarView navigationView, int[] ids) {
        for (int id : ids) {
            // Returning true consumes the long press, so the default toast never shows; an id with
            // no view throws NullPointerException.
            navigationView.findViewById(id).setOnLongClickListener(v -> true);
        }
    }
}
