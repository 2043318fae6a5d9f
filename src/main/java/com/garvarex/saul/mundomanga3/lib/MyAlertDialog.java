package com.garvarex.saul.mundomanga3.lib;

import android.content.Context;
import android.content.DialogInterface;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.garvarex.saul.mundomanga3.R;

/**
 * A material dialog with the app's dialog theme. A null listener just closes the dialog when its
 * button is tapped.
 */
public class MyAlertDialog {

    private MaterialAlertDialogBuilder builder;

    public MyAlertDialog(Context context, int titleRes, int msgRes) {
        builder = new MaterialAlertDialogBuilder(context, R.style.AlertDialogMaterialTheme)
                .setTitle(titleRes)
                .setMessage(msgRes);
    }

    public MyAlertDialog(Context context, int titleRes, String msg) {
        builder = new MaterialAlertDialogBuilder(context, R.style.AlertDialogMaterialTheme)
                .setTitle(titleRes)
                .setMessage(msg);
    }

    /**
     * No message, so the dialog can show a list (setSingleChoiceItems).
     */
    public MyAlertDialog(Context context, String title) {
        builder = new MaterialAlertDialogBuilder(context, R.style.AlertDialogMaterialTheme)
                .setTitle(title);
    }

    public void setPosBtn(int textRes, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textRes, listener);
    }

    public void setPosBtn(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
    }

    public void setNegBtn(int textRes, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textRes, listener);
    }

    /**
     * checkedItem -1 checks none. Picking an item leaves the dialog open; the listener closes it.
     */
    public void setSingleChoiceItems(int itemsRes, int checkedItem, DialogInterface.OnClickListener listener) {
        builder.setSingleChoiceItems(itemsRes, checkedItem, listener);
    }

    public void show() {
        builder.show();
    }
}
