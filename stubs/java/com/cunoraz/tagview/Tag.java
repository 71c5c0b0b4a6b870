// Stand-in for TagView's Tag (com.cunoraz.tagview, not served by any registry): one label shown by
// TagView, with the look fields its callers set.
package com.cunoraz.tagview;

import android.graphics.Color;

public class Tag {
    public final String text;
    public boolean isDeletable;
    public float tagTextSize = 14f;
    public int tagTextColor = Color.DKGRAY;
    public int layoutColor = 0xFFE0E0E0;
    public int deleteIndicatorColor = Color.DKGRAY;

    public Tag(String text) {
        this.text = text;
    }
}
