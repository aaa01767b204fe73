/*
 * A placeholder panel showing a title, subtitle and optional image, hidden until show() is called.
 * XML attributes are read during construction into the fields, then onFinishInflate inflates the
 * content layout and pushes those values into its children; updateTitle and updateSubtitle change
 * the text later. When built from XML it starts GONE and gets the window background colour unless
 * a background was given.
 */
package com.obravia.android.spencer.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import co.selrania.android.ui.widget.NoveTextView.BehaviorOnEmpty

class EmptyView : FrameLayout {
    private var title = ""
    private var subtTitle = ""
    /**
     * 0 means no image, which hides the image view in onFinishInflate.
     */
    private var imageResourceId: Int? = 0

    /**
     * The context-only constructor skips loadAttributes, so title and subtitle stay empty and
     * visibility and background keep their defaults.
     */
    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        loadAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        loadAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        loadAttributes(context, attrs)
    }

    private fun loadAttributes(context: Context, attrs: AttributeSet) {
        // Resource IDs are read rather than strings; an unset attribute yields 0 and leaves the
        // field at its default.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.EmptyView, 0, 0)
        try {
            val titleId = typedArray.getResourceId(R.styleable.EmptyView_empty_title, 0)
            val subtitleId = typedArray.getResourceId(R.styleable.EmptyView_empty_subtitle, 0)
            imageResourceId = typedArray.getResourceId(R.styleable.EmptyView_empty_image, 0)

            if (titleId != 0) this.title = context.resources.getString(titleId)
            if (subtitleId != 0) this.subtTitle = context.resources.getString(subtitleId)

        } finally {
            // Recycling in finally returns the TypedArray even if getString throws.
            typedArray.recycle()
        }
        // Runs after the attributes are read, so a background set in XML is kept.
        if (background == null) {
            setBackgroundColor(this.context.resources.getColor(R.color.window_background))
        }

        visibility = View.GONE
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // If the XML already declared children, the built-in layout is not inflated and the title,
        // subtitle and image are not applied; those children must then carry the same ids for
        // updateTitle and updateSubtitle.
        if (childCount != 0) return
        addChildViews()

        findViewById<NoveTextView>(R.id.txt_title).setText(title, BehaviorOnEmpty.GONE)
        findViewById<NoveTextView>(R.id.txt_subtitle).setText(subtTitle, BehaviorOnEmpty.GONE)

        val imageView = findViewById<ImageView>(R.id.img_error)
        if (imageResourceId != 0) {
            imageView.setImageResource(imageResourceId!!)

            imageView.visibility = View.VISIBLE
        } else {
            imageView.visibility = View.GONE
        }
    }


    /**
     * Needs the content layout to be inflated already, since it looks up txt_title directly.
     */
    fun updateTitle(newTitle: String) {
        this.title = newTitle
        findViewById<NoveTextView>(R.id.txt_title).setText(title, BehaviorOnEmpty.GONE)
    }

    fun updateSubtitle(newSubtitle: String) {
        this.subtTitle = newSubtitle
        findViewById<NoveTextView>(R.id.txt_subtitle).setText(subtTitle, BehaviorOnEmpty.GONE)
    }

    private fun addChildViews() {
        val li = LayoutInflater.from(context)
        li.inflate(R.layout.empty_view_content, this, true)
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }

}
