/*
 * Shows a four-page guide in a ViewPager and, on a click from the view with the btn_next id,
 * starts MainActivity and finishes itself, so Back does not return to the guide. The pages are
 * inflated once in initView and kept in a list. The anonymous adapter both adds these same views
 * to the pager container and removes them from it.
 */
package com.brameria.unionpay.mian;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brameria.unionpay.R;
import com.brameria.unionpay.framework.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 第一次启动的动画引导界面
 * 
 */
public class AnimationActivity extends BaseActivity
{
	private ViewPager vp_anim;
	private Button btn_next;
	/**
	 * Holds the pages for the activity's lifetime; the adapter reuses these instances instead of
	 * inflating on demand.
	 */
	private List<View> views = new ArrayList<View>();

	@Override
	public void setContentLayout() {
		setContentView(R.layout.animation_activity);
	}

	@Override
	public void dealLogicBeforeInitView() {
	
	}

	@Override
	public void initView() {
		vp_anim = (ViewPager) findViewById(R.id.vp_anim);

		// Pages are added in display order, so an index in this list is the pager position.
		views.add(View.inflate(this, R.layout.one, null));
		views.add(View.inflate(this, R.layout.two, null));
		views.add(View.inflate(this, R.layout.three, null));
		views.add(View.inflate(this, R.layout.four, null));
		
		PagerAdapter adapter = new PagerAdapter()
		{
			@Override
			public boolean isViewFromObject(View arg0, Object arg1)
			{
				// Pages are keyed by the view itself, so instantiateItem must return the very view
				// it adds to the container.
				return arg0 == arg1;
			}

			@Override
			public int getCount()
			{
				return views.size();
			}

			@Override
			public CharSequence getPageTitle(int position)
			{
				return null;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position)
			{
				// Adds the stored view for this position and returns it as the key that
				// isViewFromObject compares against.
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object)
			{
				// Only detaches the view; it stays in the list and is re-added when the user
				// swipes back to that page.
				container.removeView(views.get(position));
			}
		};
		vp_anim.setAdapter(adapter);


	}

	@Override
	public void dealLogicAfterInitView() {

	}

	@Override
	public void onClickEvent(View view) {
		if (R.id.btn_next==view.getId()){
			startActivity(new Intent(AnimationActivity.this,MainActivity.class));
			finish();
		}
	}

}
