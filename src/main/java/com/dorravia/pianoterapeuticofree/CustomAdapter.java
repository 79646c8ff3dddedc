package com.dorravia.pianoterapeuticofree;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

/**
 * The rows of a query: a medicine name and its extra text. The positions handed to selezione are
 * shown on the selection colour.
 */
public class CustomAdapter extends ArrayAdapter<rowcustomClass> {
    private final int layout;
    private Vector selezionati = new Vector();

    public CustomAdapter(Context context, int layout, List<rowcustomClass> rows) {
        super(context, layout, rows);
        this.layout = layout;
    }

    /**
     * selezionati holds the tapped list positions as Integers, as QueryActivity keeps them.
     */
    public void selezione(Vector selezionati) {
        this.selezionati = selezionati;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        rowcustomClass row = getItem(position);
        ((TextView) convertView.findViewById(R.id.nomeMedicinale)).setText(row.getNomeMedicinale());
        ((TextView) convertView.findViewById(R.id.extraInfo)).setText(row.getExtraInfo());
        convertView.setBackgroundColor(selezionati.contains(position)
                ? getContext().getResources().getColor(R.color.rigaSelezionata) : Color.TRANSPARENT);
        return convertView;
    }
}
