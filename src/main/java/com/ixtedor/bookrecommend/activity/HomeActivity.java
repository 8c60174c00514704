/*
 * Home screen with two swipeable tabs, a recommended-book list and a bookstore, built by the
 * parent tab activity from mTabList and the views returned by getLocalTitleView. onCreate styles
 * the tab strip and the title icons, then checks the remote config for a newer version. While the
 * pager scrolls, onPageScrolled cross-fades the two tab labels captured in getLocalTitleView, and
 * onPageSelected logs a statistics event for each tab. Pressing back opens a bottom exit dialog
 * instead of closing at once. Calls to this activity's startActivity(Intent) go through an
 * override that applies a slide transition.
 */
package com.ixtedor.bookrecommend.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensario.net.utils.Logger;
import com.fensario.uilib.widget.TabInfo;
import com.ixtedor.bookrecommend.AnimationComm;
import com.ixtedor.bookrecommend.CommonUtil;
import com.ixtedor.bookrecommend.R;
import com.ixtedor.bookrecommend.Statics;
import com.ixtedor.bookrecommend.UserConfig;
import com.ixtedor.bookrecommend.fragment.BookStoreFragment;
import com.ixtedor.bookrecommend.fragment.ProfileFragment;
import com.ixtedor.bookrecommend.fragment.RankListFragment;
import com.ixtedor.bookrecommend.fragment.RecommendBookFragment;
import com.ixtedor.bookrecommend.fragment.SearchFragment;

import org.json.JSONObject;

