// Stand-in for the Kakao AdFit SDK's BizBoard ad layout: the view an ad is bound into.
package com.kakao.adfit.ads.na

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class AdFitBizBoardAdTemplateLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
