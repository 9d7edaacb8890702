/*
 * Shows one full-screen guide image chosen by the "guide_type" intent extra and closes when
 * btnClose is tapped.
 */
package com.sollemex.puzzlegame.ui

import com.sollemex.puzzlegame.R
import com.sollemex.puzzlegame.base.BaseActivity
import kotlinx.android.synthetic.main.layout_image.*

class GuideImageActivity : BaseActivity() {

    override fun getLayoutRes(): Int {
        return R.layout.layout_image
    }

    override fun beforeOncreate() {
    }

    override fun initData() {
        intent.extras?.let {
            val guideType = it.getString("guide_type").toString()
            // Only "shadow", "pic" and "quiz" set an image; any other value, or no extras at all,
            // leaves the image view unchanged.
            when (guideType) {
                "shadow" -> {
                    image.setImageResource(R.mipmap.guide_pic_shadow)
                }
                "pic" -> {
                    image.setImageResource(R.mipmap.guide_pic)
                }
                "quiz" -> {
                    image.setImageResource(R.mipmap.guide_pic_quiz)
                }
            }
        }
        btnClose.setOnClickListener {
            finish()
        }
    }

    override fun initEvent() {
    }
}
