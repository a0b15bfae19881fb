/*
 * Checks, through the running runtime, that the brand bundle's activator is active and that the
 * contributed configuration gives the product's names and images. It also checks that the upgrade
 * check builds its notice and that the first contributed preference page describes the product.
 * All the tests share one runtime, which TestWorkbench starts on first use.
 */
package com.fenvavio.redsuite3.brand;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fenvavio.redsuite3.prefs.RS3PrefPage;
import com.fenvavio.utils.config.ProductConfiguration;
import com.fenvavio.utils.license.extension.IUpgradeCheck;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

class PluginTest {

	@BeforeAll
	static void startRuntime() throws Exception {
		// Starts the runtime and window only if no earlier test class in this JVM has already done
		// so.
		TestWorkbench.window();
	}

	@Test
	void frameworkStartsTheActivator() {
		Bundle bundle = Platform.getBundle("com.fenvavio.redsuite3.brand"); //$NON-NLS-1$
		assertEquals(Bundle.ACTIVE, bundle.getState());
		// Activator.getDefault must give the activator of the very bundle the framework started.
		assertSame(bundle, Activator.getDefault().getBundle());
	}

	@Test
	void contributedConfigurationBrandsTheProduct() {
		assertEquals("red_suite", ProductConfiguration.getProductName()); //$NON-NLS-1$
		assertEquals("Red Suite", ProductConfiguration.getProductName(true)); //$NON-NLS-1$
		assertEquals("Red Suite 3", ProductConfiguration.getProductName(true, true)); //$NON-NLS-1$
		RS3Configuration configuration = (RS3Configuration) ProductConfiguration.getConfiguration();
		for (int i = 0; i < 3; i++) {
			// Image index i is expected to be 16 << i pixels wide: 16, 32 and 64 for i = 0, 1 and
			// 2.
			assertEquals(16 << i, configuration.getProductImage(i).getBounds().width);
			assertEquals(16 << i, configuration.getManufacturerImage(i).getBounds().width);
		}
		// Index 3 is past the three images, so it must throw.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> configuration.getProductImage(3));
	}

	@Test
	void upgradeNoticeLinksTheVendorToTheProductsUpgradePage() {
		IUpgradeCheck check = ((RS3Configuration) ProductConfiguration.getConfiguration()).getUpgradeCheck();
		assertEquals("http://www.vendor.example/red_suite/upgrade", check.getUpgradeURL().toExternalForm()); //$NON-NLS-1$
		assertEquals("Visit <a href=\"http://www.vendor.example/red_suite/upgrade\">Example Vendor</a> for upgrade information", //$NON-NLS-1$
				check.getUpgradeMessage(false));
	}

	@Test
	void preferencePageDescribesTheProduct() throws Exception {
		IConfigurationElement element = Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.ui.preferencePages")[0]; //$NON-NLS-1$
		RS3PrefPage page = (RS3PrefPage) element.createExecutableExtension("class"); //$NON-NLS-1$
		assertEquals("Red Suite\n\nTo select a preference page for Red Suite, expand the category list on the left", //$NON-NLS-1$
				page.getDescription());
		// The page must use the activator's store, not one of its own.
		assertSame(Activator.getDefault().getPreferenceStore(), page.getPreferenceStore());
	}
}
