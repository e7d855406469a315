/*
 * Holds the attribute-id arrays for each styleable group as int[] constants, the form Android's
 * styled-attribute lookups take; an attribute's index within a group is its position in the array.
 */
package io.torverel.commons.android;

public final class R$styleable {
    public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130968670, 2130969259};
    public static final int[] dialogAttrs = new int[]{2130969652, 2130969705};
    public static final int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] GradientColorItem = new int[]{16843173, 16844052};
    public static final int[] progressAttrs = new int[]{2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155};
    public static final int[] textAttrs = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969147, 2130969156, 2130969157, 2130969158, 2130969990};

    /**
     * Private so the class cannot be instantiated from outside; only its static arrays are used.
     */
    private R$styleable() {
    }
}
