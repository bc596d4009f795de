/*
 * Shows one category of goods in a two-column grid, chosen by the index argument set in
 * newInstance. The list comes from the sticky GoodHomeWrapper, which is delivered when the
 * fragment registers with EventBus in onViewCreated. Tapping a good builds a GoodImgEntity from
 * its id, module and detail image string, posts it as a sticky event and then opens
 * GoodImgActivity, which receives it when it registers.
 */
package com.welvetro.mindor.business.find

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.GoodDetailAdapter
import com.welvetro.mindor.entity.GoodHomeWrapper
import com.welvetro.mindor.entity.GoodImgEntity
import com.braderio.base.components.BaseFragment
import kotlinx.android.synthetic.main.fragment_good.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GoodFragment : BaseFragment() {

    companion object {
        /**
         * Stores the index in the arguments Bundle so it survives fragment recreation, and
         * onViewCreated reads it back from there.
         */
        fun newInstance(index:Int): GoodFragment {
            val fragment = GoodFragment()
            val args = Bundle()
            args.putInt("index", index)
            fragment.arguments = args
            return fragment
        }
    }

    private var good: GoodHomeWrapper? = null
    private val goodList = mutableListOf<GoodHomeWrapper.Good>()
    lateinit var goodAdapter: GoodDetailAdapter
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_good, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The check is needed because EventBus throws if an already registered subscriber
        // registers again, and registration lasts until onDestroy rather than ending with the
        // view.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        goodAdapter = GoodDetailAdapter(goodList)
        requireView().rvGood.layoutManager = GridLayoutManager(context, 2)
        requireView().rvGood.adapter = goodAdapter
        goodAdapter.setOnItemClickListener { _, position ->
            val good = goodList[position]
            val entity = GoodImgEntity()
            entity.images = ArrayList()
            entity.id = good.id
            entity.module = good.module
            // Expected form: "<prefix>|<name1>,<name2>,..."; each image is prefix + name
            good.detailImgUrlList?.let {
                val split = it.split("|")
                // Any other part count leaves images empty; for example "img/|a.jpg,b.jpg" gives
                // "img/a.jpg" and "img/b.jpg".
                if(split.size == 2){
                    val images = split[1].split(",")
                    images.forEach { str ->
                        entity.images.add( split[0]+str)
                    }
                }
            }

            // Posting the sticky event before starting the activity lets GoodImgActivity receive
            // the entity as soon as it registers.
            EventBus.getDefault().postSticky(entity)
            openActivity(GoodImgActivity::class.java)
        }
        val index = arguments?.getInt("index")
        good?.let {
            // An index outside 0 to 3, or a missing argument, adds nothing and leaves the grid
            // empty.
            when(index){
                0 ->{
                    goodList.addAll(it.data.infoList.iotDetails.list)
                }
                1->{
                    goodList.addAll(it.data.infoList.zhsDetails.list)
                }

                2->{
                    goodList.addAll(it.data.infoList.xidDetails.list)
                }

                3->{
                    goodList.addAll(it.data.infoList.othDetails.list)
                }
            }
            goodAdapter.notifyDataSetChanged()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(sticky = true)
    fun getHomeData(good:GoodHomeWrapper){
        this.good = good
    }

}
