/*
 * Closes the dialog on every click, and only for the second item (index 1) opens the category page
 * with a fixed mall URL in a bundle, keeping the current page on the back stack.
 */
package com.oe.platform.android.styles.sim.history

import android.content.DialogInterface
import android.os.Bundle
import com.oe.platform.android.App
import com.oe.platform.android.constant.MallUrls
import com.oe.platform.android.styles.sim.CategoryPage

internal object CategoryDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        // Only the item at index 1 opens the category page
        if (which == 1) {
            val bundle = Bundle()
            bundle.putString("url", MallUrls.mallPageUrl("#/main/category?param=%7B%22name%22%3A%22%E7%8E%AF%E5%A2%83%E7%9B%91%E6%B5%8B%E4%BB%AA%22,%22cataId%22%3A%225b1b88fe882a3d000534a630%22,%22subId%22%3A%225b1b8a34882a3d000640ad9a%22%7D"))
            val mainActivity = App.mainActivity
            // A null main activity or current fragment skips navigation, though the dialog is
            // already dismissed.
            mainActivity?.getCurrentFragment()?.openPageKeepBack(CategoryPage::class.java, bundle)
        }
    }
}
