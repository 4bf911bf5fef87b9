/*
 * Sets up a drawing surface whose renderer is built from the context and the owning activity, and
 * passes touch input to that renderer. Touching down and moving call interfaceDown with the
 * current coordinates, and lifting calls interfacePressed. The last touch position is stored after
 * every event. The handler returns true each time, so the view keeps receiving the rest of each
 * gesture.
 */
package com.milevia.sweep;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public class MyGLSurfaceView extends GLSurfaceView {

    public final MyGLRenderer mRenderer;

    public MyGLSurfaceView(Context context, GameActivity parent) {
        super(context);

        // Set the Renderer for drawing on the GLSurfaceView
        mRenderer = new MyGLRenderer(context, parent);
        setRenderer(mRenderer);

        // Render the view continuously
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    private float mPreviousX;
    private float mPreviousY;

    private final float TOUCH_SCALE_FACTOR = 180.0f / 320;

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // MotionEvent reports input details from the touch screen
        // and other input controls.

        float x = e.getX();
        float y = e.getY();

        switch (e.getAction()) {

            case MotionEvent.ACTION_MOVE:

                float dx = x - mPreviousX;
                float dy = y - mPreviousY;
                if(e.getY()>getHeight()/2){
                    dx = dx * -1 ;
                }


                if(e.getX()<getWidth()/2){
                    dy = dy * -1 ;
                }
                // A drag reports through the same call as the first touch, so the renderer sees it
                // as a press that is still held.
                mRenderer.interfaceDown(x, y);

                break;
            // Only the release reports a completed press, using the coordinates where the finger
            // lifted.
            case MotionEvent.ACTION_UP:  mRenderer.interfacePressed(x, y);

				break;
			case MotionEvent.ACTION_DOWN:  mRenderer.interfaceDown(x, y);

				break;
        }

        mPreviousX = x;
        mPreviousY = y;
        return true;
    }

}
