package com.garvarex.saul.mundomanga3.lib.entities.firestore

/**
 * The general/content document; the properties are the document's field names, except
 * showContent, which MyFirestoreHelper sets from the showContent_v_21 field.
 */
class FSGeneral {
    var packageName: String? = null
    var latestVersion: Double = 0.0
    var msgNewFeatures: String? = null
    var mangasRemovedForever: Boolean = false
    var msgMangasRemovedForever: String? = null
    var appRemovedForEver: Boolean = false
    var msgAppRemovedForEver: String? = null
    var payLink: String? = null
    var showContent: Boolean = true
}
