/*
 * Gives fragments a shared base: onCreateView inflates the layout from getFragmentLayout and
 * stores the host context in mContext. showDialog shows or dismisses a loading dialog on the host
 * activity. clipBoard copies text to the system clipboard and confirms it with the custom toast.
 */
package com.dravirix.bop.util

import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.dravirix.bop.R

abstract class BaseFragment : Fragment() {
    lateinit var mContext: Context
    private var progressDialog: ProgressDialog? = null

    internal abstract fun getFragmentLayout(): Int


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(getFragmentLayout(), container, false)
        // mContext is assigned only here, so reading it before onCreateView throws.
        mContext = context!!

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    protected fun showDialog(flag: Boolean) {
        if (flag) progressDialog = ProgressDialog.show(activity, "", "Loading...", true)
        else progressDialog?.dismiss()
    }

    fun clipBoard(str: String) {
        val clipboard = context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // "text" is only the clip's label; the copied content is str.
        val clip = ClipData.newPlainText("text", str)
        clipboard.setPrimaryClip(clip)
        // For example, copying "abc" shows the toast "abc Copied".
        toastShort("$str Copied")
    }

    fun toastShort(message: String) {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.toast, null)
        val toastTitle = view.findViewById<TextView>(R.id.textTv)
        toastTitle.text = message
        val toast = Toast(context)
        toast.duration = Toast.LENGTH_SHORT
        toast.view = view
        toast.show()
    }
}
