/*
 * Supplies a ViewPager with one ImageDetailFragment per entry in images, building each fragment
 * from the image at the requested position.
 */
package co.galvania.android.core.image

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class ImageDetailPagerAdapter(val images: Images, fm: FragmentManager) :
    FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return ImageDetailFragment.create(images.images[position])
    }

    override fun getCount(): Int {
        return images.images.count()
    }
}
