package com.vellalin.recycle.util
