package com.lansalor.commonaccount;

/**
 * The one button of an information dialog.
 */
public interface AlertDialogClickListener
{
    /**
     * Called when the user presses the dialog's only button.
     */
    void onClickOfAlertDialogPositive();
}
