/*
 * Maps WebView permission resource names to Android manifest permissions, keeping their order.
 * Only audio capture, mapped to RECORD_AUDIO, is known. Any other entry throws, so the whole array
 * fails to convert.
 */
package com.lansalor.helpcenter.ui.sipcall

import android.Manifest.permission.RECORD_AUDIO
import android.webkit.PermissionRequest.RESOURCE_AUDIO_CAPTURE
import com.lansalor.helpcenter.ui.base.Adapter

class WebkitPermissionAdapter: Adapter<Array<String>, Array<String>> {

    override fun convert(input: Array<String>): Array<String> {
        return input.map {
            when(it) {
                RESOURCE_AUDIO_CAPTURE -> RECORD_AUDIO
                else -> {
                    throw IllegalArgumentException("Could not convert $it. Manifest permission is not specified")
                }
            }
        }.toTypedArray()
    }

}
