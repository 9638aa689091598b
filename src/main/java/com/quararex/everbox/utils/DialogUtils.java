/*
 * Shows AlertDialogs holding a single-line EditText limited to 100 characters, with OK and Cancel
 * buttons. Before showing, each method hands the EditText to the EditDialogClickListener through
 * setEditText and installs that listener on the OK button, so its click handler can read what was
 * typed; Cancel has no listener and only closes the dialog. The int overloads turn resource ids
 * into strings and delegate to the String version, and showRenameDialog adds an initial selection
 * of the default text.
 */
package com.quararex.everbox.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quararex.everbox.R;

public class DialogUtils {
    
    public static void showEditDialog(Context context, String title, String message,
            EditDialogClickListener okListener, String defaultString) {
        LinearLayout editLayout = new LinearLayout(context);
        editLayout.setOrientation(LinearLayout.VERTICAL);
        editLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        EditText input = new EditText(context);
        input.setSingleLine(true);
        // Caps the text at 100 characters; setText below passes through the filter too, so a
        // longer default is cut.
        InputFilter maxLengthFilter = new InputFilter.LengthFilter(100);
        input.setFilters(new InputFilter[] {
            maxLengthFilter
        });
        // null keeps the field empty.
        if (defaultString != null)
            input.setText(defaultString);
        // Padding is in pixels, not dp.
        editLayout.setPadding(10, 0, 10, 0);
        editLayout.addView(input);

        // Must precede show so the listener already holds the field when OK is pressed.
        okListener.setEditText(input);

        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(editLayout)
                .setPositiveButton(R.string.btn_ok, okListener)
                .setNegativeButton(R.string.btn_cancel, null).show();

    }

    public static void showEditDialog(Context context, int title, String message,
            EditDialogClickListener okListener) {
        String defaultString = null; // no default text in the edit box
        showEditDialog(context, context.getString(title), message, okListener, defaultString);
    }

    public static void showEditDialog(Context context, int title, int message,
            EditDialogClickListener okListener) {
        String defaultString = null;
        showEditDialog(context, context.getString(title), context.getString(message), okListener,
                defaultString);
    }

    public static void showEditDialog(Context context, int title, int message,
            EditDialogClickListener okListener, String defaultString) {
        showEditDialog(context, context.getString(title), context.getString(message), okListener,
                defaultString);
    }

    /**
     * Unlike showEditDialog, title and message ids go straight to the builder, and the default
     * text starts out selected.
     */
    public static void showRenameDialog(Context context, int title, int message,
            EditDialogClickListener okListener, String defaultString, boolean isDir) {
        LinearLayout editLayout = new LinearLayout(context);
        editLayout.setOrientation(LinearLayout.VERTICAL);
        editLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        EditText input = new EditText(context);
        input.setSingleLine(true);
        InputFilter maxLengthFilter = new InputFilter.LengthFilter(100);
        input.setFilters(new InputFilter[] { 
            maxLengthFilter 
        });
        if (defaultString != null)
        {
            input.setText(defaultString);

            Editable etext = input.getText();

            // if it's folder , select all text
            if (isDir)
            {
                Selection.setSelection(etext, 0, etext.length());
            }
            else
            {
                // Example: "report.final.pdf" gives rpos 12 and selects "report.final"; ".profile"
                // gives 0 and "README" gives -1, both selecting everything.
                int rpos = etext.toString().lastIndexOf(".");

                if (rpos > 0)
                {
                    // select the name without its extension
                    Selection.setSelection(etext, 0, rpos);
                }
                else 
                {
                    // just select all text
                    Selection.setSelection(etext, 0, etext.length());
                } 
            }
        }
        editLayout.setPadding(10, 0, 10, 0);
        editLayout.addView(input);

        okListener.setEditText(input);

        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(editLayout)
                .setPositiveButton(R.string.btn_ok, okListener)
                .setNegativeButton(R.string.btn_cancel, null).show();
    }
}
