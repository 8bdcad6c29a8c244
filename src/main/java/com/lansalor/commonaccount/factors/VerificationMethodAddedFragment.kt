/*
 * Shows a confirmation layout with a continue button and reports the click to the host. onAttach
 * stores the context as the listener only when it implements OnVerificationMethodAddedListener.
 * onCreateView then connects the button to that stored listener.
 */
package com.lansalor.commonaccount.factors

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.lansalor.commonaccount.R

class VerificationMethodAddedFragment : Fragment() {
    private lateinit var continueBtn: Button
    private lateinit var onVerificationMethodAddedListener: OnVerificationMethodAddedListener

    override fun onAttach(context: Context) {
        if (context is OnVerificationMethodAddedListener)
            onVerificationMethodAddedListener = context
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.cam_fragment_factor_added, container, false)

        continueBtn = v.findViewById(R.id.action_continue)
        continueBtn.setOnClickListener { onVerificationMethodAddedListener.onMethodAdded() }

        return v
    }

    /**
     * The hosting activity implements this and decides what follows a continue click.
     */
    interface OnVerificationMethodAddedListener {
        fun onMethodAdded()
    }

    companion object {
        /**
         * Takes no arguments, so the fragment needs no bundle.
         */
        fun newInstance(): VerificationMethodAddedFragment {
            return VerificationMethodAddedFragment()
        }
    }
}
