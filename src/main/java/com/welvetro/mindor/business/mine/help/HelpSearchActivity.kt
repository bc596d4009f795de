/*
 * Searches help questions by title text and shows the matches, or an empty-results panel when
 * there are none. Pressing the keyboard's search action, or the unspecified action, with non-empty
 * text calls search. Its OkGo callback refills the helps list the adapter was built over and calls
 * freshView. freshView switches between the list and the llNoSearch panel depending on the list
 * size. Tapping a result opens its web page with groupId fixed at 0.
 */
package com.welvetro.mindor.business.mine.help

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.HelpListAdapter
import com.welvetro.mindor.entity.HelpListWrapper
import com.braderio.base.components.BaseActivity

class HelpSearchActivity : BaseActivity() {

    private lateinit var helpListAdapter: HelpListAdapter
    /**
     * This is the same list object passed to the adapter, so it must be changed in place for
     * notifyDataSetChanged to show new results.
     */
    private val helps = mutableListOf<HelpListWrapper.HelpList>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_search)
        setTitle("")
        helpListAdapter = HelpListAdapter(helps)
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvList).adapter = helpListAdapter
        helpListAdapter.setOnItemClickListener { _, position ->
            val list = helps[position]
            val intent = Intent(this, HelpWebActivity::class.java)
            intent.putExtra("title", list.title)
            intent.putExtra("groupId", 0)
            intent.putExtra("url", list.pageUrl)
            intent.putExtra("pageId", list.id!!)
            startActivity(intent)
        }
        findViewById<EditText>(R.id.etSearch).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
                val content = findViewById<EditText>(R.id.etSearch).text.toString()
                // Empty text is consumed without a request, which leaves the previous results on
                // screen.
                if (!TextUtils.isEmpty(content)) {
                    search(content)
                }
                // Returning true consumes the action so the keyboard does no default handling; any
                // other action returns false and passes through.
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
    }

    private fun search(content: String?) {
        OkGo.get<String>("https://app-server.example/api/help/helpSearch")
            .params("title", content)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        // The list is cleared first, so a body that fails to parse leaves helps
                        // empty and freshView shows the no-results panel.
                        helps.clear()
                        val wrapper = Gson().fromJson(response?.body(), HelpListWrapper::class.java)
                        helps.addAll(wrapper.data)
                        freshView()
                    } catch (e: Exception) {
                        freshView()
                    }
                }

                // The list is untouched on a network error. If the first search fails, helps is
                // still empty and the no-results panel appears.
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    freshView()
                }
            })
    }

    private fun freshView() {
        // For example, three results hide llNoSearch and show rvList, while zero results do the
        // reverse. The adapter is notified in both cases.
        if (helps.size == 0) {
            findViewById<LinearLayout>(R.id.llNoSearch).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rvList).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.llNoSearch).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rvList).visibility = View.VISIBLE
        }
        helpListAdapter.notifyDataSetChanged()
    }
}
