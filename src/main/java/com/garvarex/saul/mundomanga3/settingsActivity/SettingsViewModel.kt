/*
 * Drives the settings screen by combining Firebase sign-in state from AuthUser with the user
 * record loaded through MyFirestoreHelper, and exposes the result as LiveData for account type,
 * e-mail status, backup status, dialogs, toasts and a progress bar. Each auth change sets
 * backupStep and then requests the user record. The user-data callback replaces the stored user
 * and derives the pro flag, the backup step and e-mail confirmation from it. Backups are built
 * from the favorites and seen-pages DAOs, and a restore empties every local table before refilling
 * it. Every update goes through postValue, which may be called from background threads.
 */
package com.garvarex.saul.mundomanga3.settingsActivity

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.firebase.auth.FirebaseUser
import com.google.firebase.messaging.FirebaseMessaging
import com.garvarex.saul.mundomanga3.BaseApplication
import com.garvarex.saul.mundomanga3.R
import com.garvarex.saul.mundomanga3.database.AppDatabase
import com.garvarex.saul.mundomanga3.lib.MyFirestoreHelper
import com.garvarex.saul.mundomanga3.lib.auth.AuthUser
import com.garvarex.saul.mundomanga3.lib.auth.AuthUserI
import com.garvarex.saul.mundomanga3.lib.entities.UserEntity
import com.garvarex.saul.mundomanga3.lib.entities.firestore.FSBackupData
import com.garvarex.saul.mundomanga3.lib.utils.PreferenceUtils
import com.garvarex.saul.mundomanga3.lib.utils.TimeUtils

