/*
 * Immutable message object carrying a single read-only name string.
 */
package com.vellalin.recycle.event

class JumpEvent(val name: String)
