/*
 * Shows a vertically scrolling list built from the function_description string array, using the
 * same row layout as the about screen. initView builds the list, the adapter and the click
 * handler, and initData is empty. DescriptionAdapter and DescriptionItemClickListener get the same
 * list instance, so a clicked position refers to the row that was shown.
 */
package com.valtelio.rcc.smartcontrol.activity

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import activity.DescriptionAdapter
import activity.DescriptionItemClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.valtelio.rcc.smartcontrol.R
import com.valtelio.rcc.smartcontrol.base.BaseActivity
import com.valtelio.rcc.smartcontrol.view.MyTitleBar

class DescriptionListActivity : BaseActivity() {

    override fun initData() {
    }

    override val titleBar: MyTitleBar
        get() = findViewById(R.id.tool_bar)

    override fun getTitleText(): String = getString(R.string.no_key_boot_description)

    override fun initView() {
        findViewById<RecyclerView>(R.id.view_recycler).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.view_recycler).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        val array: Array<String> = resources.getStringArray(R.array.function_description)
        // An empty array gives an empty list, so the recycler shows no rows and no clicks reach
        // the listener.
        val list: ArrayList<String> = arrayListOf()
        for (str in array) {
            list.add(str)
        }
        val adapter = DescriptionAdapter(list, R.layout.about_mark_list_item, list)
        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInRight)
        findViewById<RecyclerView>(R.id.view_recycler).adapter = adapter
        adapter.setOnItemClickListener(DescriptionItemClickListener(this, list))
    }

    override fun isLightStatusBar(): Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_description_list
}
