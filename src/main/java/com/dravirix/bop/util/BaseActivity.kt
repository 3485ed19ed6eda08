/*
 * Gives activities a shared base: onCreate inflates the layout each subclass supplies and stores
 * the activity as context, which the toolbar, loading dialog and toast helpers then use.
 * Subclasses call setToolBar after onCreate, because it looks up R.id.toolbar in the inflated
 * layout. The toolbar's back arrow finishes the activity with a slide-right transition.
 * showDialog(true) shows a blocking loading dialog and showDialog(false) dismisses the one last
 * shown.
 */
package com.dravirix.bop.util

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.dravirix.bop.R

abstract class BaseActivity : AppCompatActivity() {
    private var toolbar: Toolbar? = null
    private var progressDialog: ProgressDialog? = null
    /**
     * Set in onCreate; because it is lateinit, reading it before then throws.
     */
    lateinit var context: Context

    protected abstract val layoutResource: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResource)
        context = this
    }

    protected fun setToolBar( title: String) {
        toolbar = findViewById(R.id.toolbar)
        // If the layout has no view with this id, the method does nothing and no action bar is
        // set.
        if (toolbar != null) {
            toolbar?.apply {
                setSupportActionBar (this)
                setNavigationIcon(R.drawable.ic_arrow_back)
                setTitle(title)
                setTitleTextColor(ContextCompat.getColor(this@BaseActivity.context, R.color.white))
            }
            setSupportActionBar (toolbar)

            toolbar?.setNavigationOnClickListener {
                finish()
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
            }
        }
    }


    protected fun showDialog(flag: Boolean) {
        // Passes an empty title and true for an indeterminate spinner.
        if (flag) progressDialog = ProgressDialog.show(context, "", "Loading...", true)
        else progressDialog?.dismiss()
    }

    /**
     * Inflates R.layout.toast and puts the message into its textTv, so the toast shows this custom
     * view instead of the default one.
     */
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
    /**
     * Same as toastShort except that it uses LENGTH_LONG.
     */
    fun toastLong(message: String) {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.toast, null)
        val toastTitle = view.findViewById<TextView>(R.id.textTv)
        toastTitle.text = message
        val toast = Toast(context)
        toast.duration = Toast.LENGTH_LONG
        toast.view = view
        toast.show()
    }
}
