/*
 * Lists the help questions of one group, given by the "groupId" extra, and leads either to a
 * question's web page or to the feedback form. loadData fetches the group's questions with OkGo.
 * Its callback refills the helps list that the adapter was built over and then notifies the
 * adapter. Because the adapter holds this same list, the list is changed in place and never
 * reassigned. The title bar's right button opens the search screen.
 */
package com.welvetro.mindor.business.mine.help

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.HelpListAdapter
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.HelpListWrapper
import com.utils.StringTool
import com.braderio.base.components.TitleBarActivity

class HelpListActivity : TitleBarActivity() {

    /**
     * This list is shared with helpListAdapter, and only loadData's callbacks change it.
     */
    private val helps = mutableListOf<HelpListWrapper.HelpList>()
    private lateinit var helpListAdapter: HelpListAdapter
    /**
     * Defaults to 0 when the extra is missing. It is sent to the server and passed on to both the
     * web page and the ask screen.
     */
    private var groupId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_list)
        setTitle(intent.getStringExtra("title"))
        groupId = intent.getIntExtra("groupId", 0)
        helpListAdapter = HelpListAdapter(helps)
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvList).adapter = helpListAdapter
        findViewById<TextView>(R.id.tvTip2).text = StringTool.setKeywordRed("问题反馈", "若上述回答未能解决您的问题，可点击“问题反馈”进行反应", "#0091FF")
        // position indexes straight into helps, which stays in step with the rows because the
        // adapter renders this same list.
        helpListAdapter.setOnItemClickListener { _, position ->
            val list = helps[position]
            val intent = Intent(this, HelpWebActivity::class.java)
            intent.putExtra("title", list.title)
            intent.putExtra("groupId", groupId)
            intent.putExtra("url", list.pageUrl)
            // pageId uses a non-null assertion, so clicking an item whose id is null throws.
            intent.putExtra("pageId", list.id!!)
            startActivity(intent)
        }
        findViewById<Button>(R.id.btnAsk).setOnClickListener {
            val intent = Intent(this, HelpAskActivity::class.java)
            intent.putExtra("groupId", groupId)
            startActivity(intent)
        }
        titleBar.rightImageButton.setOnClickListener {
            openActivity(HelpSearchActivity::class.java)
        }
        loadData()
    }

    private fun loadData() {
        OkGo.get<String>("https://app-server.example/api/help/getHelpProblemByGroupId")
            .params("userId", UserZone.getUserId(this))
            .params("groupId", groupId)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        // The list is cleared before parsing, so a body that fails to parse leaves
                        // it empty. The catch still refreshes, which removes the old rows instead
                        // of leaving them stale.
                        helps.clear()
                        val wrapper = Gson().fromJson(response?.body(), HelpListWrapper::class.java)
                        helps.addAll(wrapper.data)
                        freshView()
                    } catch (e: Exception) {
                        freshView()
                    }
                }

                // On a network error helps is left as it was, so freshView just redraws the
                // previous rows.
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    freshView()
                }
            })
    }

    private fun freshView() {
        helpListAdapter.notifyDataSetChanged()
    }
}
