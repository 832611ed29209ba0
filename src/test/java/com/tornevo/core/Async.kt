package com.tornevo.core

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until done, for at most five seconds. */
fun await(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!done() && System.currentTimeMillis() < end) {
        Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
