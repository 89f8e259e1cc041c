/*
 * A region reduced to its display name.
 */
package com.vellalin.recycle.bean

class RegionModel(val name: String)
