// Stand-in for com.contrarywind.listener.OnItemSelectedListener (Android-PickerView): told the index the wheel settles on.
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
