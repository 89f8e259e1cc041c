/*
 * Shows a two-level category picker in a full-width drop-down PopupWindow, with a left list of
 * CategoryBean entries and a right list holding the content of the chosen entry. setDataList or
 * setFinalDataList fills both adapters and preselects one category. Clicks travel from each
 * adapter's OnItemClickListener into leftItemClick or rightItemClick. These update the selected
 * indices and, once an item with no further content is reached, report it to the Listener and
 * close the popup. Closing the popup then triggers onDismiss through the dismiss listener.
 */
package com.vellalin.recycle.weight

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellalin.recycle.R
import com.vellalin.recycle.adapter.CategoryAdapter
import com.vellalin.recycle.adapter.ContentAdapter
import com.vellalin.recycle.bean.CategoryBean
import com.vellalin.recycle.listener.OnItemClickListener

import kotlin.properties.Delegates

class StoreOptionDialog(context: Context) {

    private var mPopupWindow: PopupWindow by Delegates.notNull()
    private lateinit var leftAdapter: CategoryAdapter
    private lateinit var rightAdapter: ContentAdapter
    private var selectedLeft = 0
    /**
     * -1 means no item in the right list is chosen; every left click resets it.
     */
    private var selectedRight = -1

    /**
     * Holds the last choice mode passed to setDataList; starting at 0 makes the first call with
     * the default choice of 1 fill the adapters.
     */
    private var choiceFlag = 0
    private var choiceMax = 4
    private var dataList = ArrayList<CategoryBean>()
    private var listener: Listener? = null

    init {

        val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_store_option, null)

        // The fourth argument makes the popup focusable, so it takes focus while shown.
        mPopupWindow = PopupWindow(
            view,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            true
        )
        mPopupWindow.isTouchable = true
        mPopupWindow.isOutsideTouchable = false
        mPopupWindow.setBackgroundDrawable(null)
        view.isFocusable = true
        view.isFocusableInTouchMode = false

        leftAdapter = CategoryAdapter()
        leftAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                leftItemClick(v, position)
            }
        })
        view.findViewById<RecyclerView>(R.id.leftRecyclerView)!!.layoutManager =
            LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.leftRecyclerView)!!.adapter =
            leftAdapter

        rightAdapter = ContentAdapter()
        rightAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                rightItemClick(v, position)
            }
        })
        view.findViewById<RecyclerView>(R.id.rightRecyclerView)!!.layoutManager =
            LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.rightRecyclerView)!!.adapter =
            rightAdapter

        // Fires on every close, including the dismiss() after a choice, so onDismiss always
        // follows onChoiceComplete in that case.
        mPopupWindow.setOnDismissListener { listener?.onDismiss() }


    }

    private fun leftItemClick(v: View, position: Int) {
        selectedLeft = position
        selectedRight = -1

        leftAdapter.selectView(position)
        val bean = leftAdapter.getDataList()[position]
        // A category with no content is itself the final choice: clicking position 3 reports (3,
        // -1, its id, its title) and closes. Otherwise its content replaces the right list and the
        // popup stays open.
        if (bean.content.isEmpty()) {
            listener?.run {
                onChoiceComplete(
                    selectedLeft,
                    selectedRight,
                    leftAdapter.getDataList()[position].id,
                    leftAdapter.getDataList()[position].title
                )
            }
            dismiss()
        } else {
            rightAdapter.setFinalDataList(bean.content)
        }
    }


    private fun rightItemClick(v: View, position: Int) {
        selectedRight = position
        rightAdapter.selectView(position)

        // Reports the left index from the last left click or setDataList, together with this right
        // index and the right item's id and title.
        listener?.run {
            onChoiceComplete(
                selectedLeft,
                selectedRight,
                rightAdapter.getDataList()[position].id,
                rightAdapter.getDataList()[position].title
            )
        }
        dismiss()
    }

    fun setDataList(list: List<CategoryBean>, left: Int, choice: Int = 1) {
        selectedLeft = left
        // Adapters are only refilled when the choice mode changes
        if (choiceFlag != choice) {
            // Marks the preselected category; list must have an element at index left, or the
            // lookup throws IndexOutOfBoundsException.
            list[left].isSelect = true
            leftAdapter.setDataList(list)
            rightAdapter.setDataList(list[left].content)
        }
        choiceFlag = choice
    }

    fun setFinalDataList(list: List<CategoryBean>) {
        // Fills the adapters only while the left adapter is empty, so later calls are ignored;
        // list must not be empty, since element 0 is preselected.
        if (leftAdapter.getDataList().isEmpty()) {
            list[0].isSelect = true
            leftAdapter.setFinalDataList(list)
            rightAdapter.setFinalDataList(list[0].content)
        }
    }

    fun showAsDropDown(view: View) {
        mPopupWindow.showAsDropDown(view)
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun dismiss() {
        mPopupWindow.dismiss()
    }

    interface Listener {
        fun onChoiceComplete(
            left: Int, right: Int, id: String, name: String
        )

        fun onDismiss()
    }
}
