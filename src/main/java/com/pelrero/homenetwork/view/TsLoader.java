/*
 * ImageView that shows the pebble_loader animation as its background and starts it from any of its
 * constructors. In the layout editor the animation is left stopped.
 */
package com.pelrero.homenetwork.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelrero.homenetwork.R;

public class TsLoader extends ImageView {

    public TsLoader(Context context) { super(context); setup(); }
    public TsLoader(Context context, AttributeSet attrs) { super(context, attrs); setup(); }
    public TsLoader(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); setup(); }

    private void setup() {
        setBackgroundResource(R.drawable.pebble_loader);

        if(!isInEditMode()){
            // The cast requires pebble_loader to be an animation-list drawable.
            AnimationDrawable anim = (AnimationDrawable)getBackground();
            anim.start();
        }
    }
}
