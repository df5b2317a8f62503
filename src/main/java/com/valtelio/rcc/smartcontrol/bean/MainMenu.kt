/*
 * Menu entry of title, icon and options ids; it defaults to pid 1, rid 4, settingParam
 * Tables.speedTable, status false and selectIndex 0.
 */
package com.valtelio.rcc.smartcontrol.bean

import car.model.Tables

class MainMenu(
    val titleId:Int,
    val iconId:Int,
    var optionsArrayId:Int,
    var pid:Short=1,
    var rid:Short=4,
    var settingParam: Array<ShortArray> = Tables.speedTable,
    var status:Boolean=false,
    var selectIndex:Int = 0) {
}
