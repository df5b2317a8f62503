/*
 * Converts each Retrofit response body into the requested type after first checking it as a
 * BaseResponse envelope.
 */
package app.api

import app.error.BusinessException
import com.google.gson.Gson
import com.valtelio.rcc.smartcontrol.bean.BaseResponse
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Parses a response body with Gson; a status other than 1 raises BusinessException with the server's msg.
 */
class GsonResponseConverterFactory(private val gson: Gson) : Converter.Factory() {

    /**
     * The same converter is returned for every type, whatever the annotations.
     */
    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
        return Converter<ResponseBody, Any?> { body ->
            val json = body.use { it.string() }
            val response = gson.fromJson(json, BaseResponse::class.java)
            if (!response.isOk) throw BusinessException(response.msg)
            // This runs only when the envelope passed; the same JSON is parsed again into the
            // caller's type.
            gson.fromJson<Any?>(json, type)
        }
    }
}
