/*
 * Immutable message object carrying a single read-only code string.
 */
package com.vellalin.recycle.event

class ReferrerEvent(val code: String)
