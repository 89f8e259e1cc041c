/*
 * Mutable photo record whose url and path start empty and whose index starts at 3.
 */
package com.vellalin.recycle.bean

class UploadPhotoBean {
    var url: String = ""
    var path: String = ""
    var index: Int = 3
}
