/*
 * Mutable goods entry: only type is set at construction, while the other fields start empty.
 */
package com.vellalin.recycle.bean

import java.util.ArrayList

class AddGoodsBean(
    var type: String = ""
) {
    var id: String = ""
    var name: String = ""
    var weight: String = ""
    var imageList: ArrayList<UploadPhotoBean> = arrayListOf<UploadPhotoBean>()
}
