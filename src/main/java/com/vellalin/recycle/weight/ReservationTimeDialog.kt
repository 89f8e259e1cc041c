/*
 * Shows a bottom-anchored dialog where the user picks one of three day tabs and then a time slot
 * for that day, and reports the pair of indices through Callback. getInstance stores a JSON day
 * list in the arguments, and onViewCreated parses it with Gson into days. It then labels the three
 * tabs and binds a ReservationTimeAdapter to the chosen day's slots. dayIndex is shared by both
 * selectDay overloads and by the OK handler, while slot choices live as isSelected flags on the
 * parsed beans. Window size, gravity and background are set in onActivityCreated.
 */
package com.vellalin.recycle.weight

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellalin.recycle.R
import com.vellalin.recycle.adapter.ReservationTimeAdapter
import com.vellalin.recycle.bean.AppointmentTimeBean
import com.vellalin.recycle.listener.OnItemClickListener
import com.vellalin.recycle.util.toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ReservationTimeDialog : DialogFragment() {
    /**
     * Assigned only inside onViewCreated, so reading it earlier throws for an uninitialized
     * lateinit property.
     */
    private lateinit var days: List<AppointmentTimeBean.DataBean>
    private lateinit var adapter: ReservationTimeAdapter

    /**
     * Holds 0, 1 or 2 for the highlighted tab; selectDay(TextView) reads the old value to clear
     * that tab before overwriting it.
     */
    private var dayIndex = 0
    private var timeIndex = 0

    /**
     * Optional; if it is unset, OK still dismisses the dialog once a slot is chosen, but nothing
     * is reported.
     */
    var callback: Callback? = null

    companion object {
        @JvmStatic
        fun getInstance(list: String): ReservationTimeDialog {
            return ReservationTimeDialog().apply {
                arguments = Bundle().apply {
                    putString("list", list)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_reservation_time, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments nothing below runs, so the tabs, list and OK button are never wired.
        arguments?.apply {
            val list = getString("list") ?: ""
            // The JSON must hold at least three days, since days[0..2] are read below; a missing
            // argument parses an empty string and leaves days unusable.
            days = Gson().fromJson(list, object : TypeToken<List<AppointmentTimeBean.DataBean>>() {}.type)
            adapter = ReservationTimeAdapter()
            requireView().findViewById<TextView>(R.id.tvOne).text = String.format("今天(%s)", days[0].appointmentDay)
            requireView().findViewById<TextView>(R.id.tvTwo).text = String.format("明天(%s)", days[1].appointmentDay)
            requireView().findViewById<TextView>(R.id.tvThree).text = String.format("后天(%s)", days[2].appointmentDay)
            requireView().findViewById<TextView>(R.id.tvOne).setOnClickListener {
                selectDay(requireView().findViewById(R.id.tvOne))
            }
            requireView().findViewById<TextView>(R.id.tvTwo).setOnClickListener {
                selectDay(requireView().findViewById(R.id.tvTwo))
            }
            requireView().findViewById<TextView>(R.id.tvThree).setOnClickListener {
                selectDay(requireView().findViewById(R.id.tvThree))
            }


            // If no day is flagged selected, the first day is shown.
            dayIndex = days.indexOfFirst { it.isSelected }.coerceAtLeast(0)
            // At startup no tab is highlighted yet, so the overload that only highlights is
            // enough.
            selectDay(dayIndex)

            adapter.dataList = days[dayIndex].list

            // Keeps one selected slot per day: it clears any existing flag in the shown list, then
            // flags the tapped position and redraws every row.
            adapter.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    adapter.dataList.find {
                        it.isSelected
                    }?.isSelected = false
                    adapter.dataList[position].isSelected = true
                    timeIndex = position
                    adapter.notifyDataSetChanged()

                }
            })
            requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
                layoutManager = LinearLayoutManager(this@ReservationTimeDialog.context)
            }.adapter = adapter
            requireView().findViewById<TextView>(R.id.vOk).setOnClickListener {
                // The choice is read back from the flags in days rather than from the adapter, so
                // a slot picked under another day tab is not counted. For example, if slot 2 of
                // day 1 is flagged while tab 1 is shown, onChoose(1, 2) is sent.
                val timeBean = days[dayIndex].list.firstOrNull { it.isSelected }
                if (timeBean == null) {
                    this@ReservationTimeDialog.toast("请选择时间")
                } else {
                    callback?.onChoose(dayIndex, days[dayIndex].list.indexOf(timeBean))
                    dismiss()
                }

            }
        }
    }


    // Un-highlights the current day tab, then highlights the tapped one and shows its time slots.
    private fun selectDay(tv: TextView) {
        // Any dayIndex other than 0 or 1 resolves to the third tab.
        when (dayIndex) {
            0 -> {
                requireView().findViewById<TextView>(R.id.tvOne)
            }
            1 -> {
                requireView().findViewById<TextView>(R.id.tvTwo)
            }
            else -> {
                requireView().findViewById<TextView>(R.id.tvThree)
            }
        }.apply {
            setTextColor(Color.parseColor("#666666"))
            setBackgroundColor(Color.parseColor("#F7F7F7"))
        }
        // Maps the tapped view to its day index by comparing it with the three looked-up tabs;
        // anything unmatched counts as day 2.
        when (tv) {
            requireView().findViewById<TextView>(R.id.tvOne) -> {
                0
            }
            requireView().findViewById<TextView>(R.id.tvTwo) -> {
                1
            }
            else -> {
                2
            }
        }.apply {
            dayIndex = this
        }.apply {
            tv.setTextColor(Color.parseColor("#3CBAFF"))
            tv.setBackgroundColor(Color.parseColor("#ffffff"))
            // Swaps the adapter list (the setter copies it and notifies); slot flags stay on the
            // beans, so returning to a day keeps its choice.
            adapter.dataList = days[this].list
        }
    }

    /**
     * Highlights a tab without clearing the previous one, which suits only the first selection.
     */
    private fun selectDay(index: Int) {
        when (index) {
            0 -> {
                requireView().findViewById<TextView>(R.id.tvOne)
            }
            1 -> {
                requireView().findViewById<TextView>(R.id.tvTwo)
            }
            else -> {
                requireView().findViewById<TextView>(R.id.tvThree)
            }
        }.apply {
            setTextColor(Color.parseColor("#3CBAFF"))
            setBackgroundColor(Color.parseColor("#ffffff"))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // A window feature only takes effect before the dialog's content is set, so it is
        // requested ahead of the super call.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        super.onActivityCreated(savedInstanceState)
        // Full width and content height, pinned to the bottom of the screen like a sheet.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.BOTTOM)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Skips showing when a fragment with this tag is already registered, so repeated calls
        // cannot stack duplicate dialogs.
        if (manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag)
        }
    }

    /**
     * Both values are indices: dayIndex into the parsed day list and timeIndex into that day's
     * slot list.
     */
    interface Callback {
        fun onChoose(dayIndex: Int, timeIndex: Int)
    }
}
