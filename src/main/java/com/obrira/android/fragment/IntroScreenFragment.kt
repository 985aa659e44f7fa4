/*
 * Shows one page of the intro sequence, choosing its text from a page key passed as the "number"
 * argument. createFor builds a new instance carrying that key, and onViewCreated reads it back to
 * fill txt_intro.
 */
package com.obrira.android.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.obrira.android.R

class IntroScreenFragment : Fragment() {
    /**
     * Puts the key in the arguments Bundle rather than a field, so it survives when the framework
     * recreates the fragment.
     */
    fun createFor(text: String): IntroScreenFragment {
        val fragment = IntroScreenFragment()
        val args = Bundle()
        args.putString("number", text)
        fragment.arguments = args
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_intro, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Maps "0", "1" and "2" to intro_text_1 through intro_text_3. Any other key, or missing
        // arguments, falls to intro_text_4; for example, createFor("7") shows the fourth text.
        when (arguments?.getString("number")) {
            "0" -> requireView().findViewById<AppCompatTextView>(R.id.txt_intro)
                .text = getString(R.string.intro_text_1)
            "1" -> requireView().findViewById<AppCompatTextView>(R.id.txt_intro)
                .text = getString(R.string.intro_text_2)
            "2" -> requireView().findViewById<AppCompatTextView>(R.id.txt_intro)
                .text = getString(R.string.intro_text_3)
            else -> requireView().findViewById<AppCompatTextView>(R.id.txt_intro)
                .text = getString(R.string.intro_text_4)
        }
    }

    private fun drawable(res: Int): Drawable? {

        return ContextCompat.getDrawable(activity!!, res)

    }

}
