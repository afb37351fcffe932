/*
 * Shows a single-choice list of cities and reports each tap on the event bus. Tapping an
 * unselected city clears the selection flag on every city in the adapter's list, selects the
 * tapped one, redraws the list and posts OnCityChangedEvent with that city. Tapping the city that
 * is already selected posts the event with null and leaves the flags as they are.
 */
package org.it.itian.okani.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.it.itian.okani.R;
import org.it.itian.okani.customViews.CustomFontTextView;
import org.it.itian.okani.database.orm.City;
import org.it.itian.okani.events.OnCityChangedEvent;

public class CityRecycleyAdapter extends BaseAdapter<City> {

	public CityRecycleyAdapter(Context context) {
		super(context);
	}

	@Override
	protected BaseViewHolder getHolderInstance(View view) {
		return new CityViewHolder(view);
	}

	@Override
	protected int getHolderResourceId() {
		return R.layout.item_city;
	}

	class CityViewHolder extends BaseViewHolder<City> {
		private RelativeLayout layoutCity;
		private CustomFontTextView txtCity;
		private ImageView imvSelected;

		public CityViewHolder(View itemView) {
			super(itemView);
			layoutCity = (RelativeLayout) itemView.findViewById(R.id.layout_city_row);
			imvSelected = (ImageView) itemView.findViewById(R.id.imv_selected);
			txtCity = (CustomFontTextView) itemView.findViewById(R.id.txt_city_name);
			layoutCity.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing every city first keeps at most one selected. notifyDataSetChanged
					// then redraws all rows, because any row may have lost its check mark.
					if (!mBusinessObject.isSelected()) {
						List<City> dataList = getDataList();
						for (City city : dataList) {
							city.setSelected(false);
						}
						mBusinessObject.setSelected(true);
						notifyDataSetChanged();
						OnCityChangedEvent event = new OnCityChangedEvent(mBusinessObject);
						EventBus.getDefault().post(event);
					} else {
						// Subscribers receive null when the current choice is tapped again; this
						// branch does not unselect it.
						OnCityChangedEvent event = new OnCityChangedEvent(null);
						EventBus.getDefault().post(event);
					}
				}
			});
		}

		@Override
		public void bindViewData(City businessObject) {
			txtCity.setText(businessObject.getName());
			// The check mark follows isSelected alone, so the flags set on click decide which row
			// shows it.
			if (businessObject.isSelected())
				imvSelected.setVisibility(View.VISIBLE);
			else
				imvSelected.setVisibility(View.GONE);
		}
	}
}
