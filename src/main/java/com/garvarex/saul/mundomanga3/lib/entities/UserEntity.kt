package com.garvarex.saul.mundomanga3.lib.entities

import com.google.firebase.Timestamp

/**
 * The users/{uid} record; the properties are the document's field names. The no-arg constructor
 * is the one Firestore's toObject uses.
 */
class UserEntity() {
    var email: String? = null
    var uid: String = ""
    var emailConfirmed: Boolean = false
    var paid: Boolean = false
    var lastBackupDate: Timestamp? = null

    constructor(email: String?, uid: String) : this() {
        this.email = email
        this.uid = uid
    }
}
