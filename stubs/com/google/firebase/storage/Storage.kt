// Stand-ins for Firebase Storage (not served here): files are stored in the "storage" folder of the app's own
// files. An upload copies the file on the main thread once its listeners are added, reports its
// progress and fails when the file can't be read; a download address is the stored file's URI.
package com.google.firebase.storage

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.FileNotFoundException

class FirebaseStorage private constructor(private val context: Context) {
    val reference get() = StorageReference(context, File(context.filesDir, "storage"))

    companion object {
        fun getInstance(context: Context) = FirebaseStorage(context)
    }
}

class StorageReference(private val context: Context, private val file: File) {
    fun child(path: String) = StorageReference(context, File(file, path))

    fun putFile(uri: Uri) = UploadTask(context, uri, file)

    val downloadUrl: Task<Uri>
        get() = if (file.isFile) Tasks.forResult(Uri.fromFile(file)) else Tasks.forException(FileNotFoundException(file.path))
}

fun interface OnProgressListener<T> {
    fun onProgress(snapshot: T)
}

class UploadTask(context: Context, uri: Uri, target: File) {
    class TaskSnapshot(val bytesTransferred: Long, val totalByteCount: Long)

    private val result = TaskCompletionSource<TaskSnapshot>()
    private val progressListeners = ArrayList<OnProgressListener<in TaskSnapshot>>()

    init {
        Handler(Looper.getMainLooper()).post {
            try {
                val bytes = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
                target.parentFile!!.mkdirs()
                target.writeBytes(bytes)
                val snapshot = TaskSnapshot(bytes.size.toLong(), bytes.size.toLong())
                if (bytes.isNotEmpty()) progressListeners.forEach { it.onProgress(snapshot) }
                result.setResult(snapshot)
            } catch (e: Exception) {
                result.setException(e)
            }
        }
    }

    fun addOnSuccessListener(listener: OnSuccessListener<in TaskSnapshot>) = apply { result.task.addOnSuccessListener(listener) }

    fun addOnFailureListener(listener: OnFailureListener) = apply { result.task.addOnFailureListener(listener) }

    fun addOnProgressListener(listener: OnProgressListener<in TaskSnapshot>) = apply { progressListeners.add(listener) }
}
