/*
 * Gives each item horizontal offsets computed from dp margins times screen density, treating
 * layout position 0 as the leading edge.
 */
package org.elrofen.tycmemberapp.adapters.home.itemDecorator

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

class LinearLayoutEqualSpacingItemDecorator(private val outsideMarginInDp: Int, private val insideMarginInDp: Int, private val context: Context) :
    RecyclerView.ItemDecoration() {



    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        val scale : Float = context.resources.displayMetrics.density

        val outsideMargin  = (outsideMarginInDp * scale).roundToInt()
        val insideMargin = (insideMarginInDp * scale).roundToInt()

        // The first item gets the outside margin on its left; every other item gets the inside
        // margin on both sides, so neighbours sit twice it apart, e.g. 4 dp at density 2.0 gives
        // 16 px.
        if(parent.getChildLayoutPosition(view) == 0){
            outRect.left = outsideMargin
            outRect.right = insideMargin
        }else{
            outRect.left = insideMargin
            outRect.right = insideMargin
        }
    }
}
