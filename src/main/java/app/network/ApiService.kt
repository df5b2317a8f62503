package app.network

import io.reactivex.Observable as g_2

import com.valtelio.rcc.smartcontrol.bean.BaseResponse
import com.valtelio.rcc.smartcontrol.bean.LoginResponse

import retrofit2.http.GET as d_2
import retrofit2.http.Query as p_2

/**
 * Every endpoint identifies the user by phoneNumber. Response bodies may be null and must be
 * checked.
 */
interface ApiService {

    /**
     * 获取验证码
     */
    @d_2("v100/GetMobileSmsCode")
    fun getSmsCode(@p_2("phoneNumber") phone: String): g_2<BaseResponse?>

    /**
     * 校验验证码
     */
    @d_2("v100/CheckMobileSmsCode")
    fun checkSmsCode(@p_2("phoneNumber") phone: String, @p_2("smsCode") code: String): g_2<LoginResponse?>

    /**
     * 修改车辆
     */
    @d_2("v100/SetCarInfo")
    fun setCarInfo(@p_2("phoneNumber") phone: String, @p_2("carBrandType") carBrandType: Int): g_2<BaseResponse?>
}
