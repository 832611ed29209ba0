/*
 * Hands out the root Firebase Storage reference; each getInstance call builds a new manager, so
 * nothing is cached between calls.
 */
package com.tornevo.core.firebase

import android.app.Application
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference

class FireBaseDatabaseManager private constructor(application: Application) {
    val storageReference: StorageReference = FirebaseStorage.getInstance(application).reference

    companion object {
        fun getInstance(application: Application) = FireBaseDatabaseManager(application)
    }
}
