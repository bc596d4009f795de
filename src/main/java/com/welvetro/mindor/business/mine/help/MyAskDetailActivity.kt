/*
 * Shows one of the user's submitted questions with its attached files and the answers fetched from
 * the server. The question arrives as a sticky EventBus event: registering in onCreate delivers it
 * to getHomeData before ask?.apply reads it. If no such event was posted beforehand, ask stays
 * null, the fields stay empty and no answers are requested. The question's file list is a JSON
 * string, decoded into AskFile items for a five-column grid. getAskAnswer then loads the answers
 * by the question's uuid.
 */
package com.welvetro.mindor.business.mine.help

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.AskAnswerAdapter
import com.welvetro.mindor.business.adapter.AskDetailAdapter
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.AskAnswerWrapper
import com.welvetro.mindor.entity.AskFile
import com.welvetro.mindor.entity.AskListWrapper
import com.braderio.base.ImageLoader
import com.braderio.base.components.TitleBarActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MyAskDetailActivity : TitleBarActivity() {

    /**
     * Null until the sticky MyAsk is delivered.
     */
    private var ask: AskListWrapper.MyAsk? = null
    private lateinit var askDetailAdapter: AskDetailAdapter
    private lateinit var askAnswerAdapter: AskAnswerAdapter
    /**
     * These lists are owned here and handed to the adapters by reference, so they are changed in
     * place and then notifyDataSetChanged is called.
     */
    private val fileList = mutableListOf<AskFile>()
    private val askAnswers = mutableListOf<AskAnswerWrapper.AskAnswer>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration must come before the ask?.apply block, because that is when the sticky
        // event fills ask.
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_ask_detail)

        setTitle("问题详情")


        ImageLoader.loadCircle(findViewById(R.id.ivHead), UserZone.getUser(this)?.headPortrait, R.mipmap.img_photo01)
        findViewById<TextView>(R.id.tvUserName).text = UserZone.getUserNick(this)

        askDetailAdapter = AskDetailAdapter(fileList)

        findViewById<RecyclerView>(R.id.rvFileList).layoutManager = GridLayoutManager(this, 5)
        findViewById<RecyclerView>(R.id.rvFileList).adapter = askDetailAdapter
        findViewById<RecyclerView>(R.id.rvFileList).isNestedScrollingEnabled = false

        // A type of "video" opens HelpVideoActivity with videoUrl; any other type, including null,
        // opens HelpImgActivity with imgUrl.
        askDetailAdapter.setOnItemClickListener { _, position ->
            val askFile = fileList[position]
            if (askFile.type == "video") {
                val intent = Intent(this, HelpVideoActivity::class.java)
                intent.putExtra("url", askFile.videoUrl)
                startActivity(intent)
            } else {
                val intent = Intent(this, HelpImgActivity::class.java)
                intent.putExtra("url", askFile.imgUrl)
                startActivity(intent)
            }
        }

        askAnswerAdapter = AskAnswerAdapter(askAnswers)
        findViewById<RecyclerView>(R.id.rvAnswer).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvAnswer).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rvAnswer).adapter = askAnswerAdapter

        askAnswerAdapter.setOnItemClickListener { _, position ->

        }

        ask?.apply {
            try {
                findViewById<TextView>(R.id.tvTitle).text = problem
                // A handleStatus of 0 gives the in-progress label, icon and green colour; any
                // other value gives the handled ones. Each branch sets the icon and colour as side
                // effects and yields the label text.
                findViewById<TextView>(R.id.tvState).text = if (handleStatus == 0) {
                    findViewById<ImageView>(R.id.ivState).setImageResource(R.drawable.task_handling)
                    findViewById<TextView>(R.id.tvState).setTextColor(Color.parseColor("#36c10f"))
                    "处理中"
                } else {
                    findViewById<ImageView>(R.id.ivState).setImageResource(R.drawable.ask_handled)
                    findViewById<TextView>(R.id.tvState).setTextColor(Color.parseColor("#0091FF"))
                            "已处理"
                }
                findViewById<TextView>(R.id.tvTime).text = "提交时间：" + createTime
                // Inside apply, fileList names MyAsk's JSON string, which shadows the activity's
                // list, so the list is reached through this@MyAskDetailActivity. An empty or null
                // string skips decoding.
                if (!TextUtils.isEmpty(fileList)) {
                    val listType = object : TypeToken<List<AskFile>>() {}.type
                    val datas = Gson().fromJson<List<AskFile>>(fileList, listType)
                    this@MyAskDetailActivity.fileList.addAll(datas)
                }
                askDetailAdapter.notifyDataSetChanged()
                // With no files the grid is removed from layout, so it takes no space.
                if (this@MyAskDetailActivity.fileList.size > 0) {
                    findViewById<RecyclerView>(R.id.rvFileList).visibility = View.VISIBLE
                } else {
                    findViewById<RecyclerView>(R.id.rvFileList).visibility = View.GONE
                }
            } catch (e: Exception) {

            }

            // Sits outside the try, so answers are still requested when filling the header fails.
            getAskAnswer()
        }
    }

    /**
     * Shows the loading dialog, then GETs answers by ask's uuid. On success the dialog is
     * dismissed before parsing, and the list is replaced rather than appended so repeated calls
     * leave no duplicates. A parse failure keeps the previous answers.
     */
    private fun getAskAnswer() {
        loadingAniDialog()
        OkGo.get<String>("https://prod.vendor.example/api/help/getByProblemId")
                .params("problemId", ask?.uuid)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        try {
                            dismissAniDialog()
                            val gson = Gson()
                            val askAnswerWrapper: AskAnswerWrapper = gson.fromJson(response?.body(), AskAnswerWrapper::class.java)
                            askAnswers.clear()
                            askAnswers.addAll(askAnswerWrapper.data)
                            askAnswerAdapter.notifyDataSetChanged()
                        } catch (e: Exception) {

                        }
                    }

                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        // Dismissed on the error path too, so the dialog closes whichever way the
                        // request ends.
                        dismissAniDialog()
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Because the subscription is sticky, a MyAsk posted before this activity existed is still
     * delivered on registration; the most recently posted one is the one received.
     */
    @Subscribe(sticky = true)
    fun getHomeData(ask: AskListWrapper.MyAsk) {
        this.ask = ask
    }
}
