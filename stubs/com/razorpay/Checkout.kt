// Stand-in for Razorpay's Checkout (billing: the real one needs the merchant's key and Razorpay's servers).
// open() only logs the image and the options it was given, and answers unpaid: no payment is ever made.
package com.razorpay

import android.app.Activity
import android.content.Context
import android.util.Log
import org.json.JSONObject

class Checkout {
    private var image = 0

    fun setImage(image: Int) {
        this.image = image
    }

    fun open(activity: Activity, options: JSONObject) {
        Log.i("Checkout", "unpaid: image $image $options")
    }

    companion object {
        @JvmStatic
        fun preload(context: Context) {
        }
    }
}
