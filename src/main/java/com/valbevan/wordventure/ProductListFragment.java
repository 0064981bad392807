/*
 * Fetches the pack list off the UI thread, merges it into the database, then rebuilds the list's
 * adapter from the database on the UI thread. The rows always come from the database, so a failed
 * fetch still shows packs stored earlier. Each row's button starts a purchase through
 * PurchaseManager, which calls showPacks again after a pack is stored so the row turns to Owned.
 */
package com.valbevan.wordventure;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * The story packs on offer. The list is refreshed from the content server, then shown from the
 * database: unowned packs first, featured first, each with Buy, or Owned once bought.
 */
@EFragment(R.layout.fragment_product_list)
public class ProductListFragment extends BaseFragment {

    @ViewById
    protected ListView listView;

    /**
     * Known packs are updated, which keeps their ownership; new ones are added. When the list
     * cannot be fetched, the packs already stored are shown.
     */
    @AfterViews
    @Background
    protected void refreshPacks() {
        try {
            // A JSONException partway through ends the loop, but entries merged before it stay in
            // the database.
            JSONArray packs = Utils.fetchJsonArrayFromURL(Utils.storyPackListURL);
            for (int i = 0; i < packs.length(); i++) {
                StoryTemplatePack pack = new StoryTemplatePack(packs.getJSONObject(i));
                // Checking the id first picks update or insert, so a pack the server lists again
                // is never inserted twice.
                if (DB.hasStoryTemplatePack(pack.getId())) {
                    DB.updateStoryTemplatePack(pack);
                } else {
                    DB.addStoryTemplatePack(pack);
                }
            }
        } catch (IOException | JSONException e) {
            Log.e("ProductList", "could not fetch the pack list", e);
        }
        // Reached whether or not the fetch succeeded, so the list is shown in both cases.
        showPacks();
    }

    @UiThread
    void showPacks() {
        // Resource id 0 is passed because getView inflates cell_product itself and never uses the
        // adapter's default row.
        listView.setAdapter(new ArrayAdapter<StoryTemplatePack>(getActivity(), 0, DB.getAllStoryTemplatePacks()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused, so every text, the button state and the click listener
                // are set again below, leaving nothing from the previous pack.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_product, parent, false);
                }
                final StoryTemplatePack pack = getItem(position);
                ((TextView) convertView.findViewById(R.id.productNameTV)).setText(pack.getName());
                ((TextView) convertView.findViewById(R.id.productDescriptionTV)).setText(pack.getShortDescription());
                Button buyButton = (Button) convertView.findViewById(R.id.buyButton);
                buyButton.setText(pack.isOwned() ? R.string.owned : R.string.buy);
                // An owned pack gets a disabled button, so a purchase can only be started for a
                // pack not yet owned.
                buyButton.setEnabled(!pack.isOwned());
                buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // pack is final, so each listener keeps the pack of the row it was set on.
                        PurchaseManager.getInstance().purchase(ProductListFragment.this, pack);
                    }
                });
                return convertView;
            }
        });
    }
}
