/*
 * Draws a dimmed overlay across the whole view with an oval hole cut around a target view, and
 * shows a centred white prompt over it. CircleView paints the overlay and keeps the hole
 * rectangle, and HelperWindow handles the touches. setHoleBorders must run before the overlay is
 * drawn or touched, since it is the only place holeF is assigned. A touch-down inside the hole's
 * bounding rectangle removes both children and calls the listener's loadNext, so
 * setInteractionListener must be called first.
 */
package de.garsaza.alexander.anatomyquiz.helperclasses;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.garsaza.alexander.anatomyquiz.R;

public class HelperWindow extends RelativeLayout {
    private InteractionListener listener;
    private CircleView circleView;
    private TextView textView;

    public HelperWindow(Context context) {
        super(context);
        circleView = new CircleView(context);
        addView(circleView);

        textView = new TextView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT, TRUE);
        textView.setGravity(Gravity.CENTER);
        textView.setId(R.id.centerText);
        textView.setTextColor(Color.WHITE);
        textView.setText(R.string.clickHere);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.centerTextSize));
        int padding = (int) getResources().getDimension(R.dimen.paddingHelperViewButton);
        textView.setPadding(padding, padding, padding, padding);
        addView(textView, params);

        // Returning true consumes every touch, so taps outside the hole do nothing and do not
        // reach views underneath. The hit test uses the hole's bounding rectangle, not the oval,
        // so the rectangle's corners outside the oval also count.
        circleView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    float x = event.getX();
                    float y = event.getY();
                    // check if the click is within the holeF rectangle
                    RectF holeF = circleView.getHoleF();
                    if (holeF.left <= x && x <= holeF.right && holeF.top <= y && y <= holeF.bottom) {
                        // Only the two children are removed; the HelperWindow itself stays
                        // attached to its parent.
                        removeView(circleView);
                        removeView(textView);
                        listener.loadNext();
                    }
                }
                return true;
            }
        });
    }

    public void setHoleBorders(View view) {
        circleView.setHoleBorders(view);
    }

    public void setCenterText(String text) {
        textView.setText(text);
    }

    public void setInteractionListener(InteractionListener listener) {
        this.listener = listener;
    }

    public interface InteractionListener {
        void loadNext();
    }

    /**
     * Full-size view whose only drawing is the translucent layer, left unpainted inside the oval
     * held in holeF.
     */
    static class CircleView extends View {
        private Paint paint;
        private Path path = new Path();
        private Rect hole;
        private RectF holeF;

        public CircleView(Context context) {
            super(context);
            paint = new Paint();
            // ARGB colour: black with partial alpha, so the screen stays visible through the dim
            // layer.
            paint.setColor(0x99000000);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            hole = new Rect();
            // Being clickable lets this view keep receiving the touch stream that the listener
            // above handles.
            setClickable(true);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The rectangle is traced counter-clockwise on screen and the oval clockwise. Under
            // WINDING fill their winding numbers cancel inside the oval, leaving the hole
            // unpainted; tracing both the same way would fill it. The path is rebuilt on each draw.
            path.reset();
            path.moveTo(0, 0);
            path.lineTo(0, canvas.getHeight());
            path.lineTo(canvas.getWidth(), canvas.getHeight());
            path.lineTo(canvas.getWidth(), 0);
            path.close();
            path.addOval(holeF, Path.Direction.CW);
            path.setFillType(Path.FillType.WINDING);
            canvas.drawPath(path, paint);
        }

        /**
         * Turns the target view's bounds into this overlay's coordinates, widens them by
         * offsetOval on each side, and redraws. Example: drawing rect (0,0,200,100), screen
         * position (50,300), status bar 60, offset 10 gives left 40, right 260, top 230 and bottom
         * 350.
         */
        public void setHoleBorders(View view) {
            view.getDrawingRect(hole);
            int[] viewLocation = new int[2];
            view.getLocationOnScreen(viewLocation);

            int statusBarHeight = 0;
            // When the platform resource is not found the id is 0, and statusBarHeight stays 0 so
            // no vertical shift is made.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                    "android");
            if (resourceId > 0)
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);

            float offset = getResources().getDimension(R.dimen.offsetOval);
            hole.left = (int) (hole.left + (viewLocation[0] - offset));
            hole.right = (int) (hole.right + (viewLocation[0] + offset));
            hole.top = (int) (hole.top + (viewLocation[1] - statusBarHeight - offset));
            hole.bottom = (int) (hole.bottom + (viewLocation[1] - statusBarHeight + offset));
            holeF = new RectF(hole);
            // Requests a redraw so onDraw cuts the hole at the new position.
            invalidate();
        }

        public RectF getHoleF() {
            return holeF;
        }
    }
}
