// Part of the command bar client library (com.norletor.commoncommandbar), whose themes package the
// project does not hold: a bar theme, sent to the bar service by its id.
package com.norletor.commoncommandbar.themes;

public class ThemeInfo {
    private final String themeId;

    private ThemeInfo(String themeId) {
        this.themeId = themeId;
    }

    public String getThemeId() {
        return themeId;
    }

    public static class ThemeInfoBuilder {
        private final String themeId;

        public ThemeInfoBuilder(String themeId) {
            this.themeId = themeId;
        }

        public ThemeInfo build() {
            return new ThemeInfo(themeId);
        }
    }
}
