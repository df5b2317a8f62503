/*
 * Builds one Retrofit ApiService on first access and the OkHttp client behind it. Every call
 * passes through the URL rewrite interceptor, then the header interceptor, then the logger, in the
 * order they are added. Responses are cached on disk in the app cache directory and returned as
 * RxJava 2 types through a Gson-based converter.
 */
package app.api

import app.network.ApiService
import com.google.gson.Gson
import com.valtelio.rcc.smartcontrol.BuildConfig
import com.valtelio.rcc.smartcontrol.app.RccSmartControlApp
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

object ApiClient {

    private val mLog: HttpLoggingInterceptor = HttpLoggingInterceptor()
        .apply {
            // 请求体与响应体只在 debug 版本中打印
            setLevel(if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)
        }

    /**
     * Built once, under a lock, on first read. The base URL comes from the car.server.url system
     * property and falls back to a default that ends in a slash, as Retrofit requires.
     */
    val apiService: ApiService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        Retrofit.Builder()
            .baseUrl(System.getProperty("car.server.url", "http://carserver.example/ws/carcontroller/"))
            .client(
                OkHttpClient.Builder()
                    .configInterceptor()
                    .build()
            )
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonResponseConverterFactory(Gson()))
            .build()
            .create(ApiService::class.java)

    }

    /**
     * 52428800 bytes is 50 × 1024 × 1024, which is 50 MiB. callTimeout bounds the whole call,
     * while the connect and read timeouts bound each phase; all are 60 seconds.
     */
    private fun OkHttpClient.Builder.configInterceptor(): OkHttpClient.Builder {
        return addInterceptor(UrlRewriteInterceptor)
            .addInterceptor(RequestHeaderInterceptor)
            .addInterceptor(mLog)
            .cache(
                Cache(
                    File(RccSmartControlApp.appContext.cacheDir, "cache"),
                    52428800L
                )
            )
            .callTimeout(60L, TimeUnit.SECONDS)
            .connectTimeout(60L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)
    }
}
