package com.lansalor.commonaccount;

/**
 * The two buttons of a confirmation dialog.
 */
public interface AlertDialogClickEvents
{
    /**
     * Called for the positive button; the negative one has its own callback.
     */
    void onClickOfAlertDialogPositive();

    void onClickOfAlertDialogNegative();
}
