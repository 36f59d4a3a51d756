/*
 * Hosts three tabs, the newest, hottest and collected lists, in a ViewPager linked to a TabLayout
 * that initViews builds after the layout is set. onCreate also starts an update check with the
 * package name plus the channel and version from AppConfig. onDestroy cancels that check and logs
 * the current AVUser out.
 */
package com.velberia.cartoon.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.avos.avoscloud.AVUser;
import com.velberia.cartoon.R;
import com.velberia.cartoon.base.BaseActivity;
import com.velberia.cartoon.utils.AppConfig;
import com.brinotia.updatelibrary.UpdateService;

public class MainActivity extends BaseActivity {

	private MainPagerAdapter pagerAdapter;
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setPageName(getClass().getSimpleName());
		UpdateService.start(this, getPackageName(), AppConfig.getChannel(this),
				AppConfig.getVersion(this));
		initViews();
	}

	//程序退出时注销掉用户的认证信息
	@Override
	protected void onDestroy() {
		super.onDestroy();
		UpdateService.cancel(this);
		AVUser.logOut();
	}

	private void initViews() {
		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());

		pager = findViewById(R.id.container);
		pager.setAdapter(pagerAdapter);
		// With three pages, a limit of 2 keeps all three tabs' views alive, so switching tabs does
		// not rebuild a list and reload it.
		pager.setOffscreenPageLimit(2);
		TabLayout tab = findViewById(R.id.tabs);
		tab.setupWithViewPager(pager);
	}

	public class MainPagerAdapter extends FragmentPagerAdapter {

		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if (0 == position) {
				return CartoonNewestFragment.newInstance();
			} else if (1 == position) {
				return CartoonHotestFragment.newInstance();
			} else {
				// Any position other than 0 or 1 gives the collect list; getCount limits positions
				// to 0 through 2.
				return CartoonCollectFragment.newInstance();
			}
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles follow the same order as getItem; a position outside 0 through 2 gets a null
			// title.
			String result = null;
			switch (position) {
				case 0:
					result = "最新";
					break;
				case 1:
					result = "最热";
					break;
				case 2:
					result = "收藏";
					break;
				default:
					break;
			}
			return result;
		}
	}
}
