/*
 * Holds the order id and coupon that a payment's options carry.
 */
package com.tornevo.core.viewmodel

import androidx.lifecycle.ViewModel
import com.tornevo.core.model.Discount

class PaymentViewModel : ViewModel() {
    var razorPayOrderId: String? = null
    var discount: Discount? = null
}
