package com.telnorix.gui.themes;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Metal theme in blue-green colours.
 */
public class AquaTheme extends DefaultMetalTheme {
    private final ColorUIResource primary1 = new ColorUIResource(51, 102, 102);
    private final ColorUIResource primary2 = new ColorUIResource(102, 153, 153);
    private final ColorUIResource primary3 = new ColorUIResource(204, 230, 230);
    private final ColorUIResource secondary1 = new ColorUIResource(77, 102, 102);
    private final ColorUIResource secondary2 = new ColorUIResource(153, 179, 179);
    private final ColorUIResource secondary3 = new ColorUIResource(217, 230, 230);

    public AquaTheme() {
    }

    public String getName() {
        return "Aqua";
    }

    protected ColorUIResource getPrimary1() {
        return primary1;
    }

    protected ColorUIResource getPrimary2() {
        return primary2;
    }

    protected ColorUIResource getPrimary3() {
        return primary3;
    }

    protected ColorUIResource getSecondary1() {
        return secondary1;
    }

    protected ColorUIResource getSecondary2() {
        return secondary2;
    }

    protected ColorUIResource getSecondary3() {
        return secondary3;
    }
}
