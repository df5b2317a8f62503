/*
 * Application interceptor that runs first in the chain and passes each request on with a URL
 * rebuilt from its own.
 */
package app.api

import okhttp3.Interceptor
import okhttp3.Response

object UrlRewriteInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        //获取旧的HttpUrl
        val oldHttpUrl = request.url()
        //重建新的HttpUrl
        val builder = oldHttpUrl.newBuilder()
        // The builder is built without changes, so the new URL equals the old one.
        val newFullUrl = builder.build()


        //获取创建者builder
        val newBuilder = request.newBuilder()
        //用新的url替换原来的url
        newBuilder.url(newFullUrl)

        val finalRequest = newBuilder.build()
        return chain.proceed(finalRequest) //产生新的请求
    }
}