public class HomeActivity extends BaseWebTabActivity implements
		ViewPager.OnPageChangeListener {

	private ImageView mLeftImage;
	private ImageView mRightImage;
	private static final String tag = "HomeActivity";

	/**
	 * Any exception from the version check, such as a config string that is not valid JSON, is
	 * caught and printed so the home screen still opens.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		try {
			checkVersion();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks whether to upgrade. Confirming opens url in whatever app handles ACTION_VIEW, going
	 * through this class's startActivity override. With an empty url the confirm button only
	 * closes the dialog.
	 */
	private void showUpdateDialog(final String url) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("发现有新版本，是否升级");
		b.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		b.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!TextUtils.isEmpty(url)) {
					Uri uri = Uri.parse(url);
					final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			}
		});
		b.show();
	}

	/**
	 * Compares the installed version code with the "version" field of the config JSON and prompts
	 * only when the server's value is larger; e.g. installed 5 and config 6 shows the dialog.
	 * optInt yields 0 for a missing field, so no prompt then, and a non-positive local code skips
	 * the check. JSON parse errors propagate to onCreate.
	 */
	private void checkVersion() throws Exception {
		int versionCode = CommonUtil.getVersionCode(this);
		if (versionCode > 0) {
			String config = UserConfig.getConfig();
			JSONObject object = new JSONObject(config);
			if (object != null) {
				int versionCodeServer = object.optInt("version");
				String url = object.optString("url");
				if (versionCodeServer > versionCode) {
					showUpdateDialog(url);
				}
			}
		}
	}

	/**
	 * Tab order fixes the indices used elsewhere: 0 is the recommended list (left tab, event 1001)
	 * and 1 is the bookstore (right tab, event 1002). Titles come from string resources.
	 */
	@Override
	protected void initTabList(Bundle savedInstanceState) {
		TabInfo book = new TabInfo(new RecommendBookFragment() {
		}, "", getResources().getString(R.string.bookrecommend), null);
		TabInfo bookstore = new TabInfo(new BookStoreFragment() {
		}, "", getResources().getString(R.string.bookstore), null);
		mTabList.add(book);
		mTabList.add(bookstore);

	}

	/**
	 * Shapes the tab strip as a compact pair of tabs sized to their content, registers this
	 * activity for page changes, and wires the title icons: the right icon opens the search
	 * fragment and the left opens the profile fragment.
	 */
	private void init() {
		mPagerSlidingTabStrip.setVisibility(View.VISIBLE);
		mPagerSlidingTabStrip.setIndicatorResource(R.drawable.stacktab_flip,
				getResources().getDimensionPixelOffset(R.dimen.common_dp_10),
				getResources().getDimensionPixelOffset(R.dimen.common_dp_10));
		mPagerSlidingTabStrip.setTextSize((int) getResources().getDimension(
				R.dimen.top_stack_tab_textSize));
		// Height 0 hides the sliding indicator; the colour blend in onPageScrolled shows the
		// selection instead.
		mPagerSlidingTabStrip.setIndicatorHeight(0);
		mPagerSlidingTabStrip.setOnPageChangeListener(this);
		mPagerSlidingTabStrip.setShouldExpand(true);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPagerSlidingTabStrip
				.getLayoutParams();
		// WRAP_CONTENT makes the strip only as wide as its tabs rather than using its layout
		// width.
		lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		mPagerSlidingTabStrip.setLayoutParams(lp);

		mLeftImage = (ImageView) findViewById(R.id.title_left);
		mRightImage = (ImageView) findViewById(R.id.title_right);
		mLeftImage.setVisibility(View.VISIBLE);
		mRightImage.setVisibility(View.VISIBLE);
		mLeftImage.setImageResource(R.drawable.person);
		mRightImage.setImageResource(R.drawable.search);
		mRightImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TerminalActivity.startFragment(SearchFragment.class, null,
						HomeActivity.this, "", false);
			}
		});
		mLeftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TerminalActivity.startFragment(ProfileFragment.class, null,
						HomeActivity.this, "账号信息");
			}
		});
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * realdegree tracks progress from page 0 to page 1. The left colour runs from (89,134,179)
	 * toward (204,230,255), and the right colour mirrors it because each pair sums to 293, 364 and
	 * 434. Example: degree 0.5 at position 0 gives left (146,182,217) and right (147,182,217),
	 * nearly equal at the midpoint. Colours are applied only while position is 0.
	 */
	@Override
	public void onPageScrolled(int position, float degree, int positionOffsetPixels) {
		if (degree != 0 || degree != 1) {
			if (mLefttab != null && mRighttab != null) {
				// blend the two tab text colours by scroll progress
				float realdegree = degree + position;
				int leftRed = (int) (115 * realdegree) + 89;
				int leftGreen = (int) (96 * realdegree) + 134;
				int leftBlue = (int) (76 * realdegree) + 179;
				int rightRed = 293 - leftRed;
				int rightGreen = 364 - leftGreen;
				int rightBlue = 434 - leftBlue;
				if (position == 0) {
					mLefttab.setTextColor(ColorStateList.valueOf(Color.rgb(
							leftRed, leftGreen, leftBlue)));
					mRighttab.setTextColor(ColorStateList.valueOf(Color.rgb(
							rightRed, rightGreen, rightBlue)));
				}
			}
		}
	}

	/**
	 * Position 0 logs event 1001 for the first tab; any other position logs 1002.
	 */
	@Override
	public void onPageSelected(int position) {
		if (position == 0) {
			Statics.onEvent(1001, "书单");
		} else {
			Statics.onEvent(1002, "书城");
		}

	}

	/**
	 * Labels of the two tabs, captured in getLocalTitleView and recoloured in onPageScrolled; they
	 * stay null until the labels are built, which onPageScrolled checks.
	 */
	private TextView mLefttab;
	private TextView mRighttab;

	/**
	 * Both tabs inflate the same layout, and the right one also gets its own background. The view
	 * is stored at index pos of mTitlelist, which is padded with nulls first when too short; e.g.
	 * size 0 and pos 1 adds two nulls and then sets index 1.
	 */
	@Override
	public View getLocalTitleView(int pos) {
		View root = null;
		TabInfo tab = mTabList.get(pos);
		TextView tabText = null;
		if (pos == 0) {
			root = getLayoutInflater().inflate(R.layout.course_right_tab_item,
					null);
			tabText = (TextView) root.findViewById(R.id.tab_text);
			mLefttab = tabText;
		} else {
			root = getLayoutInflater().inflate(R.layout.course_right_tab_item,
					null);
			tabText = (TextView) root.findViewById(R.id.tab_text);
			tabText.setBackgroundResource(R.drawable.stacktab_right);
			mRighttab = tabText;
		}
		tabText.setText(tab.title);

		if (mTitlelist.size() <= pos) {
			while (mTitlelist.size() <= pos) {
				mTitlelist.add(null);
			}
			mTitlelist.set(pos, root);
		} else {
			mTitlelist.set(pos, root);
		}
		return root;
	}

	/**
	 * Applies the slide-in-right/slide-out-left transition through AnimationComm before
	 * delegating, so activities started through this method, including the upgrade link, use it.
	 */
	@Override
	public void startActivity(Intent intent) {
		AnimationComm.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
		super.startActivity(intent);
	}

	/**
	 * Only logs the request and result codes after the default handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d(tag, "onActivityResult " + requestCode + " "
				+ resultCode);
	}

	/**
	 * Back opens the exit dialog, and the activity finishes only from that dialog's exit button.
	 */
	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	/**
	 * Builds a full-width dialog pinned to the bottom, with zero decor padding so the content
	 * spans edge to edge. The enter button closes it, opens the rank list for the fixed "完本"
	 * category (passed as both the "toptype" argument and the title) and logs event 2005. The exit
	 * button closes it and finishes the activity.
	 */
	private void showExitDialog() {
		final Dialog dialog = new Dialog(this, R.style.Theme_Light_Dialog);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.exit_dialog_layout, null);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.dialogStyle);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);

		dialog.setContentView(contentView);

		final View enter = contentView.findViewById(R.id.enter);
		final View exit = contentView.findViewById(R.id.exit);
		enter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Bundle args = new Bundle();
				String title = "完本";
				args.putString("toptype", title);
				CategoryActivity.startFragment(RankListFragment.class, args,
						HomeActivity.this, title);
				Statics.onEvent(2005, title);
			}
		});
		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				HomeActivity.this.finish();
			}
		});

		dialog.show();
	}

}
