/*
 * Immutable message object holding an openid and an access token as strings.
 */
package com.vellalin.recycle.event

class WXEvent(val openid: String, val accessToken: String)
