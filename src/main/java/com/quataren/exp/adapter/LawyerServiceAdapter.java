/*
 * Serves four fee-related fragments to a pager, built once in the constructor in the order
 * consultation, document, agency and private lawyer. updateDate pushes a new fee list to each by
 * casting list positions back to their concrete classes, so the order in initialzeFragments and
 * the casts in updateDate must stay matched.
 */
package com.quataren.exp.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quataren.exp.activity.AgencyFragment;
import com.quataren.exp.activity.ConsultationFragment;
import com.quataren.exp.activity.DocumentFragment;
import com.quataren.exp.activity.PrivateLawyerFragment;
import com.quataren.exp.data.Fee;

import java.util.ArrayList;
import java.util.List;

public class LawyerServiceAdapter extends FragmentPagerAdapter{
    
    private List<Fragment> fragmentlist = new ArrayList<Fragment>();
    /**
     * One shared empty Bundle is set as the arguments of the first three fragments; the
     * private-lawyer fragment gets none.
     */
    Bundle fee_bundle = new Bundle();

    public LawyerServiceAdapter(FragmentManager fm) {
        super(fm);
        initialzeFragments(fee_bundle);
    }

    private void initialzeFragments(Bundle fee_bundle){
        ConsultationFragment ft1 = new ConsultationFragment();
        ft1.setArguments(fee_bundle);
        fragmentlist.add(ft1);
        
        DocumentFragment ft2 = new DocumentFragment();
        ft2.setArguments(fee_bundle);
        fragmentlist.add(ft2);
      
        Fragment ft3 = new AgencyFragment();
        ft3.setArguments(fee_bundle);
        fragmentlist.add(ft3);
       
        Fragment ft4 = new PrivateLawyerFragment();
        fragmentlist.add(ft4);
        
    }
    
    /**
     * Each cast relies on the fixed order above, so reordering or inserting fragments would throw
     * ClassCastException here.
     */
    public void updateDate(ArrayList<Fee> feeList){
        ConsultationFragment ft1 = (ConsultationFragment) fragmentlist.get(0);
        ft1.UpdateConsultationDate(feeList);
        DocumentFragment ft2 = (DocumentFragment) fragmentlist.get(1);
        ft2.UpdateConsultationDate(feeList);
        AgencyFragment ft3 = (AgencyFragment) fragmentlist.get(2);
        ft3.UpdateConsultationDate(feeList);
        PrivateLawyerFragment ft4 = (PrivateLawyerFragment) fragmentlist.get(3);
        ft4.UpdateConsultationDate(feeList);
    }
    

    @Override
    public Fragment getItem(int arg0) {
        // Positions 0 to 3 return the matching prebuilt fragment; any other position returns null.
        Fragment fragment = null;
        switch (arg0) {
            case 0:
                fragment = fragmentlist.get(0);
                break;
            case 1:
                fragment = fragmentlist.get(1);
                break;
            case 2:
                fragment = fragmentlist.get(2);
                break;
            case 3:
                fragment = fragmentlist.get(3);
                break;
        }
        return fragment;
    }
    

    @Override
    public int getCount() {
        
        // Always four, the number of fragments created in initialzeFragments.
        return fragmentlist.size();
    }

}
