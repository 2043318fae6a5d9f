/*
 * Shows the screen for upgrading to the pro account. onCreate wires the button listeners first,
 * then checks the account type. Non-pro users get a Firestore request whose result stores the
 * payment link that the buy dialog later opens. Pro users instead see the purchase views hidden
 * and the active-pro texts. Confirming a purchase needs a signed-in Firebase user, then opens a
 * dialog that takes an email and composes a message to the contact address with that email and the
 * account's email.
 */
package com.garvarex.saul.mundomanga3.pro

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import com.garvarex.saul.mundomanga3.R
import com.garvarex.saul.mundomanga3.lib.MyAlertDialog
import com.garvarex.saul.mundomanga3.lib.MyFirestoreHelper
import com.garvarex.saul.mundomanga3.lib.entities.firestore.FSGeneral
import com.garvarex.saul.mundomanga3.lib.utils.BillingUtils
import com.garvarex.saul.mundomanga3.lib.utils.GeneralUtils
import kotlinx.android.synthetic.main.activity_become_pro.*

class BecomeProActivity : AppCompatActivity() {

   // Set only by requestPayLink's callback when general data arrives; it stays null until then,
   // and also when the fetch returns null.
   private var payLink: String? = null

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      setContentView(R.layout.activity_become_pro)
      // Listeners are set before the account check, so the buttons already respond while the link
      // request is still pending.
      setListeners()
      checkUserAccountType()
   }

   private fun checkUserAccountType() { // si es usuario no pro, solicito paylink
      // The early return keeps the purchase views visible for non-pro users; hideViews runs only
      // for pro users.
      if (!BillingUtils.isProUser()) {
         requestPayLink()
         return
      }
      hideViews()// si el usuario ya compro, oculto los views de comprar
   }

   // Switches the screen to its pro-active state by hiding the one-payment text and both purchase
   // buttons and swapping the intro and question texts.
   private fun hideViews() {
      tvOnePayment.visibility = View.GONE
      btnBuy.visibility = View.GONE
      btnConfirmPurchase.visibility = View.GONE
      tvIntro.setText(R.string.pro_active_intro)
      tvQuestion.setText(R.string.pro_active_question)
   }

   private fun requestPayLink() {
      // The progress bar stays visible until onGeneralData runs, whatever result it gets.
      progressBar.visibility = View.VISIBLE
      val myFirestoreHelper = MyFirestoreHelper()
      myFirestoreHelper.getGeneralData(object : MyFirestoreHelper.UpdateListener {
         override fun onGeneralData(general: FSGeneral?) {
            progressBar.visibility = View.GONE
            // With no general data there is no link, so buying is disabled and the confirm button
            // hidden.
            if (general == null) {
               GeneralUtils.showToast(
                  this@BecomeProActivity,
                  (R.string.error_try_again_later)
               )
               btnBuy.isEnabled = false
               btnConfirmPurchase.visibility = View.GONE
            } else payLink = general.payLink
         }
      })
   }

   private fun setListeners() {
      btnBuy.setOnClickListener(object : View.OnClickListener {
         override fun onClick(view: View) {
            val dialog = MyAlertDialog(
               this@BecomeProActivity,
               R.string.dlg_become_pro_title,
               R.string.dlg_pay_msg
            )
            dialog.setPosBtn(R.string.dlg_pay_pos, object : DialogInterface.OnClickListener {
               override fun onClick(p0: DialogInterface?, p1: Int) {
                  // Reads payLink at click time, so it opens whatever the fetch stored by then.
                  GeneralUtils.goToLink(this@BecomeProActivity, payLink)
               }
            })
            dialog.setNegBtn(R.string.reader_dlg_btn_cancel, null)
            dialog.show()

         }
      })

      btnConfirmPurchase.setOnClickListener(object : View.OnClickListener {
         override fun onClick(p0: View?) {
            // Confirming needs a signed-in user; without one, a long toast explains this and no
            // dialog opens.
            val currentUser = FirebaseAuth.getInstance().currentUser
            if (currentUser == null) {
               GeneralUtils.showToast(
                  this@BecomeProActivity,
                  R.string.pro_confirm_purchase_user_not_detected,
                  Toast.LENGTH_LONG
               )
               return
            }
            showCustomDialog()
         }
      })
   }

   private fun showCustomDialog() {
      val dialogBuilder = MaterialAlertDialogBuilder(this, R.style.AlertDialogMaterialTheme)
      val dialogView = LayoutInflater.from(this).inflate(R.layout.alert_dlg_confirm_purchase, null)

      dialogBuilder.setPositiveButton(R.string.pro_send_email,
         object : DialogInterface.OnClickListener {
            override fun onClick(p0: DialogInterface, p1: Int) {

               // Looked up in the inflated dialog view at click time, so it holds what the user
               // typed.
               val etEmail = dialogView.findViewById<TextInputEditText>(R.id.etEmail)
               val emailValue = etEmail.text.toString()
               // Only a blank value is rejected here.
               if (emailValue.isBlank()) {
                  GeneralUtils.showToast(this@BecomeProActivity, R.string.error_invalid_email)
                  return
               }

               val currentUser = FirebaseAuth.getInstance().currentUser

               val contactEmail = getString(R.string.email_contact)
               val subject = getString(R.string.pro_confirm_purchase)

               // Without a signed-in user, the body gets a placeholder string instead of the
               // account email.
               val account =
                  currentUser?.email ?: getString(R.string.pro_send_email_no_account_detected)
               // The body resource is formatted with the typed email as the first argument and the
               // account as the second.
               val body = getString(R.string.pro_send_email_body, emailValue, account)

               val message = GeneralUtils.createEmailMessage(contactEmail, subject, body)
               GeneralUtils.sendMail(this@BecomeProActivity, message)

               // Closes the dialog once the message has been passed to sendMail.
               p0.cancel()
            }
         })
      dialogBuilder.setNegativeButton(R.string.reader_dlg_btn_cancel, null)
      dialogBuilder.setView(dialogView)
      dialogBuilder.show()
   }


}
