package view.inflate

import android.content.Context
import android.util.AttributeSet
import android.view.View
import io.github.inflationx.viewpump.FallbackViewCreator

/**
 * attrs and parent default to null. name, context and fallbackViewCreator must always be given.
 */
data class InflateRequest(val name: String, val context: Context, val attrs: AttributeSet? = null, val parent: View? = null, val fallbackViewCreator: FallbackViewCreator) {
    companion object
}
