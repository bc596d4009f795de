/*
 * Renders each ModeWrapper as a mode card with an icon, a name, a condition line and an action
 * background. onBindHolder parses the mode's JSON conditions and joins them into one text,
 * separated by 或. If any condition has type once, the card instead shows the one-tap label and the
 * action background. Otherwise the joined text, with every 或 greyed by setKeywordRed, appears only
 * when state is 1, and the switch background follows state.
 */
package com.welvetro.mindor.business.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welvetro.mindor.R
import com.welvetro.mindor.common.modeIcons
import com.welvetro.mindor.entity.ModeCond
import com.welvetro.mindor.entity.ModeWrapper
import com.utils.StringTool
import com.braderio.base.components.BaseAdapter

class ModeHomeAdapter(private var brands: List<ModeWrapper>) : BaseAdapter<ModeHomeAdapter.ViewHolder>() {

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val e = brands[position]
        holder.tvName.text = e.name

        // icon is 1-based. For example, icon 3 gives index 2, while icon 0 or any value past
        // modeIcons.size falls back to index 0.
        val iconIndex = if (e.icon - 1 < 0 || e.icon - 1 > modeIcons.size - 1) 0 else e.icon - 1
        holder.ivMode.setImageResource(modeIcons[iconIndex])

        val type = object : TypeToken<List<ModeCond?>?>() {}.type
        // conditions must hold a JSON array of ModeCond. It is parsed again on every bind.
        val modeConds: MutableList<ModeCond> = Gson().fromJson(e.conditions, type)
        val list = ArrayList<ModeCond>()
        list.addAll(modeConds)

        val stringBuffer = StringBuffer()

        var i = 0
        // This inner e hides the outer ModeWrapper e inside the loop. The counter i is used only
        // to skip the 或 after the last condition.
        for (e in list) {
            if (e.type == "once") {
                stringBuffer.append("${e.desc}")
                if (i != list.size - 1)
                    stringBuffer.append("或")

            } else if (TextUtils.equals("0", e.week) || TextUtils.isEmpty(e.week)) {
                stringBuffer.append(e.startTime.toString())

                if (i != list.size - 1)
                    stringBuffer.append("或")
            } else {
                // For example, two conditions where the first has week 0 and start 08:00 give
                // 08:00或, followed by the weekday text, a space and the second start time.
                val s = StringTool.getWeekStr(e.week)
                stringBuffer.append("${s} ${e.startTime}")

                if (i != list.size - 1)
                    stringBuffer.append("或")
            }

            i++
        }

        // Any single once condition switches the whole card to one-tap mode, whatever the other
        // conditions are.
        val oneCond = ArrayList<ModeCond>()
        for (e in list) {
            if (e.type == "once") {
                oneCond.add(e)
            }
        }

        if (oneCond.isEmpty()) {
            val span = setKeywordRed("或", stringBuffer.append("执行模式").toString())
            // A null state, or any value other than 1, counts as off. The span built above is then
            // discarded.
            if (e.state != null && e.state == 1) {
                holder.tvCondition.text = span
            } else {
                holder.tvCondition.text = "定时执行已关闭"
            }
            holder.tvAction.setBackgroundResource(if (e.state != null && e.state == 1) R.drawable.mode_switch_on else R.drawable.mode_switch_off)
        } else {
            holder.tvCondition.text = "一键执行"
            holder.tvAction.setBackgroundResource(R.drawable.mode_action)
        }
    }

    /**
     * 描述：关键字高亮显示
     *
     * @param keyword  需要高亮的关键字
     * @param strtext  需要显示的文本
     * @return spannableString 返回SpannableStringBuilder对象
     */
    fun setKeywordRed(keyword: String?, strtext: String): SpannableStringBuilder? {
        // A null keyword throws here. Both returns give a non-null builder.
        var indexOfkeyword: Int = strtext.indexOf(keyword!!)
        val spannableString = SpannableStringBuilder(strtext)
        // This check is needed. Without it, an empty keyword would match at 0 forever and the loop
        // below would never end.
        if ("" == keyword) {
            return spannableString
        }
        // Each match is greyed with #A1A1A1, then the search resumes after that match's end, so
        // matches never overlap. For example, in A或B或C执行模式 the spans land at 1 and 3.
        while (indexOfkeyword != -1) {
            spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#A1A1A1")), indexOfkeyword, indexOfkeyword + keyword.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            val start = indexOfkeyword + keyword.length
            //只在已经查询过的字符串之后继续查找
            val indexOfkeywordlatter: Int = strtext.substring(start, strtext.length).indexOf(keyword)
            //记录关键字第一个字符的位置
            indexOfkeyword = if (indexOfkeywordlatter != -1) start + indexOfkeywordlatter else -1
        }
        return spannableString
    }

    override fun getItemCount(): Int {
        return brands.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_mode_card, parent, false)
        return ViewHolder(itemView)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val ivMode: ImageView = item.findViewById(R.id.ivMode)
        val tvName: TextView = item.findViewById(R.id.tvName)
        val tvCondition: TextView = item.findViewById(R.id.tvCondition)
        val tvAction: TextView = item.findViewById(R.id.tvAction)
    }
}
