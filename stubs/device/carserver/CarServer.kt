/*
 * Stand-in for the car server (not to be had here): a small HTTP server on this machine that answers the app's
 * three GET endpoints. The "SMS" is printed on its console. Run alone: see README.md.
 */
package carserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap

class CarServer(port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val random = SecureRandom()
    private val gson = Gson()
    private val codes = ConcurrentHashMap<String, Pair<String, Long>>()
    private val passwords = ConcurrentHashMap<String, String>()
    private val brands = ConcurrentHashMap<String, Int>()

    /** How long a code stays valid, in ms. */
    var codeLifetime = 5 * 60 * 1000L

    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}/ws/carcontroller/"

    init {
        server.createContext("/ws/carcontroller/v100/") { exchange -> answer(exchange) }
    }

    fun start(): CarServer {
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    /** The last code sent to [phone], as the phone's owner would read it. */
    fun codeSentTo(phone: String): String? = codes[phone]?.first

    fun brandOf(phone: String): Int? = brands[phone]

    private fun answer(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }.associate {
            val (k, v) = it.split('=', limit = 2)
            k to URLDecoder.decode(v, "UTF-8")
        }
        val body = try {
            when (exchange.requestURI.path.substringAfterLast('/')) {
                "GetMobileSmsCode" -> sendCode(param(query, "phoneNumber"))
                "CheckMobileSmsCode" -> checkCode(param(query, "phoneNumber"), param(query, "smsCode"))
                "SetCarInfo" -> setCarInfo(param(query, "phoneNumber"), param(query, "carBrandType"))
                else -> mapOf("status" to 0, "msg" to "未知接口")
            }
        } catch (e: MissingParameter) {
            mapOf("status" to 0, "msg" to "缺少参数 ${e.message}")
        }
        val bytes = gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private class MissingParameter(name: String) : Exception(name)

    private fun param(query: Map<String, String>, name: String) =
        query[name]?.takeIf { it.isNotEmpty() } ?: throw MissingParameter(name)

    private fun sendCode(phone: String): Map<String, Any> {
        val code = (1..6).map { random.nextInt(10) }.joinToString("")
        codes[phone] = code to System.currentTimeMillis() + codeLifetime
        println("[car server] SMS to $phone: 您的验证码是 $code")
        return mapOf("status" to 1, "msg" to "验证码已发送")
    }

    private fun checkCode(phone: String, smsCode: String): Map<String, Any> {
        val sent = codes[phone]
        if (sent == null || sent.first != smsCode) return mapOf("status" to 0, "msg" to "验证码错误")
        if (sent.second < System.currentTimeMillis()) return mapOf("status" to 0, "msg" to "验证码已过期")
        codes.remove(phone)
        // the device password: made once per phone, at most 7 ASCII characters (one 8-byte packet with its type)
        val password = passwords.getOrPut(phone) {
            val letters = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789"
            (1..6).map { letters[random.nextInt(letters.length)] }.joinToString("")
        }
        return mapOf("status" to 1, "msg" to "登录成功", "randomCode" to password)
    }

    private fun setCarInfo(phone: String, brand: String): Map<String, Any> {
        brands[phone] = brand.toIntOrNull() ?: return mapOf("status" to 0, "msg" to "参数错误 carBrandType")
        return mapOf("status" to 1, "msg" to "修改成功")
    }
}

fun main(args: Array<String>) {
    val server = CarServer(args.firstOrNull()?.toInt() ?: 8080).start()
    println("[car server] listening at ${server.baseUrl}")
}
