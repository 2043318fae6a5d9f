/*
 * Shows the user's sign-in state, account type and backup status, and lets the user sign in, sign
 * out, and create, override or restore a backup. onCreate builds a SettingsViewModel through its
 * factory from the application's database and a PreferenceUtils, then registers observers before
 * click listeners. The view model drives the screen through LiveData: observers fill texts, toggle
 * the progress bar and sign-out button, show toasts and open dialogs. Dialog buttons call back
 * into the view model. The sign-out button's visibility also records whether a user is detected,
 * and the click listeners read it.
 */
package com.garvarex.saul.mundomanga3.settingsActivity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.garvarex.saul.mundomanga3.BaseApplication
import com.garvarex.saul.mundomanga3.R
import com.garvarex.saul.mundomanga3.lib.MyAlertDialog
import com.garvarex.saul.mundomanga3.lib.utils.GeneralUtils
import com.garvarex.saul.mundomanga3.lib.utils.PreferenceUtils
import com.garvarex.saul.mundomanga3.loginactivity.LoginActivity
import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity : AppCompatActivity() {
   // lateinit; set in onCreate before setObservers and setListeners touch it.
   private lateinit var viewModel: SettingsViewModel
   private lateinit var viewModelFactory: SettingsViewModelFactory

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      setContentView(R.layout.activity_settings)

      // The cast throws if the application is not a BaseApplication.
      val appDatabase = (application as BaseApplication).appDatabase

      val preferenceUtils = PreferenceUtils(this)
      viewModelFactory = SettingsViewModelFactory(appDatabase, preferenceUtils)
      // ViewModelProvider returns the existing view model for this activity if one exists, so the
      // factory runs only when none does.
      viewModel = ViewModelProvider(this, viewModelFactory).get(SettingsViewModel::class.java)

      setObservers()
      setListeners()

   }

   private fun setObservers() {

      // The pair holds the email string and the resource id of the action text.
      viewModel.userDetected.observe(this, Observer { it ->
         setUserStatus(it.first, it.second)
         // muestro el boton de sign out
         showBtnSignout(View.VISIBLE)
      })

      // Here the first item is a string resource id resolved with getString. The same text and
      // action id fill both the user row and the backup row.
      viewModel.userNotDetected.observe(this, Observer { it ->
         setUserStatus(getString(it.first), it.second)
         setBackupStatus(getString(it.first), it.second)
         // Hiding sign-out marks the screen as signed out for the click listeners below.
         showBtnSignout(View.GONE)
      })

      viewModel.backupStatus.observe(this, Observer { it ->
         setBackupStatus(it.first, it.second)
      })

      viewModel.progressBar.observe(this, Observer { show ->
         progressBar.visibility = if (show) View.VISIBLE else View.GONE
      })

      viewModel.accountType.observe(this, Observer {
         tvAccountStatus.setText(it)
      })


      // The detected value is formatted into backup_detected, and the action offers override or
      // restore.
      viewModel.backupDetected.observe(this, Observer {
         tvBackupEmail.text = getString(R.string.backup_detected, it)

         tvBackupAction.setText(R.string.backup_detected_override_restore)
      })

      viewModel.toastMsg.observe(this, Observer { it ->
         GeneralUtils.showToast(this, it, Toast.LENGTH_LONG)
      })

      // Only true opens the become-pro dialog, which has no positive listener; false does nothing.
      viewModel.freeUserDlg.observe(this, Observer { freeUser ->
         if (freeUser) {
            createDialog(R.string.dlg_become_pro_title, R.string.dlg_become_pro_msg, R.string.ok, null)
         }
      })

      viewModel.backupDlg.observe(this, Observer {
         when (it) {
            // Any other value is ignored.
            SettingsViewModel.SECURITY_BACK_UP_CREATE -> {
               showCreateBackupDlg()
            }
            SettingsViewModel.SECURITY_BACK_UP_RESTORE_OVERRIDE -> {

               val title = this.getString(R.string.restore_override_election)
               // The -1 below starts the choice list with no item selected.
               val dlg = MyAlertDialog(this, title)

               // 0 = restaurar, otro = sobrescribir
               dlg.setSingleChoiceItems(R.array.restore_override_array, -1, DialogInterface.OnClickListener { dialog, which ->
                  if (which == 0)
                     showRestoreDialog()
                  else
                     showOverrideDialog()

                  // The choice list is dismissed after the follow-up confirmation dialog has been
                  // shown.
                  dialog.dismiss()
               })
               dlg.show()
            }
         }
      })
   }

   fun showCreateBackupDlg() {
      createDialog(
         titleResId = R.string.create_backup_title,
         messageResId = R.string.create_backup_msg,
         positiveBtnResId = R.string.create_backup_positive,
         positiveListener = object : DialogInterface.OnClickListener {
            override fun onClick(p0: DialogInterface?, p1: Int) {
               viewModel.onCreateBackup()
            }
         }
      )
   }

   // Overriding calls onCreateBackup, the same as creating a backup; only the dialog texts differ.
   fun showOverrideDialog() {
      createDialog(
         titleResId = R.string.override_backup_title,
         messageResId = R.string.override_backup_msg,
         positiveBtnResId = R.string.override_backup_positive,
         positiveListener = object : DialogInterface.OnClickListener {
            override fun onClick(p0: DialogInterface?, p1: Int) {
               viewModel.onCreateBackup()
            }
         }
      )
   }

   fun showRestoreDialog() {
      createDialog(
         titleResId = R.string.restore_backup_title,
         messageResId = R.string.restore_backup_msg,
         positiveBtnResId = R.string.restore_backup_positive,
         positiveListener = object : DialogInterface.OnClickListener {
            override fun onClick(p0: DialogInterface?, p1: Int) {
               viewModel.onRestoreBackup()
            }
         }
      )
   }

   // Each confirmation gets a cancel button with a null listener; positiveListener may be null, as
   // the become-pro dialog passes.
   private fun createDialog(titleResId: Int, messageResId: Int, positiveBtnResId: Int, positiveListener: DialogInterface.OnClickListener?) {
      val dialog = MyAlertDialog(this, titleResId, messageResId)
      dialog.setPosBtn(positiveBtnResId, positiveListener)
      dialog.setNegBtn(R.string.reader_dlg_btn_cancel, null)
      dialog.show()
   }


   private fun showBtnSignout(visibility: Int) {
      btnSignout.visibility = visibility
   }

   private fun setListeners() {

      tvUserEmailAction.setOnClickListener {
         // A visible sign-out button means a user is detected, so tapping does nothing; otherwise
         // the login screen opens.
         if (btnSignout.visibility == View.VISIBLE) return@setOnClickListener
         startActivity(Intent(this, LoginActivity::class.java))
      }

      btnSignout.setOnClickListener {
         viewModel.onSignOut()
      }

      // Signed-in users trigger the view model's backup action; anyone else is sent to login
      // first.
      tvBackupAction.setOnClickListener {
         if (btnSignout.visibility == View.VISIBLE) {
            viewModel.onTvBackupActionPressed()
         } else {
            startActivity(Intent(this, LoginActivity::class.java))
         }
      }
   }

   // actionTextId is a string resource id, applied with setText.
   private fun setUserStatus(email: String?, actionTextId: Int) {
      tvUserEmail.text = email
      tvUserEmailAction.setText(actionTextId)
   }

   private fun setBackupStatus(email: String?, actionTextId: Int) {
      tvBackupEmail.text = email
      tvBackupAction.setText(actionTextId)
   }

}
