/*
 * Shows BindCar items by nickname, one row layout per item. New rows are inflated and keep a
 * ViewHolder in their tag. Recycled rows reuse that ViewHolder, so each view lookup happens only
 * once per row.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.valtelio.rcc.smartcontrol.R
import com.valtelio.rcc.smartcontrol.bean.BindCar

class BindListAdapter(val context: Context, val mDataArray: List<BindCar>) : BaseAdapter() {
    private val inflater = LayoutInflater.from(context)

    override fun getItem(position: Int): BindCar {
        return mDataArray[position]
    }

    /**
     * The id is just the position, so an item's id changes whenever the list order changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return mDataArray.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var holder: ViewHolder
        val view: View
        if (convertView == null) {
            // 列表项布局
            val v = inflater.inflate(R.layout.list_item_bind_car, parent, false)
            val textView = v.findViewById<TextView>(R.id.tv_name)
            holder = ViewHolder(textView)
            v.tag = holder
            view = v
        } else {
            view = convertView
            // The cast holds because every row this adapter inflates gets its ViewHolder tag
            // before it is returned.
            holder = view.tag as ViewHolder
        }

        holder.textView.text = getItem(position).carNickname
        return view
    }

    data class ViewHolder(val textView: TextView)
}
