/*
 * Holds an album item's path, a mutable boolean flag and an optional Uri.
 */
package com.renvitia.inticaremr.bean

import android.net.Uri

data class AlbumBean(
    val path: String,
    var option: Boolean,

    var uri: Uri?
)
