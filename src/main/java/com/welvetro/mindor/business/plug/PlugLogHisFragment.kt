/*
 * Shows a device's log history as a date-grouped list that is loaded from a server one page at a
 * time. The refresh and load-more callbacks of the pull-to-refresh layout both call getData.
 * getData fetches one page, keeps the visible entries in the flat logsAll list, and rebuilds the
 * grouped logs list that the adapter displays. The device comes from a sticky EventBus event that
 * is delivered when onViewCreated registers the fragment, and the day range comes from the
 * arguments set by newInstance.
 */
package com.welvetro.mindor.business.plug

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.LogHisOutAdapter
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.PlugLogResWrapper
import com.welvetro.mindor.entity.PlugLogWrapper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.braderio.base.components.BaseFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PlugLogHisFragment : BaseFragment() {

    /**
     * Set only by the sticky Device subscription; it stays null if no such event was posted, and
     * then no MqttBean is posted.
     */
    private var device: Device? = null

    /**
     * Backing list given to the adapter; each response clears and refills it in place, so the
     * adapter keeps the same reference.
     */
    val logs: MutableList<PlugLogWrapper.DataDTO> = mutableListOf()

    /**
     * Flat list of visible entries from every page loaded since the last refresh; logs is always
     * rebuilt from it.
     */
    val logsAll: MutableList<PlugLogResWrapper.DataDTO.ContentDTO> = mutableListOf()

    private lateinit var manager: LinearLayoutManager
    /**
     * Day range sent as dayCount; it falls back to 1 when the argument is missing.
     */
    private var count: Int = 1

    /**
     * Page number of the next request: reset to 1 on refresh and raised by one on each load-more.
     */
    private var page = 1

    lateinit var outAdapter: LogHisOutAdapter

    companion object {
        fun newInstance(count: Int): PlugLogHisFragment {
            return PlugLogHisFragment().apply {
                val b = Bundle()
                b.putInt("count", count)
                arguments = b
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_log_his, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        arguments?.also {
            count = it.getInt("count", 1)
        }
        outAdapter = LogHisOutAdapter(logs)
        manager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvHis).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.rvHis).adapter = outAdapter
        requireView().findViewById<SmartRefreshLayout>(R.id.smFresh).setOnRefreshListener {
            getData(true)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smFresh).setOnLoadMoreListener {
            getData(false)
        }
        // Starts the first load through the refresh listener, so both listeners must be set before
        // this call.
        requireView().findViewById<SmartRefreshLayout>(R.id.smFresh).autoRefresh()
        // Registering above hands any sticky Device to the subscriber at once, so device is
        // already set here. For productId p and equipmentId e the topic is "/p/e/D1/".
        device?.also {
            EventBus.getDefault()
                .post(
                    MqttBean(
                        String.format(
                            "/%s/%s/D1/",
                            it.productId,
                            it.equipmentId
                        ), true
                    )
                )
        }
    }

    /**
     * Requests pages of 20 entries for the current day range; for example, a refresh followed by
     * two load-mores requests pages 1, 2 and 3.
     */
    private fun getData(refresh: Boolean) {
        if (refresh) {
            page = 1
        } else {
            page++
        }
        context?.also {
            OkGo.get<String>("https://api.plughub.example/api/log/getDeviceLogList")
                .params("userId", UserZone.getUserId(it))
                .params("equipmentId", device?.equipmentId)
                .params("page", page)
                .params("dayCount", count)
                .params("pageSize", 20)
                .execute(object : StringCallback() {
                    override fun onSuccess(res: Response<String>?) {
                        try {
                            if (refresh) {
                                // Cleared only once a response arrives, so the old entries stay on
                                // screen while a refresh is in flight.
                                logsAll.clear()
                            }
                            val gson = Gson()
                            val baseRes =
                                gson.fromJson(res?.body(), PlugLogResWrapper::class.java)

                            // Any code other than 200 shows a toast and finishes the loading
                            // indicators.
                            if (baseRes.code == null || baseRes.code != 200) {
                                ToastUtils.showShort("暂无数据")
                                requireView().findViewById<SmartRefreshLayout>(R.id.smFresh).finishRefresh()
                                requireView().findViewById<SmartRefreshLayout>(R.id.smFresh).finishLoadMore()
                            } else {

                                // Only entries whose visible flag is 1 are kept; hidden entries
                                // still make the page count as non-empty below.
                                baseRes?.data?.content?.onEach {
                                    if (it.visible == 1) {
                                        logsAll.add(it)
                                    }
                                }

                                baseRes?.data?.content?.also { content ->
                                    if (content.isEmpty()) {
                                        // An empty page means the server has nothing further, so
                                        // further load-more is turned off.
                                        requireView().findViewById<SmartRefreshLayout>(R.id.smFresh)
                                            .finishLoadMoreWithNoMoreData()
                                    } else {
                                        requireView().findViewById<SmartRefreshLayout>(R.id.smFresh)
                                            .finishLoadMore()
                                    }
                                }

                                requireView().findViewById<SmartRefreshLayout>(R.id.smFresh)
                                    .finishRefresh()
                            }

                            // Group the visible entries by their creation date
                            logsAll.groupBy {
                                it.createDate
                            }.also { map ->
                                logs.clear()
                                // groupBy keeps keys in first-seen order, so groups follow the
                                // server's entry order, and an entry from a later page whose date
                                // was already seen joins that earlier group.
                                map.forEach {
                                    val d = PlugLogWrapper.DataDTO()
                                    d.date = it.key
                                    d.list = it.value
                                    logs.add(d)
                                }
                            }
                            outAdapter.notifyDataSetChanged()

                            // Also reached when every returned entry was hidden or the response
                            // code was not 200 after a refresh, which leaves logs empty.
                            if (logs.size == 0) {
                                ToastUtils.showShort("暂无数据")
                            }
                            dismissAniDialog()
                        } catch (e: Exception) {
                            // Parsing failed or the view is gone: the indicators still finish.
                            view?.findViewById<SmartRefreshLayout>(R.id.smFresh)?.finishRefresh()
                            view?.findViewById<SmartRefreshLayout>(R.id.smFresh)?.finishLoadMore()
                        }
                    }

                    // A network failure only stops the indicators; the list stays as it was.
                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        view?.findViewById<SmartRefreshLayout>(R.id.smFresh)?.finishRefresh()
                        view?.findViewById<SmartRefreshLayout>(R.id.smFresh)?.finishLoadMore()
                    }

                })
        }
    }

    /**
     * Sticky, so a Device posted before this fragment registered is still delivered when it
     * registers.
     */
    @Subscribe(sticky = true)
    public fun device(device: Device) {
        this.device = device
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onViewCreated, so events stop reaching the fragment once
        // its view is gone.
        EventBus.getDefault().unregister(this)
    }

}
