/*
 * Adds purchase gating and a purchase banner to the home screen. The banner controller is created
 * in onCreate and is given the current page, together with the activity's panel list, after
 * collages load and on each page change. Picking a collage checks the panel's product SKU with a
 * new PurchaseManager. If the SKU is purchased, the image picker opens in limited mode; otherwise
 * the controller's showDenay is called.
 */
package com.belderix.collages.ui.home;

import android.os.Bundle;

import com.belderix.collages.managers.purchases.PurchaseManager;
import com.belderix.collages.managers.purchases.UpdatePurchases;
import com.belderix.collages.model.Areas;
import com.belderix.collages.model.CollagesPanel;
import com.belderix.collages.ui.picker.ImagePickerActivity;

public class HomeActivityImpl extends HomeActivity {
    private static final String TAG = "HomeActivityImpl";

    private PurchaseBannerController purchaseBannerController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller exists only from this point on, which is why notifyPageSelected checks it
        // for null.
        purchaseBannerController = new PurchaseBannerController(this);
    }

    @Override
    protected void loadCollages() {
        super.loadCollages();
        // After the parent reloads collages, the current page is sent again so the banner matches
        // the new panel list without waiting for a swipe.
        notifyPageSelected(pagerView.getCurrentItem());
    }


    @Override
    public void onCollageSelected(Areas areas, CollagesPanel collagesPanel, int position) {
        // With no panel there is no SKU to check, so the selection is ignored.
        if (collagesPanel != null) {
            String productSku = collagesPanel.getProductSku();

            PurchaseManager purchaseManager = new PurchaseManager(this);
            if (purchaseManager.isPurchased(productSku)) {
                ImagePickerActivity.show(this, ImagePickerActivity.Type.limited, areas, true);
            } else {
                purchaseBannerController.showDenay();
            }

        }
    }

    @Override
    public void onPageSelected(int position) {
        notifyPageSelected(position);
    }

    private void notifyPageSelected(int position) {
        if (purchaseBannerController != null) {
            purchaseBannerController.onPageSelected(position, collagePanels);
        }
    }

    @Override
    public void onPreinstalProgress(float progress) {
        // Only the exact value -1 starts a purchase refresh, and the parent still receives every
        // progress value afterwards.
        if(progress == -1) {
            new UpdatePurchases(this).startRequest();
        }
        super.onPreinstalProgress(progress);
    }
}
