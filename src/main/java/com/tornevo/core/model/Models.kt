/*
 * Plain holders that Gson fills from the server's JSON; the data classes compare by value, as the
 * tests rely on.
 */
package com.tornevo.core.model

class Discount(val couponCode: String)

class StatusResponseModel(val message: String? = null)

data class Video(val id: Int, val title: String, val examid: String, val type: String, val state: String)

data class User(val id: Int, val name: String, val number: String, val email: String, val photo: String)

/** A reply that carries data. */
class DataResponse<T>(val data: T? = null)