class SettingsViewModel(
    private val appDatabase: AppDatabase,
    private val preferenceUtils: PreferenceUtils
) : ViewModel(),
    AuthUser.StateListener, MyFirestoreHelper.UserDataListener {

    /**
     * The two step sets share the values 1 to 3, so a number only has meaning next to the variable
     * it came from; backupDlg carries 3 or 4 from the backup set.
     */
    companion object {
        const val USER_REGISTRATION_SIGN_UP = 1
        const val USER_REGISTRATION_NOT_VERIFIED = 2
        const val USER_REGISTRATION_VERIFIED = 3
        const val SECURITY_BACK_UP_SIGN_UP = 1
        const val SECURITY_BACK_UP_NOT_VERIFIED = 2
        const val SECURITY_BACK_UP_CREATE = 3
        const val SECURITY_BACK_UP_RESTORE_OVERRIDE = 4
    }

    //vars
    private var authUser: AuthUserI = AuthUser(this)
    /**
     * Limits an unverified user to a single authUser.reload() per ViewModel instance.
     */
    private var alreadyTriedToSignIn = false
    private var registrationStep = USER_REGISTRATION_SIGN_UP
    /**
     * Read only by onTvBackupActionPressed; only CREATE and RESTORE_OVERRIDE lead to a dialog.
     */
    private var backupStep = SECURITY_BACK_UP_SIGN_UP
    private val db: MyFirestoreHelper =
        MyFirestoreHelper()
    /**
     * Replaced whole by each non-null onSuccessUserData result; onSignOut edits only paid and
     * lastBackupDate, so uid and emailConfirmed keep their last values.
     */
    private var user: UserEntity = UserEntity()

    //LiveData.
    private val _userDetected = MutableLiveData<Pair<String?, Int>>()
    val userDetected: LiveData<Pair<String?, Int>>
        get() = _userDetected
    private val _userNotDetected = MutableLiveData<Pair<Int, Int>>()
    val userNotDetected: LiveData<Pair<Int, Int>>
        get() = _userNotDetected
    private val _backupStatus = MutableLiveData<Pair<String?, Int>>()
    val backupStatus: LiveData<Pair<String?, Int>>
        get() = _backupStatus
    private val _progressBar = MutableLiveData<Boolean>()
    val progressBar: LiveData<Boolean>
        get() = _progressBar
    private val _accountType = MutableLiveData<Int>()
    val accountType: LiveData<Int>
        get() = _accountType
    /**
     * Last backup time, already formatted by TimeUtils for display.
     */
    private val _backupDetected = MutableLiveData<String>()
    val backupDetected: LiveData<String>
        get() = _backupDetected
    private val _backupDlg = MutableLiveData<Int?>()
    val backupDlg: LiveData<Int?>
        get() = _backupDlg
    private val _toastMsg = MutableLiveData<Int>()
    val toastMsg: LiveData<Int>
        get() = _toastMsg
    private val _freeUserDlg = MutableLiveData<Boolean>()
    val freeUserDlg: LiveData<Boolean>
        get() = _freeUserDlg

    init {
        authUser.onCreate()
    }

    /**
     * Checks run in order: an unconfirmed e-mail does nothing, a free account opens freeUserDlg,
     * and otherwise backupStep picks the dialog. For example, a confirmed paid user with a
     * lastBackupDate has step 4 and gets dialog 4.
     */
    fun onTvBackupActionPressed() {
        if (!user.emailConfirmed)
            return
        if (!user.paid) {
            _freeUserDlg.postValue(true)
            return
        }
        when (backupStep) {
            SECURITY_BACK_UP_CREATE ->
                _backupDlg.postValue(SECURITY_BACK_UP_CREATE)
            SECURITY_BACK_UP_RESTORE_OVERRIDE ->
                _backupDlg.postValue(SECURITY_BACK_UP_RESTORE_OVERRIDE)
        }
    }

    /**
     * Reads both DAOs on the calling thread and hands the data to setBackup; the spinner is
     * cleared by onFailureCreatingBackup or by the user-data reload after success.
     */
    fun onCreateBackup() {
        _progressBar.postValue(true)
        db.createBackup(user.uid)
        val favoriteMangaEntities =
            appDatabase.mangaFavoriteDAO.getAllFavoriteDataMangas(true)
        val mangaChapterEntities =
            appDatabase.pagesSeenDAO.getAllPagesSeen()
        val backupData =
            FSBackupData(
                favoriteMangaEntities, mangaChapterEntities
            )
        //The actual favorites entries and chapters marked as seen.
        db.setBackup(user.uid, backupData, this)
    }

    /**
     * The outcome arrives in onSuccessRetrievingBackup or onFailureRetrievingBackup, and both hide
     * the spinner.
     */
    fun onRestoreBackup() {
        _progressBar.postValue(true)
        db.retrieveBackup(user.uid, this)
    }

    /**
     * Whether or not the e-mail is verified, a signed-in user always triggers a fresh user-record
     * request by uid.
     */
    override fun onStateChanged(user: FirebaseUser?) {
        if (user != null) { //signed_in.
            if (!user.isEmailVerified) {
                userIsNotVerified(user)
                //retry to connect if user has created account but it hasn't been verified yet.
                if (!alreadyTriedToSignIn) {
                    alreadyTriedToSignIn = true
                    // Asks Firebase again, once only, so a verification done through the link can
                    // be noticed.
                    authUser.reload()
                }
            } else {
                userIsVerified(user)
            }
            //refresh user.
            onRequestUserData(user.uid)
            Log.d(
                "auth_user", "onAuthStateChanged:signed_in:"
                        + user.uid
            )
        } else { //signed_out.
            userIsSignedOut()
        }
    }

    private fun userIsNotVerified(user: FirebaseUser) {
        registrationStep = USER_REGISTRATION_NOT_VERIFIED
        backupStep = SECURITY_BACK_UP_NOT_VERIFIED
        _userDetected.postValue(Pair(user.email, R.string.email_not_verified))
        _backupStatus.postValue(Pair(user.email, R.string.email_not_verified))
    }

    private fun userIsVerified(user: FirebaseUser) {
        registrationStep = USER_REGISTRATION_VERIFIED
        // Resets to CREATE; the user-data callback that follows moves it to RESTORE_OVERRIDE when
        // a last backup date exists.
        backupStep = SECURITY_BACK_UP_CREATE
        _userDetected.postValue(Pair(user.email, R.string.email_verified))
        _backupStatus.postValue(Pair(user.email, R.string.backup_not_detected))
    }

    /**
     * Leaves the stored user and backupStatus untouched; only the steps and the no-account message
     * change.
     */
    private fun userIsSignedOut() {
        Log.d("auth_user", "onAuthStateChanged:signed_out")
        //userData.
        registrationStep = USER_REGISTRATION_SIGN_UP
        backupStep = SECURITY_BACK_UP_SIGN_UP
        _userNotDetected.postValue(Pair(R.string.no_account_registered, R.string.create_account))
    }

    /**
     * The spinner stays on until onSuccessUserData or onFailureUserData.
     */
    private fun onRequestUserData(uid: String) {
        _progressBar.postValue(true)
        db.requestUserData(uid, this)
    }

    /**
     * Clears the paid flag and backup date locally and re-publishes the account type, which writes
     * false to the pro preference.
     */
    override fun onSignOut() {
        authUser.signOut()
        user.paid = false
        user.lastBackupDate = null
        updateAccountTypeStatus()
    }

    /**
     * Pairs with the authUser.onCreate() call in init.
     */
    override fun onCleared() {
        super.onCleared()
        authUser.onDestroy()
    }

    override fun onSuccessCreatingBackup() {
        // Reloads the record so the new lastBackupDate moves backupStep and the shown date; the
        // spinner stays on until that reload ends.
        onRequestUserData(user.uid)
        _toastMsg.postValue(R.string.backup_done)
    }

    override fun onFailureCreatingBackup() {
        _progressBar.postValue(false)
        _toastMsg.postValue(R.string.backup_failed)
    }

    override fun onSuccessUserData(user: UserEntity?) {
        _progressBar.postValue(false)
        // A null record only hides the spinner; the previous user and statuses remain.
        if (user == null)
            return;
        this.user = user
        updateAccountTypeStatus()
        updateBackupStatusIfNeeded()
        updateEmailStatusIfNeeded()
    }

    /**
     * A null backup changes nothing but the progress bar: local tables stay as they are and no
     * toast is posted.
     */
    override fun onSuccessRetrievingBackup(backupData: FSBackupData?) {
        _progressBar.postValue(false)
        if (backupData != null) {
            // Empties every table in the database, not only the two refilled below, so any other
            // local data is lost on restore.
            appDatabase.clearAllTables()
            appDatabase.mangaFavoriteDAO.insertAll(backupData.convertFireStoreFavMangasToLocalFavMangas())
            appDatabase.pagesSeenDAO.insert(backupData.convertFireStoreMangasSeenToLocalMangasSeen())

            //register to topic
            FirebaseMessaging.getInstance().subscribeToTopic("TOPIC_MANGA_UPDATES")
            _toastMsg.postValue(R.string.backup_restored)
        }
    }

    private fun updateAccountTypeStatus() {
        if (user.paid)
            _accountType.postValue(R.string.user_status_pro)
        else
            _accountType.postValue(R.string.user_status_free)

        // Keeps the stored preference and the application-wide flag in step with the paid value
        // just shown.
        preferenceUtils.setBoolean("enable_pro_user", user.paid)
        BaseApplication.isProUser = user.paid
    }

    private fun updateBackupStatusIfNeeded() {
        //if user has already created any backup, shows the date of the backup.
        if (user.lastBackupDate != null) {
            _backupDetected.postValue(TimeUtils.timeToString(user.lastBackupDate!!.seconds))
            backupStep = SECURITY_BACK_UP_RESTORE_OVERRIDE
        }
    }

    private fun updateEmailStatusIfNeeded() {
        val currentUser = authUser.getCurrentUser()
        //check if user's email is verified.
        if (currentUser != null) {
            //update database data if user has verified the account through the link sent.
            if (!user.emailConfirmed && currentUser.isEmailVerified) {
                db.updateEmailConfirmed(user)
                user.emailConfirmed = true
                userIsVerified(currentUser)
            }
        }
    }

    override fun onFailureUserData() {
        _progressBar.postValue(false)
        _toastMsg.postValue(R.string.error_try_again_later)
    }

    override fun onFailureRetrievingBackup() {
        _progressBar.postValue(false)
        _toastMsg.postValue(R.string.error_try_again_later)
    }

}
