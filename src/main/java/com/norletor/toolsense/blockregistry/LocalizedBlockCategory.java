/*
 * Looks up a localized string resource named after a block category, and returns the raw category
 * name when no such resource exists.
 */
package com.norletor.toolsense.blockregistry;

import android.content.res.Resources;

import java.util.Locale;

public class LocalizedBlockCategory {
    public LocalizedBlockCategory(Resources resources, String packageName) {
        _resources = resources;
        _packageName = packageName;
    }

    String _packageName;

    Resources _resources;
    public String getLocalizedString(String category)
    {
        String resourceName = String.format(Locale.ROOT, "block_category_%s", category);
        // Example: "Learn" becomes "block_category_Learn", and "Math Play" would become
        // "block_category_Math_Play".
        resourceName = resourceName.replace(' ', '_');

        int id = _resources.getIdentifier(resourceName, "string", _packageName);
        // getIdentifier returns 0 when no matching resource is found.
        if (id == 0)
            return category;
        else
            return _resources.getString(id);
    }


}
