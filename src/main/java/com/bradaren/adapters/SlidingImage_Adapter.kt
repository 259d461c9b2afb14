/*
 * Pages through image files in a ViewPager. Each page inflates slidingimages_layout, loads the
 * file at that path into its zoomable TouchImageView through the shared ImageLoader, and is added
 * to the pager. Pages are matched to their views by identity, are removed on destroy, and no pager
 * state is saved or restored. Tapping an image asks the hosting ShowImageActivity to set up its
 * toolbar.
 */
package com.bradaren.adapters

import android.content.Context
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.ortiz.touchview.TouchImageView
import com.bradaren.R
import com.bradaren.activities.ShowImageActivity

class SlidingImage_Adapter(private val context: Context, private val imagePaths: List<String>) : PagerAdapter() {

    private val inflater: LayoutInflater
    private val imageLoader: ImageLoader

    override fun getCount(): Int = imagePaths.size;

    init {
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance()
        // The shared ImageLoader must be configured before displayImage is used, so it is
        // configured here with the library's default settings.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    override fun instantiateItem(view: ViewGroup, position: Int): Any {

        val imageLayout = inflater.inflate(R.layout.slidingimages_layout, view, false)!!

        val imageView = imageLayout.findViewById<TouchImageView>(R.id.touch_image)


        imageView.setOnClickListener(View.OnClickListener {
            try {
                (context as ShowImageActivity).setUpToolBar()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
        imageLoader.displayImage("file://" + imagePaths[position], imageView)
        view.addView(imageLayout, 0);
        return imageLayout;
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}

    override fun saveState(): Parcelable? = null

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) = container.removeView(`object` as View)

}
