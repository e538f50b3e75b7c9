package com.pandora.Banner;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Pandora SDK's banner view: an empty view, as no ad network is here.
 */
public class ad extends View {

    public ad(Context context) {
        super(context);
    }
}
