/*
 * Builds an account deletion chooser dialog with two buttons, one to delete the account and one to
 * disable it, each guarded by a password prompt. Both buttons follow the same path: the typed
 * password is MD5-hashed and compared with the stored value, and on a match a background request
 * is sent on the environment's executor with a LogoutTask runnable handed along. Request failures
 * are reported back on the UI thread through showRequestFailed, and the companion shows the final
 * deleted or disabled notice.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.veldefen.ui.alert.template.DeleteAccountType
import com.veldefen.ui.views.HoloButton
import java.io.IOException
import org.json.JSONException

class AccountDeletionDialog(val activity: Activity) {
    fun createDialog(user: UserAccount): Dialog {
        val appEnvironment = AppEnvironment2.getInstance()
        val config = appEnvironment.config
        val serverInfo = config.cache
        // The host is read once when the dialog is built, and both click handlers reuse this
        // captured value, so a later change to the cached config does not reach them.
        val server = serverInfo.host

        val alertDialog = ThemedAlertDialog(activity)
        val deleteDialogView = this.activity.layoutInflater.inflate(unnamed.ResourceIds4.accountDeletionDialog, null, false)
        val layout = deleteDialogView as ConstraintLayout
        val text = layout.findViewById<TextView>(unnamed.ViewIds.accountDeletionMessage)
        unnamed.ViewStyles.applyDefaultTheme(text)
        val button = layout.findViewById<HoloButton>(unnamed.ViewIds.deleteAccountButton)
        text.setText(unnamed.StringRes.accountDeletionInfo)
        button.setText(unnamed.StringRes.deleteAccount)
        button.setOnClickListener { view ->
            AppUtils.showProgressDialog(
                activity,
                activity.getString(unnamed.StringRes.passwordPromptTitle),
                activity.getString(unnamed.StringRes.passwordPromptMessage),
                activity.getString(unnamed.StringRes.deleteAccountPrompt),
                unnamed.StringRes.confirm,
                unnamed.StringRes.cancel,
                false
            ) { dialog, _ ->
                val inputDialog = dialog as InputDialog
                // The entered password is trimmed of control characters and spaces before hashing
                val encoded = AppUtils.md5Hex(inputDialog.value.trim { it <= ' ' }.toString())
                // The comparison is a plain string match against an MD5 hex digest, so
                // appEnvironment.callback.password must already hold a hash in the same form
                // md5Hex produces, not the plain text.
                if (encoded == appEnvironment.callback.password) {
                    // The runnable is only built here and passed to the API call; when the DELETE
                    // LogoutTask starts depends on what UserAccountApi does with it.
                    val task = Runnable {
                        val logoutTask = LogoutTask(activity, appEnvironment, user, DeleteAccountType.DELETE, null)
                        logoutTask.start(appEnvironment.executor)
                    }
                    // The network call runs on the executor rather than the UI thread; IO and JSON
                    // failures are caught there and routed to showRequestFailed, which moves back
                    // to the UI thread.
                    appEnvironment.executor.execute {
                        try {
                            UserAccountApi.deleteRegisteredUser(server, user.userId, task)
                        } catch (e: IOException) {
                            e.printStackTrace()
                            showRequestFailed(e)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            showRequestFailed(e)
                        }
                    }
                } else {
                    // The retry callback re-clicks the delete button, which runs this whole
                    // listener again and reopens the password prompt.
                    AppUtils.showConfirmDialog(activity, unnamed.StringRes.wrongPasswordTitle, unnamed.StringRes.wrongPasswordMessage, unnamed.StringRes.retry, unnamed.StringRes.cancel) { _, _ -> button.callOnClick() }
                }
            }
            // The chooser is dismissed right after the prompt is requested, so the password prompt
            // and any later dialogs stand on their own.
            alertDialog.dismiss()
        }
        val button2 = layout.findViewById<HoloButton>(unnamed.ViewIds.disableAccountButton)
        button2.setText(unnamed.StringRes.disableAccount)
        button2.setOnClickListener { view ->
            AppUtils.showProgressDialog(
                activity,
                activity.getString(unnamed.StringRes.passwordPromptTitle),
                activity.getString(unnamed.StringRes.passwordPromptMessage),
                activity.getString(unnamed.StringRes.disableAccountPrompt),
                unnamed.StringRes.confirm,
                unnamed.StringRes.cancel,
                false
            ) { dialog, _ ->
                val inputDialog = dialog as InputDialog
                // The entered password is trimmed of control characters and spaces before hashing
                val encoded = AppUtils.md5Hex(inputDialog.value.trim { it <= ' ' }.toString())
                if (encoded == appEnvironment.callback.password) {
                    val task = Runnable {
                        val logoutTask = LogoutTask(activity, appEnvironment, user, DeleteAccountType.DISABLE, null)
                        logoutTask.start(appEnvironment.executor)
                    }
                    appEnvironment.executor.execute {
                        try {
                            // Disabling sends the group name, email and the account's stored
                            // password instead of the user id used for deletion.
                            UserAccountApi.deleteUser(server, user.groupName, user.email, user.password, task)
                        } catch (e: IOException) {
                            e.printStackTrace()
                            showRequestFailed(e)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            showRequestFailed(e)
                        }
                    }
                } else {
                    // Retry reopens the disable prompt by re-clicking button2.
                    AppUtils.showConfirmDialog(activity, unnamed.StringRes.wrongPasswordTitle, unnamed.StringRes.wrongPasswordMessage, unnamed.StringRes.retry, unnamed.StringRes.cancel) { _, _ -> button2.callOnClick() }
                }
            }
            alertDialog.dismiss()
        }
        alertDialog.setView(layout)
        alertDialog.setTitle(activity.getString(unnamed.StringRes.accountDeletionTitle))
        // Back press and taps outside the dialog both dismiss it without any action.
        alertDialog.setCancelable(true)
        alertDialog.setCanceledOnTouchOutside(true)
        return alertDialog
    }

    /**
     * Called from executor threads, so the dialog work is posted to the UI thread, and it is
     * skipped when the activity is finishing, since a dialog cannot be attached to a window that
     * is going away. The message falls back to toString when the exception has no localized
     * message.
     */
    private fun showRequestFailed(e: Exception) {
        activity.runOnUiThread {
            if (!activity.isFinishing) {
                val errorDialog = ThemedAlertDialog(activity)
                errorDialog.setTitle(activity.getString(unnamed.StringRes.accountDeletionTitle))
                errorDialog.setMessage(e.localizedMessage ?: e.toString())
                errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(unnamed.StringRes.ok)) { dialog: DialogInterface?, which: Int -> errorDialog.dismiss() }
                errorDialog.show()
            }
        }
    }

    companion object {
        /**
         * Forwards unchanged to showAccountResult.
         */
        fun showAccountActionDialog(deleteAccountType: DeleteAccountType, activity: Activity) {
            showAccountResult(deleteAccountType, activity)
        }

        fun showAccountResult(deleteAccountType: DeleteAccountType, activity: Activity) {
            val alertDialog = ThemedAlertDialog(activity)
            // Only DISABLE gets the disabled wording; DELETE and any other value fall to the
            // deleted wording.
            if (deleteAccountType == DeleteAccountType.DISABLE) {
                alertDialog.setTitle(activity.getString(unnamed.StringRes.accountDisabledTitle))
                alertDialog.setMessage(activity.getString(unnamed.StringRes.accountDisabledMessage))
            } else {
                alertDialog.setTitle(activity.getString(unnamed.StringRes.accountDeletedTitle))
                alertDialog.setMessage(activity.getString(unnamed.StringRes.accountDeletedMessage))
            }
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(unnamed.StringRes.ok)) { dialog: DialogInterface?, which: Int -> alertDialog.dismiss() }
            alertDialog.show()
        }
    }
}
