// Stand-in for Fetch2's download manager (not served here): it knows the files in its folder as its downloads.
// removeAll() forgets them; deleteAll() deletes the files of the downloads it knows, then forgets them.
package com.tonyodev.fetch2

import java.io.File

class Fetch(dir: File) {
    private val downloads = dir.listFiles().orEmpty().toMutableList()

    fun removeAll() = downloads.clear()

    fun deleteAll() {
        downloads.forEach { it.delete() }
        downloads.clear()
    }
}
