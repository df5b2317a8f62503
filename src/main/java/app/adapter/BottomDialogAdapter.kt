/*
 * Lists plain strings as rows for a bottom dialog. Each new row is inflated with a ViewHolder
 * stored in its tag. Recycled rows reuse that holder, and every row's text is set from the list.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.valtelio.rcc.smartcontrol.R

class BottomDialogAdapter(val context: Context, private val mDataArray: List<String>) : BaseAdapter() {
    private val inflater = LayoutInflater.from(context)

    override fun getItem(position: Int): String {
        return mDataArray[position]
    }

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
            val v = inflater.inflate(R.layout.list_item_bottom_param, parent, false)
            val textView = v.findViewById<TextView>(R.id.tv_param)
            holder = ViewHolder(textView)
            v.tag = holder
            view = v
        } else {
            view = convertView
            // Recycled rows always carry a ViewHolder, because every row inflated above is tagged
            // with one before it is returned.
            holder = view.tag as ViewHolder
        }

        holder.textView.text = getItem(position)
        return view
    }

    data class ViewHolder(val textView: TextView)
}
