// Part of the command bar client library (com.norletor.commoncommandbar), whose themes package the
// project does not hold: the ids of the bar's standard themes.
package com.norletor.commoncommandbar.themes;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ThemeValues {
    public static final List<String> standartThemes = Collections.unmodifiableList(Arrays.asList("light", "dark"));

    private ThemeValues() {
    }
}
