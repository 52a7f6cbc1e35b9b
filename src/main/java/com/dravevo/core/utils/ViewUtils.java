/*
 * Finds the TextureView that an XWalkView renders into by searching its view tree depth-first. The
 * first match is returned, or null when the view does not draw through a texture.
 */
package com.dravevo.core.utils;

import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import org.xwalk.core.XWalkView;

/**
 * View lookups.
 */
public class ViewUtils {

    /** The TextureView the web view draws into (animatable mode), or null. */
    public static TextureView findXWalkTextureView(XWalkView view) {
        return findTextureView(view);
    }

    /**
     * Checks the view itself first, then each child in index order. A texture nested in an earlier
     * child therefore wins over a later sibling.
     */
    private static TextureView findTextureView(View view) {
        if (view instanceof TextureView) {
            return (TextureView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextureView found = findTextureView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
