/*
 * Shows the about screen: the installed app's version name in a text view and a vertically
 * scrolling list built from the about_menu string array. initView does all the work, initData is
 * empty, and the overrides supply the title bar, title text and layout to BaseActivity.
 * AboutAdapter and AboutItemClickListener get the same list instance, so a clicked position refers
 * to the same string the adapter shows.
 */
package com.valtelio.rcc.smartcontrol.activity

import android.content.pm.PackageManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import activity.AboutAdapter
import activity.AboutItemClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.valtelio.rcc.smartcontrol.R
import com.valtelio.rcc.smartcontrol.base.BaseActivity
import com.valtelio.rcc.smartcontrol.view.MyTitleBar

class AboutActivity : BaseActivity() {

    override fun initData() {
    }

    override val titleBar: MyTitleBar
        get() = findViewById(R.id.tool_bar)

    override fun getTitleText(): String = getString(R.string.title_about)

    override fun initView() {
        // 版本号
        val versionName = try {
            // A NameNotFoundException falls back to an empty string, so the version text is still
            // formatted.
            val pm: PackageManager = this.packageManager
            pm.getPackageInfo(this.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
        findViewById<TextView>(R.id.tv_version).text = getString(R.string.version_of_app, versionName)

        findViewById<RecyclerView>(R.id.view_recycler).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.view_recycler).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        val array: Array<String> = resources.getStringArray(R.array.about_menu)
        // Copied element by element into an ArrayList. An empty array gives an empty list, so
        // there are no rows to show or click.
        val list: ArrayList<String> = arrayListOf()
        for (str in array) {
            list.add(str)
        }
        val adapter = AboutAdapter(list, R.layout.about_mark_list_item, list)
        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInRight)
        findViewById<RecyclerView>(R.id.view_recycler).adapter = adapter
        adapter.setOnItemClickListener(AboutItemClickListener(this, list))
    }

    override fun isLightStatusBar(): Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_about
}
