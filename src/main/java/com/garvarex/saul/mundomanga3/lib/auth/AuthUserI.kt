/*
 * Declares the account operations that AuthUser implements over FirebaseAuth, bracketed by
 * onCreate before use and onDestroy after.
 */
package com.garvarex.saul.mundomanga3.lib.auth

import com.google.firebase.auth.FirebaseUser

interface AuthUserI {
    fun onCreate()
    fun onDestroy()
    fun getCurrentUser(): FirebaseUser?
    fun signInUser(email: String, password: String)
    fun createNewUser(email: String, password: String)
    fun sendEmailVerification()
    fun reload()
    fun resetPassword(email: String)
    fun signOut()
}
