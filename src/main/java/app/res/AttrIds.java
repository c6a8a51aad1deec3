/*
 * Holds eight fixed arrays of attribute ids, created once by the static initializer when the class
 * is first loaded and never reassigned afterwards.
 */
package app.res;

// Attribute id arrays for styleable views.
public final class AttrIds
{
    public static final int[] seekBarAttrs;
    public static final int[] seekBarAttrsAlt;
    public static final int[] brushAttrs;
    public static final int[] toolbarAttrs;
    public static final int[] thumbAttrs;
    public static final int[] colorPickerAttrs;
    public static final int[] gradientAttrs;
    public static final int[] layoutAttrs;
    
    static {
        seekBarAttrs = new int[] { 2130968684, 2130968686, 2130969497 };
        seekBarAttrsAlt = new int[] { 2130968685, 2130968687, 2130969498 };
        brushAttrs = new int[] { 2130969125, 2130969126, 2130969127, 2130969380, 2130969381, 2130969445, 2130969446, 2130969448, 2130969449, 2130969451, 2130969452, 2130969453, 2130969454, 2130969455, 2130969456, 2130969457, 2130969458, 2130969459, 2130969464, 2130969470 };
        toolbarAttrs = new int[] { 2130968592, 2130968624, 2130968625, 2130968903, 2130969124, 2130969393, 2130969436, 2130969495, 2130969499 };
        thumbAttrs = new int[] { 2130968980, 2130968981, 2130968982 };
        colorPickerAttrs = new int[] { 2130968983, 2130969031, 2130969129, 2130969327, 2130969371, 2130969466, 2130969490, 2130969571, 2130969572, 2130969573, 2130969588 };
        gradientAttrs = new int[] { 2130969521, 2130969522, 2130969523, 2130969524, 2130969525, 2130969526, 2130969527, 2130969528, 2130969529, 2130969530, 2130969531, 2130969532, 2130969533 };
        layoutAttrs = new int[] { 2130968682, 2130968683, 2130968707, 2130969509, 2130969514 };
    }
}
