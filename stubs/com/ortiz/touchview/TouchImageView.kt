// Stand-in for com.ortiz.touchview (TouchImageView library): a plain ImageView, no zoom, see README.
package com.ortiz.touchview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class TouchImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs)
