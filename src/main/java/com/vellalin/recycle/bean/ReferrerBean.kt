/*
 * The @HttpResponse annotation makes JsonResponseParser build this response bean.
 */
package com.vellalin.recycle.bean

import com.vellalin.recycle.net.JsonResponseParser
import org.xutils.http.annotation.HttpResponse

@HttpResponse(parser = JsonResponseParser::class)
class ReferrerBean(
    val response: MutableList<Referrer>
) : BaseBean() {

    /**
     * An inner class, so each Referrer keeps a reference to its enclosing ReferrerBean.
     */
    inner class Referrer(
        val name: String,
        val id: String,
        val headImg: String,
        val invitationCode: String
    )
}
