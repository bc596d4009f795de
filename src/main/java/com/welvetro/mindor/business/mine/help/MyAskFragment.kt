/*
 * Shows the current user's help questions whose handle status equals the tab index given to
 * newInstance, sorted newest first. The index is stored in the arguments and read back in
 * onViewCreated, where the adapter is built over the shared askList. loadQues runs on every
 * onResume and on each pull-to-refresh. It fetches the questions by user id, refills askList in
 * place, switches between the list and the empty view, and then notifies the adapter. Tapping a
 * row posts that question as a sticky EventBus event before MyAskDetailActivity is opened.
 */
package com.welvetro.mindor.business.mine.help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.MyAskAdapter
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.AskListWrapper
import com.braderio.base.components.BaseFragment
import kotlinx.android.synthetic.main.fragment_my_ask.*

import org.greenrobot.eventbus.EventBus

class MyAskFragment : BaseFragment() {
    companion object {
        /**
         * The index travels in the arguments bundle so that it survives when the system re-creates
         * the fragment; requireArguments in onViewCreated throws if the fragment was built without
         * this factory.
         */
        fun newInstance(index: Int): MyAskFragment {
            val fragment = MyAskFragment()
            val bundle = Bundle()
            bundle.putInt("index", index)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var myAskAdapter: MyAskAdapter
    /**
     * The adapter holds this same list object, so loadQues clears and refills it instead of
     * assigning a new list.
     */
    private val askList = java.util.ArrayList<AskListWrapper.MyAsk>()
    private var index=0
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_ask, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        index = requireArguments().getInt("index")
        // The adapter also receives the tab index.
        myAskAdapter = MyAskAdapter(askList,index)
        rvQues.layoutManager = LinearLayoutManager(requireContext())
        rvQues.adapter = myAskAdapter
        myAskAdapter.setOnItemClickListener { adapter, position ->
            val myAsk = askList[position]
            // The event is sticky, so EventBus keeps it after this call and a subscriber that
            // registers later can still receive it.
            EventBus.getDefault().postSticky(myAsk)
            openActivity(MyAskDetailActivity::class.java)
        }
        smFresh.setOnRefreshListener {

            loadQues()

        }
    }

    override fun onResume() {
        super.onResume()
        // The list reloads on every resume, including the return from the detail screen.
        loadQues()
    }

    private fun loadQues() {
        OkGo.get<String>("https://api.backend.example/api/help/getHelpProblemByUserId")
            .params("userId", UserZone.getUserId(requireContext()))
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        // The refresh indicator is stopped before parsing, so it also stops when
                        // parsing throws.
                        smFresh.finishRefresh()
                        val gson = Gson()
                        val askListWrapper =
                            gson.fromJson(response?.body(), AskListWrapper::class.java)
                        askList.clear()
                        // keep only the questions whose handle status matches this tab
                        askListWrapper?.data?.forEach {
                            // With index 1, a question with handleStatus 0 is skipped and one with
                            // handleStatus 1 is kept.
                            if (it.handleStatus == index) {
                                askList.add(it)
                            }

                        }
                        // Lists of zero or one item are already in order, so only larger lists are
                        // sorted by createTime, largest first.
                        if (askList.size>1){
                            askList.sortByDescending {
                                it.createTime
                            }
                        }
                        // An empty body, missing data or no matching status all leave askList
                        // empty, which shows rlNoAsk instead of the list.
                        if (askList.size==0){
                            rvQues.visibility=View.GONE
                            rlNoAsk.visibility=View.VISIBLE
                        }else{
                            rvQues.visibility=View.VISIBLE
                            rlNoAsk.visibility=View.GONE
                        }

                        myAskAdapter.notifyDataSetChanged()
                    } catch (e: Exception) {

                    }
                }
            })
    }
}
