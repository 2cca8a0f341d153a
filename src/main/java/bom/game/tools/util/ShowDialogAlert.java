/*
 * Wraps an AppCompatDialog around one customize_dialog binding. The setters fill the binding's
 * views, and show and dismiss act on the dialog. The protected constructor lets a subclass supply
 * a different dialog around the same layout.
 */
package bom.game.tools.util;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import bom.game.tools.R;
import bom.game.tools.databinding.CustomizeDialogBinding;

/**
 * Centre dialog with a title, a message and up to two buttons. Title and message are HTML. A
 * button shows only once its setter is called, and a tap does not close the dialog by itself.
 */
public class ShowDialogAlert {

    protected final AppCompatDialog dialog;
    protected final CustomizeDialogBinding binding;

    public ShowDialogAlert(Context context) {
        this(context, new AppCompatDialog(context, R.style.Theme_AlertDialog_Base));
    }

    /**
     * Puts the customize_dialog layout into the given dialog, so the sheet can share it.
     */
    protected ShowDialogAlert(Context context, AppCompatDialog dialog) {
        this.dialog = dialog;
        // binding and dialog are fixed for the object's life, so the setters work before or after
        // show.
        binding = CustomizeDialogBinding.inflate(LayoutInflater.from(context));
        dialog.setContentView(binding.getRoot());
    }

    public void setTitle(String title) {
        binding.tvTitle.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY));
    }

    /**
     * Plain "\n" line breaks are kept as well as HTML ones.
     */
    public void setMessage(String message) {
        // e.g. "a\nb" becomes "a<br>b" and shows on two lines; other HTML in the message is
        // rendered, not escaped.
        binding.tvMassage.setText(Html.fromHtml(message.replace("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY));
    }

    public void setDefineButton(String text, View.OnClickListener listener) {
        binding.tvDefine.setText(text);
        binding.tvDefine.setOnClickListener(listener);
        // To close the dialog on a tap, the listener itself must call dismiss.
        binding.tvDefine.setVisibility(View.VISIBLE);
    }

    public void setCancelButton(String text, View.OnClickListener listener) {
        binding.tvCancel.setText(text);
        binding.tvCancel.setOnClickListener(listener);
        binding.tvCancel.setVisibility(View.VISIBLE);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
