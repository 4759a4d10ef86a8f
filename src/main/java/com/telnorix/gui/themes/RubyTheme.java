package com.telnorix.gui.themes;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Metal theme in red colours.
 */
public class RubyTheme extends DefaultMetalTheme {
    private final ColorUIResource primary1 = new ColorUIResource(102, 0, 0);
    private final ColorUIResource primary2 = new ColorUIResource(153, 51, 51);
    private final ColorUIResource primary3 = new ColorUIResource(204, 153, 153);
    private final ColorUIResource secondary1 = new ColorUIResource(102, 77, 77);
    private final ColorUIResource secondary2 = new ColorUIResource(179, 153, 153);
    private final ColorUIResource secondary3 = new ColorUIResource(230, 204, 204);

    public RubyTheme() {
    }

    public String getName() {
        return "Ruby";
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
