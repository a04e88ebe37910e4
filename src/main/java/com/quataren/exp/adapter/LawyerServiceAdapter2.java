/*
 * Builds a four-page pager for lawyer services. The constructor creates the consultation,
 * document, agency and private-lawyer fragments in that order, gives each the same argument
 * Bundle, and keeps them in a list. getItem and getCount serve pages from that list. updateDate
 * later pushes a fee list into every held fragment. Both sides rely on the list order, since
 * updateDate casts by index.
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

public class LawyerServiceAdapter2 extends FragmentPagerAdapter{

	
    Bundle fee_bundle=new Bundle();
	private List<Fragment> fragmentlist = new ArrayList<Fragment>();
	
	public LawyerServiceAdapter2(FragmentManager fm,Bundle bundle ) {
		super(fm);
		  fee_bundle=bundle;
		initialzeFragments(fee_bundle);
	}
	
	private void initialzeFragments(Bundle fee_bundle) {
		
		Fragment ft1 = new ConsultationFragment();//咨询
		ft1.setArguments(fee_bundle);
		fragmentlist.add(ft1);
		
		Fragment ft2 = new DocumentFragment();//文书起草
		ft2.setArguments(fee_bundle);
		fragmentlist.add(ft2);
		
		Fragment ft3 = new AgencyFragment();//诉讼代理
		ft3.setArguments(fee_bundle);
		fragmentlist.add(ft3);
		
		Fragment ft4 = new PrivateLawyerFragment();//私人律师
		ft4.setArguments(fee_bundle);
		fragmentlist.add(ft4);

	}
	
	
	/**
	 * Casts by index, so each fragment type must stay at the index initialzeFragments gave it;
	 * reordering the adds without changing these casts throws ClassCastException.
	 */
	public void updateDate(ArrayList<Fee> feeList){
		
		ConsultationFragment ft1=(ConsultationFragment)fragmentlist.get(0);
		ft1.UpdateConsultationDate(feeList);
		
		DocumentFragment ft2=(DocumentFragment)fragmentlist.get(1);
		ft2.UpdateConsultationDate(feeList);

		AgencyFragment ft3=(AgencyFragment)fragmentlist.get(2);
		ft3.UpdateConsultationDate(feeList);
		
		PrivateLawyerFragment ft4=(PrivateLawyerFragment)fragmentlist.get(3);
		ft4.UpdateConsultationDate(feeList);
		
	}
	
	@Override
	public Fragment getItem(int position) {
		Fragment frag=null;
		switch (position) {
		case 0:
			frag=fragmentlist.get(0);
			break;
		case 1:
			frag=fragmentlist.get(1);
			break;
		case 2:
			frag=fragmentlist.get(2);
			break;
		case 3:
			frag=fragmentlist.get(3);
			break;
		// Positions past 3 return null.
		default:
			break;
		}
		return frag;
	}

	@Override
	public int getCount() {
		return fragmentlist.size();
	}

}
