/*
 * Builds the two confirmation dialogs shown before a group is forced or reset. Each AlertDialog
 * calls the given callback from its positive button. Its negative button uses the shared cancel
 * string and runs a handler that does nothing, so the dialog just closes.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.view

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import com.drabenex.xmediator.core.R

object ABTestDialogHelper {
    fun showForceGroupDialog(
        context: Context,
        onConfirmListener: () -> Unit
    ) {
        AlertDialog.Builder(context)
            .setTitle("Force Variant Change")
            .setMessage("By forcing a change, you will need to restart the app for the changes to take effect.")
            .setPositiveButton("Start") { di, i -> onConfirmListener() }
            .setNegativeButton(R.string.com_weldedor_string_cancel, ::onForceGroupCancel)
            .show()
    }

    fun showResetGroupDialog(
        context: Context,
        onConfirmListener: () -> Unit
    ) {
        AlertDialog.Builder(context)
            .setTitle("AB Testing")
            .setMessage("After reset you’ll be restored to your original group, force restart the app to refresh the logs and optimize testing.")
            .setPositiveButton("Reset") { di, i -> onConfirmListener() }
            .setNegativeButton(R.string.com_weldedor_string_cancel, ::onResetGroupCancel)
            .show()
    }

    /**
     * The signature matches DialogInterface.OnClickListener, which lets it be passed as a function
     * reference to setNegativeButton.
     */
    private fun onForceGroupCancel(d: DialogInterface, i: Int) {
        // no-op
    }

    private fun onResetGroupCancel(d: DialogInterface, i: Int) {
        // no-op
    }
}
