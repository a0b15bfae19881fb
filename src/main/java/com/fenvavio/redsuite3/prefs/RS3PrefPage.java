/*
 * A top-level preference page that shows only the product name and a hint to open a subcategory,
 * with no settings of its own.
 */
package com.fenvavio.redsuite3.prefs;

import com.fenvavio.redsuite3.brand.Activator;
import com.fenvavio.utils.config.ProductConfiguration;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class RS3PrefPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
    public RS3PrefPage() {
        super(FieldEditorPreferencePage.GRID);
        
        // Any field editors would load and store values in the plugin activator's preference
        // store.
        setPreferenceStore(Activator.getDefault().getPreferenceStore());
        
        String productName = ProductConfiguration.getProductName(true, false);
        
        // The indexed %1$s uses the one argument twice, so the product name is both the heading
        // and part of the hint.
        setDescription(String.format(
                "%1$s\n" +
                "\n" +
                "To select a preference page for %1$s, expand the category list on the left",
                productName));
    }

    @Override
    public void init(IWorkbench workbench) {
    }

    /**
     * No editors are added, so the description is the page's only content.
     */
    @Override
    protected void createFieldEditors() {
    }
}
