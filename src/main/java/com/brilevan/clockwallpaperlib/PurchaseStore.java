package com.brilevan.clockwallpaperlib;

import android.content.Context;
import android.content.SharedPreferences;
import com.brilevan.sevenartlib.Theme;
import com.brilevan.sevenartlib.ThemeManager;

public final class PurchaseStore {
    private final SharedPreferences prefs;

    public PurchaseStore(Context context) {
            // Mode 0 is MODE_PRIVATE. States are stored as enum ordinals keyed by product id.
            prefs = context.getSharedPreferences("bprefs", 0);
    }

    private boolean matchesState(String product, PurchaseState state) {
            // -1 means no state was ever recorded. Reordering PurchaseState constants would change
            // the meaning of stored values.
            int ordinal = prefs.getInt(product, -1);
            return ordinal != -1 && PurchaseState.fromOrdinal(ordinal) == state;
    }

    public final void setState(String product, PurchaseState state) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(product, state.ordinal());
            editor.commit();
    }

    public final boolean isPurchased(String productId) {
            return matchesState(productId, PurchaseState.PURCHASED);
    }

    public final boolean isPending(String productId) {
            return matchesState(productId, PurchaseState.TRANSACTION_PENDING);
    }

    //auxillary method to check if everything in the pack has been purchased
	public final boolean isAllPurchased(ThemeManager tman) {

		int count = 0, packCount = 0;
		String packId = SelectThemeActivity.getPackKey(tman);

		for (int i = tman.getThemeCount() - 1; i >= 0; i--) {

			Theme theme = tman.getThemeAt(i);
			if (theme.getProductId() != null) {

				// A purchased pack-key product id counts as everything purchased.
				if (theme.getId().equals(packId)) { //pack key
					if (isPurchased(theme.getProductId()))
						return true;

				} else if (!theme.getId().equals("all_all")) {
					//leading theme should not be here

					count++;
					if (!isPurchased(theme.getProductId())) {
						return false;
					}
					packCount++;
				}
			}
		}

		// Any unpurchased theme has already returned false, so reaching here yields true, even
		// when no themes with a product id exist.
		return count == packCount;
	}
}
