/*
 * Callback taking no arguments, invoked on a popup dismiss.
 */
package com.elvalio.emoji.Helper;

public interface PopUpDismissListener {
    void onDismiss();
}
