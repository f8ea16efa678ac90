/*
 * SeekBar that hands tinting and tick-mark drawing to a TintHelper and keeps the helper's
 * tick-mark drawable in step with the view's state.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public final class TintSeekBar extends SeekBar {
      public final TintHelper tintHelper;

         public TintSeekBar(Context context, AttributeSet attrs) {
      // The same default style attribute goes to the superclass and to loadFromAttributes, so both
      // read their styling from one place.
      super(context, attrs, 2130969305);
      TintUtils.init(this, this.getContext());
      this.tintHelper = new TintHelper(this);
            this.tintHelper.loadFromAttributes(attrs, 2130969305);
   }

   @Override
   public final void drawableStateChanged() {
      super.drawableStateChanged();
        TintHelper helper;
        Drawable tickMark;
        // The view is invalidated only when setState reports that the tick mark's appearance
        // changed.
        if((tickMark = (helper = this.tintHelper).tickMark) != null && tickMark.isStateful() && tickMark.setState(helper.view.getDrawableState())) {
         helper.view.invalidateDrawable(tickMark);
      }

   }

   @Override
   public final void jumpDrawablesToCurrentState() {
      super.jumpDrawablesToCurrentState();
        Drawable tickMark;
        if((tickMark = this.tintHelper.tickMark) != null) {
         tickMark.jumpToCurrentState();
      }

   }

   @Override
   public final synchronized void onDraw(Canvas canvas) {
      super.onDraw(canvas);
       // Tick marks are drawn after the bar itself, so they appear on top of it.
       tintHelper.drawTickMarks(canvas);
   }
}
