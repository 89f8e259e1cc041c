/*
 * Lets the user pick one goods category on a wheel inside a BottomDialog, from a JSON list of
 * ClassificationBean.DataBean. onViewCreated parses the list, shows each name on a non-cyclic
 * wheel with five visible rows, and starts on the first entry flagged isSelected. The wheel
 * listener and the OK button share the local index: scrolling updates it, and OK passes it to the
 * Callback before dismissing. The close icon dismisses without calling back.
 */
package com.vellalin.recycle.weight

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView
import com.vellalin.recycle.R
import com.vellalin.recycle.bean.ClassificationBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ChooseGoodsTypeDialog: BottomDialog() {
    companion object {
        @JvmStatic
        fun getInstance(
            list: String
        ): ChooseGoodsTypeDialog {
            val dialog = ChooseGoodsTypeDialog()
            val bundle = Bundle()
            bundle.putString("list", list)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * The caller assigns this, and only the OK button invokes it.
     */
    var callback: Callback? = null

    interface Callback {
        fun onChoose(index: Int)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_choose_goods_type, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            val list: List<ClassificationBean.DataBean> = Gson().fromJson(
                it.getString("list") ?: "",
                object : TypeToken<List<ClassificationBean.DataBean>>() {}.type
            )
            val items  = list.map { bean -> bean.name }
            // When nothing is flagged, the wheel falls back to the first row. For example, flags
            // [false, true, false] start at 1, all false start at 0, and an empty list also yields
            // 0, which OK would then report.
            var index = list.indexOfFirst { bean -> bean.isSelected }
            if (index == -1) {
                index = 0
            }
            requireView().findViewById<WheelView>(R.id.wheelView).currentItem = index
            requireView().findViewById<WheelView>(R.id.wheelView).setIsOptions(true)
            requireView().findViewById<WheelView>(R.id.wheelView).setCyclic(false)
            requireView().findViewById<WheelView>(R.id.wheelView).setDividerType(WheelView.DividerType.FILL)
            requireView().findViewById<WheelView>(R.id.wheelView).setItemsVisibleCount(5)
            requireView().findViewById<WheelView>(R.id.wheelView).setOnItemSelectedListener(object :  OnItemSelectedListener{
                override fun onItemSelected(selected: Int) {
                    // Both lambdas capture this variable, so OK reports the last wheel position,
                    // or the starting index if the wheel was never moved.
                    index = selected
                }
            })
            requireView().findViewById<WheelView>(R.id.wheelView).adapter = ArrayWheelAdapter(items)
            requireView().findViewById<TextView>(R.id.vOk).setOnClickListener {
                callback?.onChoose(index)
                dismiss()
            }
            requireView().findViewById<ImageView>(R.id.vClose).setOnClickListener {
                dismiss()
            }
        }
    }
}
