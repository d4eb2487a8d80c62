/*
 * Describes a highlighted area: its bounds measured against a target view, one of four shapes,
 * padding, corner radius and extra options.
 */
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.View;

import nhwc.HighlightOptions;

/**
 * 类描述：聚焦信息
 */

public interface HighLight {
    RectF getRectF(View targetView);

    HighLight.Shape getShape();

    int getPadding();

    float getRadius();

    HighlightOptions getOption();

    enum Shape {
        CIRCLE,
        RECTANGLE,
        OVAL,
        ROUND_RECTANGLE
    }
}
