/*
 * Contract for building list row views for items of type T, either fresh or reused.
 */
package ca.belvalix.myuwindsormobile.android.view.factory;

import android.content.Context;
import android.view.View;

public interface ListItemViewGenerator<T> {
	public View updateView(T item, View convertView);

	public View getNewView(T item, Context context);
}
