/*
 * Feeds a list of CountryDialCode entries into a list view, one row per country. Each row shows
 * the country's name, its dial code and, when it has one, a flag loaded with Glide. Rows are
 * recycled with the view-holder pattern: a new row stores its holder as the view's tag, and a
 * recycled row reads it back.
 */
package com.galsarex.android.ride_o.utils.country;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galsarex.android.ride_o.R;

import java.util.ArrayList;

public class CountryCodeAdapter extends BaseAdapter {

    private ArrayList<CountryDialCode> items = new ArrayList<>();
    private Context context;
    /**
     * Shared by all rows and overwritten on every getView call, so it only ever points at the
     * holder of the row being bound.
     */
    public CountryCodeAdapter.ViewHolder holder;
    public LayoutInflater inflater;

    public CountryCodeAdapter(Context context, ArrayList<CountryDialCode> items) {
        // Keeps the caller's list itself, so later changes to that list affect getCount and
        // getItem directly.
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with their items when the list
        // changes.
        return position;
    }


    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        if (inflater == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        if (view == null) {

            view = inflater.inflate(R.layout.lv_item_dial_code_country_flag, viewGroup, false);

            holder = new ViewHolder(view);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();

        }
        CountryDialCode item = items.get(position);
        holder.countryName.setText(item.name);
        holder.dialCode.setText(item.dialCode);

        // A flagResId of 0 means no flag: no image load is started, and a recycled row's earlier
        // flag is cleared.
        if (item.flagResId != 0) {
            // The flag view is looked up on each bind instead of being held in the holder.
            ImageView ivFlag = view.findViewById(R.id.iv_flag);
            Glide.with(context).load(item.flagResId).into(ivFlag);
        } else {
            Glide.with(context).clear((ImageView) view.findViewById(R.id.iv_flag));
        }

        return view;
    }

    class ViewHolder {
        TextView countryName, dialCode;

        public ViewHolder(View rowView) {
            countryName = rowView.findViewById(R.id.tv_country_name);
            dialCode = rowView.findViewById(R.id.tv_dial_code);
        }
    }
}
