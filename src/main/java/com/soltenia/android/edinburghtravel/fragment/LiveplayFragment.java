/*
 * Builds a tabbed live screen whose tabs come from the server. onActivityCreated sets up the title
 * bar, hides the indicator and posts an empty request to HttpUtils.getzhouString. The success
 * callback parses the data array into two parallel static arrays, TITLE_ID and TITLES, filled
 * index by index, then sends message 0x111 to the handler. The handler builds a
 * TabPageIndicatorAdapter over those arrays, binds it to the pager and shows the indicator. Each
 * page is a new ItemFragment that receives its tab's id under the key arg.
 */
package com.soltenia.android.edinburghtravel.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.viewpagerindicator.TabPageIndicator;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveplayFragment extends Fragment {
	@ViewInject(R.id.titlebar_finish)
	private ImageButton leftButton;
	@ViewInject(R.id.titlebar_textview)
	private TextView mTextView;
	@ViewInject(R.id.titlebar_right_imagebutton)
	private ImageButton rightButton;

		@ViewInject(R.id.liveplay_indicator)
	private TabPageIndicator indicator;
	@ViewInject(R.id.liveplay_viewpager)
	private ViewPager pager;

	/**
	 * Static, so both arrays belong to the class rather than to one fragment and outlive this
	 * fragment's view; both are reassigned together on each successful parse.
	 */
	private static String[] TITLES ;
	private static String[] TITLE_ID ;

	/**
	 * The pager is built only after 0x111 arrives, because the adapter reads TITLES.length, which
	 * is null before the first successful load, and only while this fragment is still added. Its
	 * pages belong to this fragment's child manager, so they go and come back with its view.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0x111 && isAdded()) {
				indicator.setVisibility(View.VISIBLE);
				FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getChildFragmentManager());
				pager.setFocusable(false);
				pager.setAdapter(adapter);
				indicator.setViewPager(pager);
				indicator.notifyDataSetChanged();
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.liveplay_layout, container, false);
		// Injection runs here so the annotated fields are set before onActivityCreated uses them.
		ViewUtils.inject(this, contentView);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mTextView.setText("直播");
		leftButton.setImageResource(R.drawable.iconfontsousuo3);
		rightButton.setImageResource(R.drawable.iconfontshaixuan);
		// Stays hidden until the tabs are loaded; the handler makes it visible.
		indicator.setVisibility(View.GONE);
		RequestParams params=new RequestParams();
		Helper.Post(HttpUtils.getzhouString, params, new OnHandleCallback() {
			
			@Override
			public void onSuccess(String result) {
				try {
					
					JSONObject jsonObject = new JSONObject(result);
					// The data value is read as a string and parsed again as an array, so it must
					// hold JSON array text; a missing key or a bad element throws JSONException,
					// which is caught below.
					JSONArray jArray = new JSONArray(jsonObject.getString("data"));
					// Both arrays get the same length, so TITLE_ID[i] is the id of the tab titled
					// TITLES[i]; for 3 entries, tabs 0 to 2 each take id and region_name from the
					// same object.
					TITLE_ID = new String[jArray.length()];
					TITLES = new String[jArray.length()];
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject object = jArray.getJSONObject(i);
						TITLE_ID[i] = object.getString("id");
						TITLES[i] = object.getString("region_name");
					}
					// Sent only after the loop finishes, so handleMessage builds the pager from
					// fully filled arrays.
					handler.sendEmptyMessage(0x111);
				} catch (JSONException e) {
					// A parse error stops before the message is sent, so no adapter is built from
					// this response and the indicator stays hidden.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(String result) {
				
			}
		});
	}

	class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps any position in range; with 4 titles, position 5 gives TITLES[1].
			return TITLES[position % TITLES.length];
		}

		@Override
		public int getCount() {
			// The count follows TITLES, which must be filled before this adapter is created.
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when its manager holds no fragment for the
			// position, so a new ItemFragment is made once per page.
			Fragment myFragment = new ItemFragment();
			Bundle data = new Bundle();
			// The page's own id from the parallel array, passed under the key arg.
			data.putString("arg", TITLE_ID[position]);
			myFragment.setArguments(data);
			return myFragment;

		}
	}
	
}
