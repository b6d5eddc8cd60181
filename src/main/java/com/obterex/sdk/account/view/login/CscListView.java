/*
 * Lists country calling codes. setData turns each country into a single text row and replaces the
 * adapter, so each call shows only the newest list.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obterex.sdk.account.bean.FPConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Country calling-code picker: one row per country, in the order of the list given.
 */
public class CscListView extends ListView {

    public CscListView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
    }

    public void setData(List<FPConfig.CscCountry> countries) {
        List<String> rows = new ArrayList<>();
        if (countries != null) {
            for (FPConfig.CscCountry country : countries) {
                // Each row reads as a plus sign, the code, two spaces and the name. For example,
                // csc 44 with name UK gives "+44  UK".
                rows.add("+" + country.csc + "  " + country.name);
            }
        }
        // A null list still sets an adapter, with no rows, which clears whatever was shown before.
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
    }
}
