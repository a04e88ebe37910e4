/*
 * Lists phone contacts with pinned section headers. Each ContactInfo has an itemType: 1 marks a
 * header row that shows a section title and is pinned by PinnedSectionListView. Any other value
 * marks a contact row with an avatar, a name, a phone or company line and a certification badge.
 * The view type is taken straight from itemType, so itemType must be 0 or 1 to fit the two
 * declared types. The list is the caller's own, held by reference.
 */
package com.quataren.exp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quataren.common.storage.AvatarLoader;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.common.widget.PinnedSectionListView;
import com.quataren.exp.R;
import com.quataren.exp.data.ContactInfo;
import com.quataren.exp.utils.Tools;

import java.util.ArrayList;

/**
 * 手机通讯录页面adapter
 */
public class PhoneContactAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
	ArrayList<ContactInfo> datas;
	private LayoutInflater inflater;
	private Activity context;
	private AvatarLoader avatarLoader;
	public PhoneContactAdapter(Activity context,ArrayList<ContactInfo> datas) {
		this.datas = datas;
		this.inflater= LayoutInflater.from(context);
	    this.context = context;
		avatarLoader = new AvatarLoader();
	}

	/**
	 * Returns the ContactInfo directly, so callers skip the cast that getItem needs.
	 */
	public ContactInfo getCurrentItem(int position){
		return this.datas.get(position);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ContactInfo contactInfo = datas.get(position);
		ViewHolder holder = null;
		// The holder looks up the contact-row views. Header rows below ignore it and use their own
		// layout.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_phone_contact_item, parent, false);
			holder = new ViewHolder();
			holder.circleImageView = (SimpleDraweeView) convertView.findViewById(R.id.contact_ci);
			holder.addCertifyFl = (FrameLayout)convertView.findViewById(R.id.add_certify_fl);
			holder.tvName = (TextView) convertView.findViewById(R.id.contact_name);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.contact_phone);
			convertView.setTag( holder);
		} else {
			// 获取缓存的Holder
			holder = (ViewHolder) convertView.getTag();
		}
		// item type 1 is a section header
		if(contactInfo.itemType == 1){
			// Header rows inflate a new section layout on every call. The grey divider is hidden
			// only at position 0, so the list doesn't open with a separator.
			convertView = inflater.inflate(R.layout.layout_phone_contact_item_section, parent, false);
			TextView textView = (TextView)convertView.findViewById(R.id.contact_section_tv);
			textView.setText(contactInfo.getSectionTitle());
			View tvGray = convertView.findViewById(R.id.contact_section_v1);
			if(position==0){
				tvGray.setVisibility(View.GONE);
			}else{
				tvGray.setVisibility(View.VISIBLE);
			}
		}else{
			holder.tvName.setText(contactInfo.getName());
			// The company replaces the phone only when the phone is null and the company is
			// non-empty. An empty phone string falls to the else branch even when a company is
			// present.
			if(contactInfo.getPhoneNumber()==null&&contactInfo.getCompany()!=null&&!"".equals(contactInfo.getCompany())){
				holder.tvPhone.setText(contactInfo.getCompany());
			}else {
				// An empty phone number clears the recycled row's old text.
				holder.tvPhone.setVisibility(View.VISIBLE);
				if (!Tools.isEmpty(contactInfo.getPhoneNumber())) {
					holder.tvPhone.setText("手机号： " +contactInfo.getPhoneNumber());
				} else {
					holder.tvPhone.setText("");
				}
			}
			// The badge is hidden first and shown only for certification status 2, so a recycled
			// row never keeps a badge from an earlier contact.
			holder.addCertifyFl.setVisibility(View.GONE);
			if(contactInfo.getCertifiStatus() == 2){
				holder.addCertifyFl.setVisibility(View.VISIBLE);
			}
			// The avatar is set on every bind, so a recycled row always gets this contact's
			// picture address.
			holder.circleImageView.setImageURI(GstoneUtil.getHeadUri(contactInfo.getHeadPath()));
		}
		return convertView;
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return datas.get(position).getItemType();
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only header rows (type 1) stick to the top while scrolling.
		return viewType==1;
	}
	static class ViewHolder {
		SimpleDraweeView circleImageView;
		FrameLayout addCertifyFl;
		TextView tvName;
		TextView tvPhone;
	}
}
