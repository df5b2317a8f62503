/*
 * Counts down on the login screen's validate button. Each tick shows the seconds left, and when
 * time runs out the button is enabled again with its usual label.
 */
package activity

import android.os.CountDownTimer
import android.widget.Button
import com.valtelio.rcc.smartcontrol.R
import com.valtelio.rcc.smartcontrol.activity.LoginActivity

/**
 * Validate code timer.
 *
 * 验证码计时器
 *
 * @property activity LoginActivity
 * @constructor
 */
class ValidateCodeTimer(private val activity: LoginActivity, millisInFuture: Long, countDownInterval: Long) :
    CountDownTimer(millisInFuture, countDownInterval) {
    override fun onFinish() {
        activity.findViewById<Button>(R.id.btn_validate).isEnabled = true
        activity.findViewById<Button>(R.id.btn_validate).text = activity.getString(R.string.validate_code)
    }

    override fun onTick(millisUntilFinished: Long) {
        // Whole seconds come from integer division, so 59500 ms left shows 59.
        activity.findViewById<Button>(R.id.btn_validate).text = activity.getString(
            R.string.validating,
            millisUntilFinished / 1000
        )
    }
}
