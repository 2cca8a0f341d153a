/*
 * Reuses all of ShowDialogAlert's setters with a BottomSheetDialog passed in as the dialog, adding
 * only a cancelable switch.
 */
package bom.game.tools.util;

import android.content.Context;

import bom.game.tools.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The same dialog as ShowDialogAlert, shown as a bottom sheet. It can be made impossible to
 * dismiss by back or an outside tap.
 */
public class ShowDialogSheet extends ShowDialogAlert {

    public ShowDialogSheet(Context context) {
        super(context, new BottomSheetDialog(context, R.style.SheetDialogTheme));
    }

    public void setCancelable(boolean cancelable) {
        // false blocks the back key and outside taps; dismiss still closes the sheet.
        dialog.setCancelable(cancelable);
    }
}
