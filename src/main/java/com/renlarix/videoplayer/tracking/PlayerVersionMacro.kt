package com.renlarix.videoplayer.tracking

import com.renlarix.videoplayer.model.VastError
import com.renlarix.videoplayer.model.utils.encodeUriComponent

// Macro value: the URI-encoded player name and version; the error is ignored.
internal object PlayerVersionMacro : (VastError?) -> String {

    /**
     * Returns the same encoded constant on every call, whatever error is passed.
     */
    override fun invoke(error: VastError?): String =
        encodeUriComponent("RenlaRixVASTPlayer/Android_1.7.0")
}
