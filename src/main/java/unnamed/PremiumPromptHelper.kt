/*
 * Shows an upgrade prompt with a don't-show-again check box whose state is kept in a private
 * SharedPreferences file. showPremiumPromptIfNeeded reads the flag, and when it is unset builds
 * the dialog and hands it back unshown, so the caller must show it. The check box writes through
 * the same editor on every change, the upgrade button opens the purchase screen, and
 * clearPremiumPreferences wipes the file so the prompt returns.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import com.veldefen.ui.AbstractBaseApplication
import com.veldefen.ui.inapppurchase.NewVeldefenPurchaseActivity

class PremiumPromptHelper {

    companion object {
        private const val PREFS_PREMIUM = "app_premium_version"
        private const val PREF_DONT_SHOW_AGAIN = "app_premium_version_dont_show_again"
        private const val PREF_SUBSCRIPTION_EXPIRED_DONT_SHOW = "app_subscription_expired_dont_show_again"

        val instance = PremiumPromptHelper()

        fun showPremiumPromptIfNeeded(context: Activity): Dialog? {
            val prefs = context.getSharedPreferences(PREFS_PREMIUM, Context.MODE_PRIVATE)
            // Once the user has ticked the box this returns null, so callers must handle a missing
            // dialog.
            if (prefs.getBoolean(PREF_DONT_SHOW_AGAIN, false)) {
                return null
            }
            val editor = prefs.edit()
            val text = context.resources.getString(unnamed.StringRes.premiumVersionPrompt)
            return instance.buildPremiumDialog(context, editor, text, PREF_DONT_SHOW_AGAIN)
        }

        fun clearPremiumPreferences(context: Context) {
            // clear removes every key in the file, including the subscription-expired flag, and
            // commit writes synchronously.
            context.getSharedPreferences(PREFS_PREMIUM, Context.MODE_PRIVATE).edit().clear().commit()
        }

        private fun openPurchaseScreen(mContext: Activity, dialog: DialogInterface, which: Int) {
            // The neutral button shares this listener but fails this check, so it opens nothing.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                val intent = Intent().setClass(mContext, NewVeldefenPurchaseActivity::class.java)
                intent.putExtra("com.veldefen.purchase.items.feature", "premium")
                mContext.startActivity(intent)
            }
        }

        private fun saveDontShowPreference(prefixKey: String, editor: SharedPreferences.Editor, buttonView: CompoundButton, isChecked: Boolean) {
            // prefixKey picks the flag: the premium key writes the premium flag and any other
            // string writes the subscription-expired flag; unticking stores false, which lets the
            // prompt show again.
            if (PREF_DONT_SHOW_AGAIN == prefixKey) {
                editor.putBoolean(PREF_DONT_SHOW_AGAIN, isChecked)
            } else {
                editor.putBoolean(PREF_SUBSCRIPTION_EXPIRED_DONT_SHOW, isChecked)
            }
            editor.commit()
        }
    }

    /**
     * The same method serves the premium and the subscription-expired prompt; prefixKey chooses
     * both the stored flag and the positive button label.
     */
    fun buildPremiumDialog(mContext: Activity, editor: SharedPreferences.Editor, promptText: String?, prefixKey: String): Dialog {
        val resources = mContext.resources
        val inflater = mContext.getSystemService("layout_inflater") as LayoutInflater
        val alertDialog = ThemedAlertDialog(mContext)
        val view = inflater.inflate(unnamed.ResourceIds4.premiumPromptDialog, null, false)
        val textView = view.findViewById<TextView>(unnamed.ViewIds.premiumPromptMessage)
        textView.setTextColor(unnamed.AppNavigation.getAppState().textColor)
        textView.text = promptText
        val checkBox = view.findViewById<CheckBox>(unnamed.ViewIds.dontShowAgainCheckBox)
        checkBox.setText(mContext.getString(unnamed.StringRes.dontShowAgain))
        checkBox.setTextColor(unnamed.AppNavigation.getAppState().textColor)
        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            saveDontShowPreference(prefixKey, editor, buttonView, isChecked)
        }
        alertDialog.setTitle(AbstractBaseApplication.resources.getString(unnamed.StringRes.premiumVersionTitle))
        alertDialog.setView(view)

        val listener = DialogInterface.OnClickListener { dialog, which ->
            openPurchaseScreen(mContext, dialog, which)
        }
        val upgradeString = if (PREF_DONT_SHOW_AGAIN == prefixKey) {
            resources.getString(unnamed.StringRes.upgradeToPremium)
        } else {
            resources.getString(unnamed.StringRes.renewSubscription)
        }

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, upgradeString, listener)
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, resources.getString(unnamed.StringRes.notNow), listener)
        return alertDialog
    }
}
