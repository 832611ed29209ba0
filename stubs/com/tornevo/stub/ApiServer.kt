// Stand-in for the app's API server, which can't be had here. It serves the six calls of
// com.tornevo.core.communication.Api on 127.0.0.1 from the users and videos in stubs/api-data.json:
// videos are filtered by exam id, type and live/upcoming state; name, number and photo changes are
// kept in memory, so later reads show them.
package com.tornevo.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

/** Serves on the port, or on a free one for 0. */
class ApiServer(port: Int) {
    private val data = JsonParser().parse(File("stubs/api-data.json").readText()).asJsonObject
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    init {
        server.createContext("/") { handle(it) }
        server.start()
    }

    fun url() = "http://127.0.0.1:${server.address.port}/"

    fun stop() = server.stop(0)

    private fun rows(name: String) = data[name].asJsonArray.map { it.asJsonObject }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val input = parse(exchange.requestURI.rawQuery) + parse(exchange.requestBody.readBytes().decodeToString())
        val call = exchange.requestURI.path.substring(1)
        val user = rows("users").find { it["id"].asString == input["userid"] }
        val reply = JsonObject()
        var status = 200
        when {
            call.startsWith("youtube_class") -> {
                val videos = JsonArray()
                rows("videos").filter {
                    it["examid"].asString == input["examid"] && (input["type"] ?: it["type"].asString) == it["type"].asString
                            && !(call.endsWith("live_upcoming") && it["state"].asString == "recorded")
                }.forEach(videos::add)
                reply.add("data", videos)
            }
            user == null -> status = 404
            call == "user_details" -> reply.add("data", user)
            call == "update_name" && input["name"].isNullOrEmpty() -> reply.addProperty("message", "Nothing to change")
            call == "update_name" -> {
                user.addProperty("name", input["name"])
                reply.addProperty("message", "Name updated")
                reply.add("data", user)
            }
            call == "update_profile" -> {
                listOf("name", "number").forEach { user.addProperty(it, input[it]) }
                user.addProperty("photo", input["image"])
                reply.addProperty("message", "Profile updated")
            }
            else -> status = 404
        }
        val body = reply.toString().toByteArray()
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun parse(form: String?) = form.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
        val pair = it.split("=", limit = 2).map { part -> URLDecoder.decode(part, "UTF-8") }
        pair[0] to pair.getOrElse(1) { "" }
    }
}
