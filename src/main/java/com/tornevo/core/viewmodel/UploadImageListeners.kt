/*
 * Listeners for one profile-picture upload, sharing a progress dialog. Progress writes the
 * percentage into the dialog, and failure closes it with a toast. Success fetches the stored
 * file's download address, passes it to updateProfile and then closes the dialog.
 */
package com.tornevo.core.viewmodel

import android.app.ProgressDialog
import android.content.Context
import android.widget.Toast
import com.google.android.gms.tasks.*
import com.google.firebase.storage.*

/** Saves the stored file's download address on the profile, then closes the dialog. */
class UploadImageSuccessListener(
    private val viewModel: UserProfileViewModel, private val ref: StorageReference, private val dialog: ProgressDialog
) : OnSuccessListener<UploadTask.TaskSnapshot> {
    override fun onSuccess(snapshot: UploadTask.TaskSnapshot) {
        ref.downloadUrl.addOnSuccessListener { uri ->
            viewModel.updateProfile(uri.toString())
            dialog.dismiss()
        }
    }
}

class UploadImageFailureListener(private val dialog: ProgressDialog, private val context: Context?) : OnFailureListener {
    override fun onFailure(e: Exception) {
        dialog.dismiss()
        Toast.makeText(context, "Failed " + e.message, Toast.LENGTH_SHORT).show()
    }
}

class UploadImageProgressListener(private val dialog: ProgressDialog) : OnProgressListener<UploadTask.TaskSnapshot> {
    override fun onProgress(snapshot: UploadTask.TaskSnapshot) {
        // Multiplies before dividing in Long so the percentage is whole: 5000 of 20000 bytes gives
        // 500000 / 20000 = 25. A total of zero would throw ArithmeticException.
        dialog.setMessage("Uploaded " + 100 * snapshot.bytesTransferred / snapshot.totalByteCount + "%")
    }
}
