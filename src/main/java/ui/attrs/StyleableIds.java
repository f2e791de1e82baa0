/*
 * Holds public static int arrays of ids grouped under attribute names, plus an int counter that
 * starts at 0.
 */
package ui.attrs;

public abstract class StyleableIds {
    public static int attrCount = 0;

    /**
     * The arrays are non-final and shared, and any code that reads them by index depends on each
     * array's order, so inserting or moving an id shifts every later index.
     */
    public static int[] tagAttrs = {2130969656, 2130969740};

    public static int[] gravityAttrs = {16843173, 16843551, 16844359, 2130968716, 2130969273};

    public static int[] dividerAttrs = {2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180};

    // 10
    public static int[] layoutAttrs = {
            16844082, 16844083, 16844095, 16844143, 16844144,
            2130969172, 2130969181,
            2130969182, 2130969183,
            2130969961
    };

    public static int[] spacingAttrs = {16842755, 16842960, 16842961};

    /**
     * paddingAttrs is spacingAttrs without its middle id, so indexes do not carry over: 16842961
     * is index 2 in spacingAttrs but index 1 here.
     */
    public static int[] paddingAttrs = {16842755, 16842961};

    public static int[] colorAttrs = {
            16843165, 16843166, 16843169, 16843170, 16843171,
            16843172,
            16843265, 16843275,
            16844048, 16844049, 16844050, 16844051
    };

    public static int[] insetAttrs = {16843173, 16844052};

    /**
     * Holds the same three ids as buttonAttrs, but as a separate array, so editing one leaves the
     * other unchanged; toolbarAttrs holds the same ids at indexes 1, 2 and 4.
     */
    public static int[] checkAttrs = {2130969382, 2130969395, 2130969857};

    // 7
    public static int[] shapeAttrs = {
            2130969442, 2130969443, 2130969444, 2130969445, 2130969446,
            2130969447,
            2130969448
    };

    public static int[] progressAttrs = {2130969346, 2130969471, 2130969491};

    public static int[] toolbarAttrs = {2130969016, 2130969382, 2130969395, 2130969491, 2130969857};

    public static int[] buttonAttrs = {2130969382, 2130969395, 2130969857};

    public static int[] textAttrs = {
            16842948, 16842987, 16842993,
            2130969124, 2130969125, 2130969126, 2130969127, 2130969128,
            2130969285,
            2130969683, 2130969771, 2130969796
    };

    public static int[] stateAttrs = {16842960, 2130969095, 2130969214};

    public static int[] idAttrs = {16842948};
}
