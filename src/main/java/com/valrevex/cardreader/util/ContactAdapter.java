package com.valrevex.cardreader.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;

import usage.Models.Contact;

public class ContactAdapter extends ArrayAdapter<Contact> {

    private final int resource;
    private final ArrayList<Contact> allContacts;
    private final ArrayList<Contact> shown = new ArrayList<Contact>();

    public ContactAdapter(Context context, int resource, ArrayList<Contact> contacts) {
        super(context, resource);
        this.resource = resource;
        allContacts = new ArrayList<Contact>(contacts);
        shown.addAll(contacts);
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Contact getItem(int position) {
        return shown.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        Contact contact = shown.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(contact.getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(contact.getValue());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<Contact> matches = new ArrayList<Contact>();
                String text = constraint == null ? "" : constraint.toString().toLowerCase();
                for (Contact contact : allContacts) {
                    if (String.valueOf(contact.getName()).toLowerCase().contains(text) || String.valueOf(contact.getValue()).contains(text))
                        matches.add(contact);
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shown.clear();
                shown.addAll((ArrayList<Contact>) results.values);
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((Contact) resultValue).getValue();
            }
        };
    }
}
