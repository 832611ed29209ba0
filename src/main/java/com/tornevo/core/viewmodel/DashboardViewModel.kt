/*
 * Keeps dashboard data and user listeners across configuration changes; logout empties both.
 */
package com.tornevo.core.viewmodel

import androidx.lifecycle.ViewModel

class DashboardViewModel : ViewModel() {
    val data = HashMap<String, Any>()
    val userListeners = ArrayList<Any>()

    fun clearData() = data.clear()

    fun removeUserListeners() = userListeners.clear()
}
