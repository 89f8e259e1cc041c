/*
 * Marker class with no fields, so instances differ only by type.
 */
package com.vellalin.recycle.event

class LoginEvent {
    constructor() {}
}
