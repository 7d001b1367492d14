/*
 * Binds Sites entries to list rows in one of three layouts: a checkbox layout, a delete-button
 * layout, or a layout the caller supplies. getView inflates a row once and caches its widgets in a
 * ViewHolder. On each bind it stores the current item in the checkbox or delete button tag, so the
 * click handlers read the item from the clicked view. Checkbox clicks go to onCheckSite, which is
 * empty here, so a subclass must override it to react. Delete clicks go to the listener set
 * through setOnDeleteItemListener.
 */
package com.ralnelor.market.diarios.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.utils.CompatUtils;
import com.ralnelor.market.diarios.core.utils.ThemeUtils;

import java.util.List;

public class SiteAdapter extends ListItemAdapter<Sites> {
	private View.OnClickListener onDeleteItemListener;
	/**
	 * Set only by a constructor and never changed, so a recycled row was inflated for the same
	 * mode and its holder has the widget that mode uses.
	 */
	private boolean showChecks = false;
	private int resourceLayout;

	public SiteAdapter(Context context, List<Sites> listItems) {
		super(context, listItems, false);
	}
	
	public SiteAdapter(Context context, List<Sites> listItems, boolean showChecks) {
		this(context, listItems);
		this.showChecks = showChecks;
	}

	/**
	 * Leaves showChecks false, so the custom layout must contain btDelete as well as text1, text2
	 * and txt_icon.
	 */
	public SiteAdapter(Context context, List<Sites> listItems, int resourceLayout) {
		this(context, listItems);
		this.resourceLayout = resourceLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Sites item = getItem(position);
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// A nonzero resourceLayout takes precedence over the layout chosen by showChecks.
			if (resourceLayout != 0)
				convertView = inflater.inflate(resourceLayout, parent, false);
			else
				convertView = inflater.inflate(showChecks ? R.layout.list_item_entry : R.layout.list_item_site, parent, false);
			
			holder = new ViewHolder();			
			holder.text = (TextView) convertView.findViewById(android.R.id.text1);
            holder.subtext = (TextView) convertView.findViewById(android.R.id.text2);
            holder.icon = (TextView) convertView.findViewById(R.id.txt_icon);
            
            if (showChecks) {	           	
            	holder.check = (CheckBox) convertView.findViewById(android.R.id.checkbox);
            	holder.check.setOnClickListener(new View.OnClickListener() {					
            		@Override
            		public void onClick(View v) {
            			CheckBox check = (CheckBox) v;
            			onCheckSite((Sites) check.getTag(), check.isChecked());
            		}
            	});            	           	
            } else {
	            holder.delete = (ImageButton) convertView.findViewById(R.id.btDelete);
	            // The delete button carries the bound item in its tag, so the listener can read
	            // the item from the view it receives.
	            holder.delete.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						if (onDeleteItemListener != null)
							onDeleteItemListener.onClick(v);
					}
				});
            }
            
            convertView.setTag(holder);
		} else {
            holder = (ViewHolder) convertView.getTag();
        }
		
		holder.text.setText(item != null ? item.getShortText() : "");
		holder.subtext.setText(getSubText(item));
		
		// Items without their own icon text and colour fall back to per-country arrays indexed by
		// idCountry - 1, so idCountry 1 reads entry 0 and idCountry 3 reads entry 2 of both
		// country_domains and country_shapes.
		if (item.getIconText() != null && item.getIconColor() != null) {
			holder.icon.setText(item.getIconText());
			CompatUtils.setTextViewBackground(holder.icon, ThemeUtils.createCountryIconShape(item.getIconColor()));
		} else {			
			holder.icon.setText(context.getResources().getStringArray(R.array.country_domains)[item.getIdCountry() - 1]);
			// The shapes array holds drawable names, which getIdentifier turns into resource ids
			// at runtime.
			holder.icon.setBackgroundResource(context.getResources().getIdentifier(context.getResources().getStringArray(R.array.country_shapes)[item.getIdCountry() - 1],"drawable", context.getPackageName()));
		}
		
		if (showChecks) {
			holder.check.setTag(item);
		    // The check state is set on every bind so a recycled row does not keep the previous
		    // item's state.
		    holder.check.setChecked(item.isFavourite());
		} else {
			holder.delete.setTag(item);
		}
		
		return convertView;
	}

	public String getSubText(Sites item) {
		String subText;
		
		// A stored country name is used directly, so country "Chile" with group "Sports" gives
		// "Chile - Sports".
		if (item.getCountryName() != null)
			subText = String.format("%s - %s",item.getCountryName(),item.getGroupName());
		else {
			// An idCountry outside country_names makes the lookup throw, and the row then shows "-
			// - " followed by the group name.
			try {
				subText = String.format("%s - %s",context.getResources().getStringArray(R.array.country_names)[item.getIdCountry()-1],item.getGroupName());
			} catch (Exception ex) {
				subText = String.format("- - %s", item.getGroupName());
			}
		}
		
		return subText;
	}
	
	/**
	 * Hook called on each checkbox click with the row's item and the new check state.
	 */
	public void onCheckSite(Sites site, boolean isChecked) {}
		
	/**
	 * Only one of check or delete is filled in, depending on showChecks.
	 */
	final class ViewHolder {
	    TextView text;
	    TextView subtext;
	    TextView icon;
	    CheckBox check;
	    ImageButton delete;
	}
		
	public void setOnDeleteItemListener(View.OnClickListener onDeleteItemListener) {
		this.onDeleteItemListener = onDeleteItemListener;
	}
}
