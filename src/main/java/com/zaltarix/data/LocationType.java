package com.zaltarix.data;

/**
 * Which location source produced an AppLocationBean.
 */
public enum LocationType {
    android
}
