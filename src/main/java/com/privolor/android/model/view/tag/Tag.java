/*
 * A serializable holder for a tag: a title and an id, three resource ids (background, left
 * drawable and right drawable) and a checked flag. Setters and getters do no checking. Unset
 * resource ids stay 0 and the flag stays false. The fixed serialVersionUID lets stored instances
 * read back as long as the fields stay compatible.
 */
package com.privolor.android.model.view.tag;

import java.io.Serializable;

/**
 * 标签实体
 */
public class Tag implements Serializable {
    private static final long serialVersionUID = 2684657309332033242L;

    private String title;
    private int backgroundResId;
    private int rightDrawableResId;
    private int leftDrawableResId;
    private boolean isChecked;
    private int id;

    public Tag() {
    }

    /**
     * Only id and title are set; the three resource ids stay 0 and isChecked stays false.
     */
    public Tag(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public int getId() {
        return id;
    }

    public int getLeftDrawableResId() {
        return leftDrawableResId;
    }

    public int getRightDrawableResId() {
        return rightDrawableResId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setBackgroundResId(int backgroundResId) {
        this.backgroundResId = backgroundResId;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLeftDrawableResId(int leftDrawableResId) {
        this.leftDrawableResId = leftDrawableResId;
    }

    public void setRightDrawableResId(int rightDrawableResId) {
        this.rightDrawableResId = rightDrawableResId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
