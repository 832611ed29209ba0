/*
 * Loads and edits the signed-in user's profile: it fetches details through the api, uploads a
 * picture to Firebase Storage and sends name and photo changes to the server. The user id for
 * every request comes from loginManager. The name and photo stored there change only after the
 * server reports success. Results are shown as toasts or passed to listener classes.
 */
package com.tornevo.core.viewmodel

import android.app.Application
import android.app.ProgressDialog
import android.content.Context
import android.net.Uri
import android.widget.Toast

import com.tornevo.core.communication.UpdateNameResponse
import com.tornevo.core.firebase.FireBaseDatabaseManager
import com.tornevo.core.listener.UserProfileListener
import com.tornevo.core.model.StatusResponseModel
import com.google.firebase.storage.StorageReference

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserProfileViewModel(application: Application) : CustomViewModel(application) {
    private var fireBaseDatabaseManager: FireBaseDatabaseManager =
        FireBaseDatabaseManager.getInstance(application)

    fun getUserDetails(listener: UserProfileListener) {
        if (this.isOnline) {
            // The stored user id is a string, and toInt throws NumberFormatException before any
            // request is made if it is not a whole number.
            api.getUserDetails(headers, loginManager.getuserid().toInt())
                .enqueue(UserDetailsCallback(listener))
        } else {
            listener.noData()
        }
    }

    fun uploadImage(context: Context?, filePath: Uri) {
        val dialog = ProgressDialog(context)
        dialog.setTitle("Uploading...")
        dialog.show()
        // The path is built from the user id alone, so every upload by the same user goes to the
        // same object, e.g. images/42/user_image for id 42.
        val ref: StorageReference = fireBaseDatabaseManager.storageReference
            .child("mobishikhsha")
            .child("images/" + loginManager.getuserid() + "/user_image")
        // The dialog goes to all three listeners so that progress can update it and success or
        // failure can end it; the success listener also gets this view model and the reference.
        ref.putFile(filePath)
            .addOnSuccessListener(UploadImageSuccessListener(this, ref, dialog))
            .addOnFailureListener(UploadImageFailureListener(dialog, context))
            .addOnProgressListener(UploadImageProgressListener(dialog))
    }

    fun updateName(context: Context?, newName: String) {
        api.updateName(headers, loginManager.getuserid(), newName).enqueue(object :
            Callback<UpdateNameResponse?> {
            override fun onResponse(
                call: Call<UpdateNameResponse?>,
                response: Response<UpdateNameResponse?>
            ) {
                // The new name is saved locally only when the call succeeds and the body carries
                // data, and a body without data shows nothing; body()!! throws if a successful
                // reply has no body.
                if (response.isSuccessful) {
                    if (response.body()!!.data != null) {
                        loginManager.setname(newName)
                        Toast.makeText(
                            context,
                            response.body()!!.message,
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                } else {
                    Toast.makeText(context, "error " + response.errorBody()?.string(), Toast.LENGTH_SHORT)
                        .show()
                }
            }

            override fun onFailure(call: Call<UpdateNameResponse?>, t: Throwable) {
                Toast.makeText(context, t.message, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Sends the stored name and number along with the new image, so only the photo changes;
     * loginManager keeps its old photo until a successful reply with a body arrives.
     */
    fun updateProfile(image: String) {
        api.updateProfile(
            headers,
            loginManager.getuserid(),
            loginManager.getname(),
            loginManager.getnumber(),
            image
        )
            .enqueue(object : Callback<StatusResponseModel?> {
                override fun onResponse(
                    call: Call<StatusResponseModel?>,
                    response: Response<StatusResponseModel?>
                ) {
                    if (response.isSuccessful) {
                        if (response.body() != null) {
                            loginManager.setphoto(image)
                            Toast.makeText(
                                this@UserProfileViewModel.getApplication<Application>(),
                                response.body()!!.message,
                                Toast.LENGTH_LONG
                            )
                                .show()
                        }
                    } else {
                        Toast.makeText(
                            this@UserProfileViewModel.getApplication<Application>(),
                            "Error " + response.errorBody()?.string(),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onFailure(call: Call<StatusResponseModel?>, t: Throwable) {
                    Toast.makeText(
                        this@UserProfileViewModel.getApplication<Application>(),
                        t.message,
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            })
    }
}
