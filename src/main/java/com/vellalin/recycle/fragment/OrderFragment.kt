/*
 * Shows orders in three tabs, one OrderListFragment per state constant, inside a ViewPager.
 * Picking a tab moves the pager, and swiping the pager updates the tab, so the two stay in step.
 * Both sides use the same index, so the tab order and the page order must match.
 */
package com.vellalin.recycle.fragment

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.vellalin.recycle.R
import com.vellalin.recycle.adapter.PagerAdapter
import com.vellalin.recycle.base.BaseFragment
import com.vellalin.recycle.base.Constants
import com.vellalin.recycle.bean.TabLayoutBean
import kotlinx.android.synthetic.main.fragment_order.*

class OrderFragment : BaseFragment(), View.OnClickListener {


    companion object {
        fun newIntent( context: Context): Intent {
            return Intent(context, OrderFragment::class.java)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_order
    }


    override fun init() {

        val mTabEntities = ArrayList<CustomTabEntity>()
        // The titles line up by index with the processing, complete and cancel fragments added
        // below.
        val mTitles = arrayOf("处理中", "已完成", "已取消")
        for (title in mTitles) {
            mTabEntities.add(TabLayoutBean(title))
        }

        mTabLayout.setTabData(mTabEntities)
        val fragments = ArrayList<BaseFragment>()
        fragments.add(OrderListFragment.newInstance(Constants.ORDER_CUSTOM_STATE_PROCESSING))
        fragments.add(OrderListFragment.newInstance(Constants.ORDER_CUSTOM_STATE_COMPLETE))
        fragments.add(OrderListFragment.newInstance(Constants.ORDER_CUSTOM_STATE_CANCEL))
        adapter = PagerAdapter(childFragmentManager, fragments)
        mViewPager.adapter = adapter
        // With three pages and a limit of 3, all pages stay alive, so switching tabs does not
        // rebuild the lists.
        mViewPager.offscreenPageLimit = 3

        mTabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                mViewPager.currentItem = position
            }

            override fun onTabReselect(position: Int) {

            }

        })

        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // This mirrors onTabSelect, keeping the tab bar in step when the user swipes.
                mTabLayout.currentTab = position
            }
        })
        mTabLayout.currentTab = 0

    }

    // Assigned in init. It is read nowhere else in this class.
    private lateinit var adapter: PagerAdapter


    override fun onClick(v: View?) {

    }
}
