package activity

import android.content.DialogInterface
import com.valtelio.rcc.smartcontrol.activity.MainActivity
import com.valtelio.rcc.smartcontrol.bean.BindCar
import com.valtelio.rcc.smartcontrol.view.base.BaseEditText
import com.google.gson.Gson
import app.log.Logger
import car.control.presenter.MainPresenter
import app.util.ToastUtil

/**
 * Nickname save listener.
 *
 * 昵称保存监听
 *
 * @property activity MainActivity
 * @property bindList List<BindCar>
 * @property position Int
 * @property inputView BaseEditText
 * @constructor
 */
class NicknameSaveListener(
    private val activity: MainActivity,
    private val bindList: List<BindCar>,
    private val position: Int,
    private val inputView: BaseEditText
) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Reloads the bound cars and matches by MAC address, so every entry with the selected
        // car's MAC gets the new nickname.
        val boundCars: List<BindCar> = MainPresenter(activity, activity).getBoundCars()
        for (car in boundCars) {
            if (bindList[position].deviceMac == car.deviceMac) {
                car.carNickname = inputView.text.toString()
            }
        }
        val newList: String = Gson().toJson(boundCars)
        // The whole updated list is stored back as JSON under bind_car_list.
        activity.bindListStr = newList
        Logger.debug("修改后的列表：${activity.bindListStr}")
        ToastUtil.showToast("修改成功")
    }
}
