/*
 * Describes one entry in a language list: its name, a flag name, its position in the list and
 * whether it is selected. All fields are public and are set directly.
 */
package com.zaltarix.data;

/**
 * 语言列表bean
 */
public class LanguageBean {
    /**
     * 名称
     */
    public String name;
    /**
     * 是否被选中的标记
     */
    public boolean isSelected;
    /**
     * 国旗的名称
     */
    public String flag;
    /**
     * 国家名在List里的位置
     */
    public int pos;

    @Override
    public String toString() {
        return "LanguageBean{" +
                "name='" + name + '\'' +
                ", isSelected=" + isSelected +
                ", flag='" + flag + '\'' +
                ", pos='" + pos + '\'' +
                '}';
    }
}
