/* Stand-in for EasyFloat (com.lzf.easyfloat), not served by Maven Central: a small working in-activity float, a draggable view added to the activity's decor view, only the members this app calls. */
package com.lzf.easyfloat

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lzf.easyfloat.enums.SidePattern

class EasyFloat {

    class Callbacks {
        internal var dragEnd: ((View) -> Unit)? = null

        fun dragEnd(action: (View) -> Unit) {
            dragEnd = action
        }
    }

    class Builder(private val activity: Activity) {
        private var sidePattern: SidePattern? = null
        private var tag: String? = null
        private var x = 0
        private var y = 0
        private var layout: View? = null
        private val callbacks = Callbacks()

        fun setSidePattern(sidePattern: SidePattern) = apply { this.sidePattern = sidePattern }

        /** The float lies over the whole decor view, status bar area included. */
        fun setImmersionStatusBar(immersion: Boolean) = this

        fun setTag(tag: String?) = apply { this.tag = tag }

        fun setLocation(x: Int, y: Int) = apply { this.x = x; this.y = y }

        fun setLayout(layout: View, invokeView: ((View) -> Unit)? = null) = apply {
            this.layout = layout
            invokeView?.invoke(layout)
        }

        fun registerCallback(builder: Callbacks.() -> Unit) = apply { callbacks.builder() }

        fun show() {
            val content = layout ?: return
            dismiss(tag)
            val frame = FloatFrame(activity, content, sidePattern, callbacks)
            frame.translationX = x.toFloat()
            frame.translationY = y.toFloat()
            (activity.window.decorView as ViewGroup).addView(
                frame, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
            floats[tag] = frame
        }
    }

    @SuppressLint("ViewConstructor")
    private class FloatFrame(
        context: Context,
        private val content: View,
        private val sidePattern: SidePattern?,
        private val callbacks: Callbacks
    ) : FrameLayout(context) {
        private val slop = ViewConfiguration.get(context).scaledTouchSlop
        private var downX = 0f
        private var downY = 0f
        private var startX = 0f
        private var startY = 0f

        init {
            addView(content)
        }

        override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
            if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
                downX = ev.rawX
                downY = ev.rawY
                startX = translationX
                startY = translationY
            }
            return ev.actionMasked == MotionEvent.ACTION_MOVE &&
                (Math.abs(ev.rawX - downX) > slop || Math.abs(ev.rawY - downY) > slop)
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            translationX = startX + event.rawX - downX
            translationY = startY + event.rawY - downY
            if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
                val parentWidth = (parent as View).width
                if (sidePattern == SidePattern.RESULT_HORIZONTAL) {
                    // The float jumps straight to the edge in this stub, unlike EasyFloat, which
                    // animates the move to the side.
                    translationX = if (translationX + width / 2 < parentWidth / 2) 0f else (parentWidth - width).toFloat()
                }
                callbacks.dragEnd?.invoke(content)
            }
            return true
        }
    }

    companion object {
        private val floats = HashMap<String?, View>()

        fun with(activity: Activity) = Builder(activity)

        fun isShow(tag: String?) = floats[tag]?.parent != null

        fun dismiss(tag: String?) {
            floats.remove(tag)?.let { (it.parent as? ViewGroup)?.removeView(it) }
        }
    }
}
