/*
 * Shows contact search results, turning each result's coded fields into text before display.
 * Expertise ids are resolved to names through the expert list. Address codes are resolved to names
 * through the address list by position. Both helpers return space-separated names. The three lists
 * come in through the constructor and are read on every bind, so changes to them appear when the
 * list is next redrawn.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataren.common.config.Config;
import com.quataren.exp.R;
import com.quataren.exp.bean.ContactAddressBean;
import com.quataren.exp.bean.ContactsSearchBean;
import com.quataren.exp.bean.ExpertBean;
import com.quataren.exp.utils.GlideUtils;
import com.quataren.common.utils.TextUtil;

import java.util.List;

public class ContactsAdapter extends BaseAdapter{

    private List<ContactsSearchBean> list;
    private List<ExpertBean> listexpert;
    private List<ContactAddressBean> listaddress;
    private Context context;
    public ContactsAdapter(List<ContactsSearchBean> list,List<ExpertBean> listExpert,List<ContactAddressBean> listaddress, Context context) {
        this.list = list;
        this.listexpert = listExpert;
        this.context=context;
        this.listaddress = listaddress;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder mHolder;
        if(view== null){
            mHolder = new ViewHolder();
            view = View.inflate(context, R.layout.contacts_listitem,null);
            mHolder.mAddress = (TextView) view.findViewById(R.id.newContacts_list_address);
            mHolder.mYear = (TextView) view.findViewById(R.id.newContacts_list_year);
            mHolder.mName = (TextView) view.findViewById(R.id.newContacts_list_name);
            mHolder.mExpert = (TextView) view.findViewById(R.id.newContacts_list_expert);
            mHolder.mCompany = (TextView) view.findViewById(R.id.newContacts_list_company);
            mHolder.mIcon = (ImageView) view.findViewById(R.id.newContacts_list_icon);
            mHolder.mGrade = (TextView) view.findViewById(R.id.newContacts_list_grade);



            view.setTag(mHolder);
        }else {
            mHolder = (ViewHolder) view.getTag();
        }
        mHolder.mCompany.setText(list.get(i).getC());
        String s = getAddress(i);
        mHolder.mAddress.setText(s);
        if (TextUtil.isEmpty(list.get(i).getPy())) {
            mHolder.mYear.setText("");
        }else {
            // Practice years get a prefix and a suffix. An empty value leaves the field blank, so
            // a recycled row does not keep the old text.
            mHolder.mYear.setText("执业"+list.get(i).getPy()+" 年") ;
        }
        mHolder.mName.setText(list.get(i).getEn());
        mHolder.mGrade.setText(list.get(i).getG());
        String s1 = getExpert(i);
        mHolder.mExpert.setText(s1);
        GlideUtils.loadCricleImage(context, Config.getDefaultUrl(list.get(i).getP()), mHolder.mIcon);
        return view;
    }

    /**
     * For each expertise id of the row, every expert whose getSi equals it adds its getSn plus a
     * space. Ids ["3", "7"], with expert 3 named A and expert 7 named B, give "A B ". Only a null
     * list is skipped by the condition. An empty list also gives an empty result, because the loop
     * does not run. Each element is cast to String.
     */
    private String getExpert(int positon) {
        StringBuilder sb = new StringBuilder();
        if (list.get(positon).getEil() != null && !"".equals(list.get(positon).getEil())) {
            for(int i = 0;i<list.get(positon).getEil().size(); i++){
                String si = (String) list.get(positon).getEil().get(i);
                for (int i1 = 0; i1 < listexpert.size(); i1++) {
                    if (si.equals(listexpert.get(i1).getSi())) {
                        sb.append(listexpert.get(i1).getSn() + " ");
                    }
                }
            }
        } else {
            sb.append("");
        }
        return sb.toString();
    }

    /**
     * Each address code is compared with the decimal index of every entry in listaddress, so a
     * code selects the entry at that position. Codes ["0", "2"] over names X, Y and Z give "X Z ".
     * Codes with no matching index, such as "5" with three entries or "02", add nothing.
     */
    private String getAddress(int positon) {
        StringBuilder sb = new StringBuilder();
        if (list.get(positon).getPl() != null && !"".equals(list.get(positon).getPl())) {
            for(int i = 0;i<list.get(positon).getPl().size(); i++){
                String si = (String) list.get(positon).getPl().get(i);
                for (int i1 = 0; i1 < listaddress.size(); i1++) {
                    if (si.equals(i1+"")) {
                        sb.append(listaddress.get(i1).getName() + " ");
                    }
                }
            }
        } else {
            sb.append("");
        }
        return sb.toString();
    }

    class ViewHolder {
        TextView mAddress;
        TextView mYear;
        TextView mName;
        TextView mCompany;
        TextView mExpert;
        TextView mGrade;
        private ImageView mIcon;


    }
}
