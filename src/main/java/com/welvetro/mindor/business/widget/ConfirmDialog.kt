/*
 * Keeps the texts set through chained setters before showing, puts them in the layout in
 * onViewCreated and reports the user's choice once through listen. Every button and the backdrop
 * close the dialog after reporting.
 */
package com.welvetro.mindor.business.widget

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.welvetro.mindor.R

/**
 * Confirm/cancel prompt: the listener gets true from the ok button, false from cancel or the
 * backdrop. Some callers swap the labels and act on false.
 */
class ConfirmDialog : WidgetDialog(R.layout.dialog_confirm) {
    /**
     * Empty title, ok and cancel leave the layout's own texts.
     */
    private var title = ""
    private var content = ""
    private var ok = ""
    private var cancel = ""
    /**
     * Color string for Color.parseColor, such as "#FF0000". Empty keeps the layout's color, and an
     * unparseable string throws when the view is built.
     */
    private var contentColor = ""
    private var listen: ((Boolean) -> Unit)? = null

    companion object {
        fun newInstance() = ConfirmDialog()
    }

    fun setTitle(title: String) = apply { this.title = title }

    fun setContent(content: String) = apply { this.content = content }

    fun setOk(ok: String) = apply { this.ok = ok }

    fun setCancel(cancel: String) = apply { this.cancel = cancel }

    fun setContentColor(color: String) = apply { contentColor = color }

    fun setListen(listen: (Boolean) -> Unit) = apply { this.listen = listen }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setText(R.id.tvTitle, title)
        setText(R.id.tvOk, ok)
        setText(R.id.tvCancel, cancel)
        val tvContent = view.requireViewById<TextView>(R.id.tvContent)
        // Content skips setText and goes straight to the view, so empty content hides the view
        // instead of keeping the layout's text.
        tvContent.text = content
        tvContent.visibility = if (content.isEmpty()) View.GONE else View.VISIBLE
        if (contentColor.isNotEmpty()) tvContent.setTextColor(Color.parseColor(contentColor))
        onClick(R.id.tvOk) { listen?.invoke(true) }
        onClick(R.id.tvCancel) { listen?.invoke(false) }
        onClick(R.id.rlOut) { listen?.invoke(false) }
    }
}
