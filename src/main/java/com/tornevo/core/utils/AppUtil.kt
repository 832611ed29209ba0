package com.tornevo.core.utils

import android.content.Context
import android.content.SharedPreferences
import java.io.File
import java.util.Locale

object AppUtil {
    @JvmStatic
    fun getAppPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE)

    /** Makes the language the default locale and that of the context's resources. */
    @JvmStatic
    fun setLocale(context: Context, language: String) {
        val locale = Locale(language)
        Locale.setDefault(locale)
        val resources = context.resources
        resources.configuration.setLocale(locale)
        resources.updateConfiguration(resources.configuration, resources.displayMetrics)
    }

    /** The folder of the files the app saves. */
    @JvmStatic
    fun getNewSaveDir(context: Context): String = File(context.filesDir, "saved").apply { mkdirs() }.path
}
