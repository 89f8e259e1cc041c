/*
 * A travel record: the kind of ride and its current state.
 */
package com.vellalin.recycle.bean

import com.vellalin.recycle.enumType.RecordStatus
import com.vellalin.recycle.enumType.RecordType

class TravelRecordBean(val recordType: RecordType, val recordStatus: RecordStatus)
