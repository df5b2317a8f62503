/*
 * Application interceptor that rebuilds each request with its own method and body and sends it on,
 * so the request goes out as it came in.
 */
package app.api

import okhttp3.Interceptor
import okhttp3.Response

object RequestHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originRequest = chain.request()

        val builder = originRequest.newBuilder()//打开请求创建者
        builder.method(originRequest.method(), originRequest.body()) //重写请求方式与请求体

        val finalRequest = builder.build()
        return chain.proceed(finalRequest)
    }


}
