/*
 * Describes one share target: an icon given as a resource id or as a Drawable, a share type, a
 * display name, a file path, text and a package name.
 */
package com.zaltarix.data;

import android.graphics.drawable.Drawable;

/**
 * 自定义分享bean
 */
public class ShareBean {
    /**
     * 图标
     */
    public int iconResId;
    public Drawable iconDrawable;
    /**
     * 分享类型
     */
    public int shareType;

    /**
     * 名称
     */
    public String name;

    /**
     * 文件路径
     */
    public String filePath;
    /**
     * 文本
     */
    public String shareText;
    /**
     * 包名
     */
    public String actPackageName;

    /**
     * Prints the icon resource id but not iconDrawable, so a Drawable-only icon does not show in
     * logs.
     */
    @Override
    public String toString() {
        return "ShareBean{" +
                "iconResId=" + iconResId +
                ", shareType=" + shareType +
                ", name='" + name + '\'' +
                ", filePath='" + filePath + '\'' +
                ", shareText='" + shareText + '\'' +
                ", actPackageName='" + actPackageName + '\'' +
                '}';
    }
}
