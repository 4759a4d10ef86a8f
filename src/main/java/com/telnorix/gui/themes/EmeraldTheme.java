package com.telnorix.gui.themes;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Metal theme in green colours.
 */
public class EmeraldTheme extends DefaultMetalTheme {
    private final ColorUIResource primary1 = new ColorUIResource(51, 102, 51);
    private final ColorUIResource primary2 = new ColorUIResource(102, 153, 102);
    private final ColorUIResource primary3 = new ColorUIResource(153, 204, 153);
    private final ColorUIResource secondary1 = new ColorUIResource(77, 102, 77);
    private final ColorUIResource secondary2 = new ColorUIResource(153, 179, 153);
    private final ColorUIResource secondary3 = new ColorUIResource(204, 230, 204);

    public EmeraldTheme() {
    }

    public String getName() {
        return "Emerald";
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
