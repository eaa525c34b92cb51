/*
 * Sets horizontal offsets for grid items from dp margins converted to pixels on each layout pass,
 * alternating sides by position parity so that, with two columns, each item gets the outside
 * margin on its outer edge.
 */
package org.elrofen.tycmemberapp.adapters.home.itemDecorator

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

class GridLayoutEqualSpacingDecorator(private val outsideMarginInDp: Int, private val insideMarginInDp: Int, private val context: Context): RecyclerView.ItemDecoration(){


    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        val scale : Float = context.resources.displayMetrics.density

        // Density 1.5 turns 5 dp into 7.5, rounded to 8 px.
        val outsideMargin  = (outsideMarginInDp * scale).roundToInt()
        val insideMargin = (insideMarginInDp * scale).roundToInt()

        if(parent.getChildLayoutPosition(view) % 2 == 0){
            outRect.right = insideMargin
            outRect.left = outsideMargin
        }else{
            outRect.left = insideMargin
            outRect.right = outsideMargin
        }
    }

}
