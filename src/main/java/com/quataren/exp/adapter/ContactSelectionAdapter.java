/*
 * Shows device contacts as rows with a checkbox, photo, name and number, and records selection on
 * the ContactInfo objects themselves. One shared checkbox listener reads the contact from the
 * checkbox tag and stores the new state on it. getSelection later walks all items and collects the
 * numbers of the checked ones. Photos are read from the contacts provider during each bind.
 */
package com.quataren.exp.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.data.ContactInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ContactSelectionAdapter extends ArrayAdapter<ContactInfo> {

    /**
     * Every row shares this listener. The null check skips events from a checkbox that has no
     * contact in its tag yet.
     */
    private CheckBox.OnCheckedChangeListener onCheckChanged = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Object tag = buttonView.getTag();
            if (tag != null) {
                ContactInfo contact = (ContactInfo) tag;
                contact.setChecked(isChecked);
            }
        }
    };

    public ContactSelectionAdapter(Context context, int resource, List<ContactInfo> objects) {
        super(context, resource, objects);
    }

    /**
     * Returns the phone numbers of checked contacts in list order, with each number listed once.
     * For example, two checked contacts that share one number add it a single time. The contains
     * check scans the result, so the cost grows with the square of the selection size.
     */
    public ArrayList<String> getSelection() {
        ArrayList<String> selection = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            ContactInfo item = getItem(i);
            if (item.isChecked() && !selection.contains(item.getPhoneNumber())) {
                selection.add(item.getPhoneNumber());
            }
        }
        return selection;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Any exception during the bind is printed, and the view is returned as far as binding
        // got. If inflation itself fails, convertView is still null and null is returned.
        try {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_contact, parent, false);
                holder = new ViewHolder();
                holder.ckCheck = (CheckBox) convertView.findViewById(R.id.item_check);
                holder.ckCheck.setOnCheckedChangeListener(onCheckChanged);
                holder.ivPhoto = (ImageView) convertView.findViewById(R.id.item_photo);
                holder.tvName = (TextView) convertView.findViewById(R.id.item_name);
                holder.tvPhone = (TextView) convertView.findViewById(R.id.item_phone);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ContactInfo item = getItem(position);

            // The tag is replaced before setChecked runs, so state changes land on this row's
            // contact.
            holder.ckCheck.setTag(item);
            holder.ckCheck.setChecked(item.isChecked());

            Uri uri = ContentUris.withAppendedId(
                    ContactsContract.Contacts.CONTENT_URI, item.getId());
            InputStream input = ContactsContract.Contacts
                    .openContactPhotoInputStream(
                            getContext().getContentResolver(), uri);
            if (input != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 4 decodes a quarter of the width and height, so a 400 by 400
                // photo becomes 100 by 100.
                options.inSampleSize = 4;
                Bitmap bm = BitmapFactory.decodeStream(input, null, options);
                holder.ivPhoto.setImageBitmap(bm);
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The default avatar replaces any photo left by the contact this recycled row
                // showed before.
                holder.ivPhoto.setImageResource(R.drawable.default_avatar);
            }

            holder.tvName.setText(item.getName());
            holder.tvPhone.setText(item.getPhoneNumber());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private class ViewHolder {
        public CheckBox ckCheck;
        public ImageView ivPhoto;
        public TextView tvName;
        public TextView tvPhone;
    }
}
