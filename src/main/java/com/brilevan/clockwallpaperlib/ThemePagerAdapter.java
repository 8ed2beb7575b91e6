package com.brilevan.clockwallpaperlib;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import com.brilevan.sevenartlib.Theme;
import com.brilevan.sevenartlib.ThemePage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Pages come from each Theme's getPage. activeViews holds every page from instantiateItem until it
 * is passed to destroyItem.
 */
public final class ThemePagerAdapter extends PagerAdapter {

	private View.OnClickListener clickListener;
	
	//list with only active pages
	private final ArrayList activeViews = new ArrayList();
	private List themes;
	
	@Override
	public final int getCount() {
		return themes != null ? themes.size() : 0;
	}

	@Override
	public final int getItemPosition(Object object) {
		// Matches by id, so a page stays while any theme with that id is in the list.
		// POSITION_NONE lets the pager drop it.
		ThemePage page = ((ThemePage) object);

		//only return POSITION_UNCHANGED if the theme still exists in collection
		
		String id = page.getTheme().getId();
		for (Theme theme: (List<Theme>) themes) {
			if (theme.getId().equals(id)) {
				return POSITION_UNCHANGED;
				
			}
		}
		
		return POSITION_NONE;
	}

	/**
	 * Create the page for the given position and add its view to the container.
	 *
	 * @param container The containing View in which the page will be shown.
	 * @param position The page position to be instantiated.
	 * @return Returns the page object.
	 */
	@Override
	public final Object instantiateItem(ViewGroup container,
            int position) {

		Theme theme = (Theme) themes.get(position);
		
		ThemePage page = theme.getPage();
		
		// The page is prepared before its view is added to the container.
		page.prepare(container.getContext());
		container.addView(page.getView());
		if (clickListener != null) {
			page.getView().setOnClickListener(clickListener);
		}
		activeViews.add(page);
		return page;
	}

	public final void setClickListener(View.OnClickListener onClickListener) {
		this.clickListener = onClickListener;
		
	}

	/**
	 * Remove a page's view from its container and recycle the page.
	 *
	 * @param container The containing View from which the page will be removed.
	 * @param object The same object that was returned by
	 * {@link #instantiateItem(ViewGroup, int)}.
	 */
	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {	
		ThemePage page = (ThemePage) object;

		container.removeView(page.getView());
		page.recycle();
		activeViews.remove(page);
	}

	/**
	 * Set a product's theme to remove from list of themes.
	 * @param productId a product id to remove from list, do not call setThemes after this,
	 *  or changes will be overriden
	 */
	public final void removeTheme(String productId) {
		if (productId != null) {

			boolean deleted = false;

			for (Iterator t = themes.iterator(); t.hasNext(); ) {
				Theme test = (Theme) t.next();
				// Removes only the first theme of that product id, and notifies only if one was
				// removed.
				if (test.getProductId() != null && test.getProductId().equals(productId)) {
					t.remove();
					deleted = true;
					break;
				}
			}

			if (deleted)
				notifyDataSetChanged();
		}
	}

	public final void setThemes(List themes) {
		// A copy, so later removals leave the caller's list unchanged. getThemes returns this
		// internal list, so edits to it affect the adapter.
		this.themes = new ArrayList(themes); //copy
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == ((ThemePage) object).getView();
	}

    /**
     * Return the current list of themes
     */
	public final List getThemes() {
		return themes;
	}
	
	public final void removeDynamicThemes() {
		// Removes every theme with a non-null product id and always notifies.
		for (Iterator thms = themes.iterator(); thms.hasNext(); ) {
			Theme theme = (Theme) thms.next();
			if (theme.getProductId() != null)
				thms.remove();
		}
		
		notifyDataSetChanged();
	}

	public final void releaseViews() {

		for (Iterator i = activeViews.iterator(); i.hasNext(); ) {
			ThemePage page = (ThemePage) i.next();

			// Recycles pages without removing their views from any container.
			page.recycle();
		}

		activeViews.clear();
	}
}
