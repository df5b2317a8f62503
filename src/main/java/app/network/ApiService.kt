/*
 * Retrofit interface for the SMS code and car info endpoints. Each GET call passes its arguments
 * as query parameters and returns an RxJava Observable of the parsed response, so no request is
 * made until it is subscribed.
 */
package app.network

import io.reactivex.Observable

import com.valtelio.rcc.smartcontrol.bean.BaseResponse
import com.valtelio.rcc.smartcontrol.bean.LoginResponse

import retrofit2.http.GET
import retrofit2.http.Query

interface ApiService {

    /**
     * 获取验证码
     */
    @GET("v100/GetMobileSmsCode")
    fun getSmsCode(@Query("phoneNumber") phone: String): Observable<BaseResponse?>

    /**
     * 校验验证码
     */
    @GET("v100/CheckMobileSmsCode")
    fun checkSmsCode(@Query("phoneNumber") phone: String, @Query("smsCode") code: String): Observable<LoginResponse?>

    /**
     * 修改车辆
     */
    @GET("v100/SetCarInfo")
    fun setCarInfo(@Query("phoneNumber") phone: String, @Query("carBrandType") carBrandType: Int): Observable<BaseResponse?>
}
