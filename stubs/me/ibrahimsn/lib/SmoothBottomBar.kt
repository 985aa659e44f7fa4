// Stand-in for SmoothBottomBar (com.github.ibrahimsn98:SmoothBottomBar), which no registry here serves: a bottom bar built from a menu resource.
package me.ibrahimsn.lib

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.Xml
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import org.xmlpull.v1.XmlPullParser

/**
 * One tab per `<item>` of the menu given by the layout's `app:menu`, each showing its icon and
 * title. Tapping a tab makes it the active one and calls [onItemSelected] with its index.
 */
class SmoothBottomBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var onItemSelected: (Int) -> Unit = {}

    private val tabs = ArrayList<TextView>()

    init {
        orientation = HORIZONTAL
        val menu = attrs?.getAttributeResourceValue(RES_AUTO, "menu", 0) ?: 0
        if (menu != 0) {
            readItems(menu)
        }
        select(0)
    }

    private fun readItems(menu: Int) {
        val parser = resources.getXml(menu)
        try {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG || parser.name != "item") continue
                val values = context.obtainStyledAttributes(
                    Xml.asAttributeSet(parser), intArrayOf(android.R.attr.icon, android.R.attr.title)
                )
                val tab = TextView(context)
                tab.text = values.getText(1)
                tab.setCompoundDrawablesWithIntrinsicBounds(null, values.getDrawable(0), null, null)
                values.recycle()
                tab.gravity = Gravity.CENTER
                tab.setPadding(0, 12, 0, 12)
                val index = tabs.size
                tab.setOnClickListener {
                    select(index)
                    onItemSelected(index)
                }
                tabs.add(tab)
                addView(tab, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            }
        } finally {
            parser.close()
        }
    }

    private fun select(index: Int) {
        tabs.forEachIndexed { i, tab ->
            val active = i == index
            tab.isSelected = active
            tab.setTypeface(null, if (active) Typeface.BOLD else Typeface.NORMAL)
            tab.setTextColor(if (active) Color.WHITE else INACTIVE_TEXT)
            tab.background = if (active) ColorDrawable(ACTIVE_BACKGROUND) else null
        }
    }

    private companion object {
        const val RES_AUTO = "http://schemas.android.com/apk/res-auto"
        /** Light text and a darkening pill for the active tab, on the bar's own (coloured) background. */
        val INACTIVE_TEXT = Color.argb(190, 255, 255, 255)
        val ACTIVE_BACKGROUND = Color.argb(80, 0, 0, 0)
    }
}
