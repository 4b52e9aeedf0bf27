/*
 * Main screen with a circular six-item menu, a center button, a tutorial image and a share image,
 * each opening an activity, the browser, a share chooser or a hint dialog. onCreate initializes
 * Bmob and the two connect SDKs, stores the phone maker and model in Util, and wires all click
 * listeners. Each onResume starts three asynchronous requests (common settings, per-channel pay
 * settings, this device's VIP record) whose callbacks write into Util setters and default
 * SharedPreferences. It then reads the service state and pay flag, redraws the service indicator
 * and red-packet totals, starts the service and may prompt for notification access or an update.
 * Those reads run right after the requests start, not after they finish, so they see earlier
 * stored values.
 */
package com.android.wechat.redpacket.fafa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.AsyncCustomEndpoints;
import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CloudCodeListener;
import cn.bmob.v3.listener.FindListener;
import cn.waps.AppConnect;

import com.android.wechat.redpacket.plugin.PayConnect;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleActivity extends Activity {
	private CircleMenuLayout mCircleMenuLayout;
	/**
	 * Set in every onResume from Util.checkServiceIsOn; selects both the indicator drawable and
	 * which hint the center button shows.
	 */
	private boolean mIsServiceOn;
	private ImageView mServiceControl;
	private String TAG = "CircleActivity";
	/**
	 * Overwritten with the objectId of each UserTable row in updateVipState, so after several rows
	 * it holds the last one.
	 */
	private String mObjectId = "";
	/**
	 * Passed to Bmob.initialize in onCreate; cloud endpoint calls and queries below depend on that
	 * initialization.
	 */
	private String Bmob_AppId = "YOUR_BMOB_APP_ID";
	private String WanPu_AppId = "YOUR_WANPU_APP_ID";
	/**
	 * Refreshed from Util.isShouldOpenPay on each onResume.
	 */
	private boolean mIsShouldOpenPay = true;
	/**
	 * Menu labels indexed by position; itemClick's pos follows this order, so this array and
	 * mItemImgs must stay the same length and order (six entries).
	 */
	private String[] mItemTexts = new String[] { "设置 ", "在线教程", "帮助", "高级设置",
			"红包记录", "赚钱" };
	private int[] mItemImgs = new int[] { R.drawable.home_mbank_1_normal,
			R.drawable.home_mbank_2_normal, R.drawable.home_mbank_3_normal,
			R.drawable.home_mbank_4_normal, R.drawable.home_mbank_5_normal,
			R.drawable.home_mbank_6_normal };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Environment.getRootDirectory();
		Bmob.initialize(this, Bmob_AppId);

		String manufacturer = Build.BRAND;
		manufacturer = Build.MANUFACTURER;
		String mode = Build.MODEL;
		Log.i(TAG, "phone manufacturer = " + manufacturer);
		Log.i(TAG, "phone mode = " + mode);
		Util.setPhoneManufacturer(manufacturer);
		Util.setPhoneMode(mode);


		// Both SDK instances are created with Util's app id, the channel string and this activity
		// as context.
		AppConnect.getInstance(Util.WanPu_AppId, Util.getchannelStr(), this);
		PayConnect.getInstance(Util.WanPu_AppId, Util.getchannelStr(), this);

		ImageView mReadBook = (ImageView) findViewById(R.id.read_book);
		mReadBook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CircleActivity.this,
						GuideViewActivity.class);
				startActivity(intent);
			}
		});

		ImageView mShareTo = (ImageView) findViewById(R.id.share_to);
		mShareTo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				// The shared text is whatever URL getAllPay last stored for this channel.
				String txt = Util.getAppUrl();
				sendIntent.putExtra(Intent.EXTRA_TEXT, txt);

				startActivity(Intent.createChooser(sendIntent, "分享到"));
			}
		});

		mCircleMenuLayout = (CircleMenuLayout) findViewById(R.id.id_menulayout);
		mServiceControl = (ImageView) findViewById(R.id.service_control);

		mCircleMenuLayout.setMenuItemIconsAndTexts(mItemImgs, mItemTexts);

		mCircleMenuLayout
				.setOnMenuItemClickListener(new CircleMenuLayout.OnMenuItemClickListener() {

					@Override
					public void itemClick(View view, int pos) {
						// Positions 0 to 5 follow mItemTexts: settings, online tutorial URL in the
						// browser, help, advanced settings, red-packet log, and the earn-money
						// entry.
						switch (pos) {
						case 0: {
							Intent mIntent = new Intent(CircleActivity.this,
									Settings.class);
							startActivity(mIntent);
							break;
						}
						case 1: {
							Uri uri = Uri.parse(Util.getRedpacketCourseURl());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
							break;
						}
						case 2: {
							Intent mIntent = new Intent(CircleActivity.this,
									AboutAndHelpActivity.class);
							startActivity(mIntent);
							break;
						}
						case 3: {
							Intent mIntent = new Intent(CircleActivity.this,
									AdvanceSettings.class);
							startActivity(mIntent);
							break;
						}
						case 4: {
							Intent mIntent = new Intent(CircleActivity.this,
									RedPacketLogActivity.class);
							startActivity(mIntent);
							break;
						}
						case 5: {
							// The flag comes from the shouldGiveFiveStar key fetched by
							// getCommonSetting; when set, the earn-money screen is replaced by a
							// one-item dialog that opens the app URL.
							if (Util.isShouldGiveFiveStar()) {
								String[] items = { "给app五星加好评" };
								AlertDialog dialog = new AlertDialog.Builder(
										CircleActivity.this,
										R.style.CommonDialogTheme)
										.setItems(
												items,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														switch (which) {
														case 0: {
															Uri uri = Uri
																	.parse(Util
																			.getAppUrl());
															Intent intent = new Intent(
																	Intent.ACTION_VIEW,
																	uri);
															startActivity(intent);
															break;
														}
														default:
															break;
														}
													}
												}).create();
								dialog.show();
							} else {
								Intent mIntent = new Intent(CircleActivity.this,
										MakeMoneyActivity.class);
								startActivity(mIntent);
							}

							break;
						}
						default:
							break;
						}
					}

					// Only shows a hint telling the user to turn the service on or off; the
					// service itself is not toggled here.
					@Override
					public void itemCenterClick(View view) {
						if (mIsServiceOn) {
							Util.showSuggestDialog(CircleActivity.this,
									getResources().getString(R.string.suggest_close_red_packet_service));
						} else {
							Util.showSuggestDialog(CircleActivity.this,
									getResources().getString(R.string.suggest_open_red_packet_service_in_main));
						}
					}
				});
	}

	// 查询手机内安装的应用市场
	private ArrayList<String> queryInstalledMarketPkgs(Context context) {
		// Asks PackageManager for activities that handle ACTION_MAIN with CATEGORY_APP_MARKET and
		// collects their package names. A null context or no match gives an empty list, and
		// entries whose name cannot be read are skipped. A store with several matching activities
		// appears more than once.
		ArrayList<String> pkgNameList = new ArrayList<String>();
		if (context == null) {
			return pkgNameList;
		}

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_APP_MARKET);
		List<ResolveInfo> infos = context.getPackageManager()
				.queryIntentActivities(intent, 0);
		if (infos == null || infos.size() == 0) {
			return pkgNameList;
		}
		int size = infos.size();
		for (int i = 0; i < size; i++) {
			String pkgName = "";
			try {
				ActivityInfo activityInfo = infos.get(i).activityInfo;
				pkgName = activityInfo.packageName;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(pkgName)) {
				continue;
			}
			pkgNameList.add(pkgName);
		}
		return pkgNameList;
	}

	// 返回已安装的应用商店包名列表
	private ArrayList<String> filterInstalledPkgs(Context context,
			ArrayList<String> pkgNameList) {
		// For each candidate name, scans the installed packages and keeps the name on the first
		// match, then stops that scan. Output follows input order, and duplicates in the input
		// stay duplicated. A null context or a null or empty input gives an empty list.
		ArrayList<String> list = new ArrayList<String>();
		if (context == null || pkgNameList == null
				|| pkgNameList.size() == 0) {
			return list;
		}

		// 通过PackageManager查询应用市场是否安装
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> piList = pm.getInstalledPackages(0);
		int size0 = piList.size();
		int size1 = pkgNameList.size();
		for (int j = 0; j < size1; j++) {
			String target = pkgNameList.get(j);
			for (int i = 0; i < size0; i++) {
				PackageInfo pi = piList.get(i);
				String pkgName = "";
				try {
					pkgName = pi.applicationInfo.packageName;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (TextUtils.isEmpty(pkgName)) {
					continue;
				}
				if (!pkgName.equals(target)) {
					continue;
				}
				list.add(pkgName);
				break;
			}
		}

		return list;
	}

	private void launchAppDetail(String appPkg, String marketPkg) {
		try {
			if (TextUtils.isEmpty(appPkg)) {
				return;
			}
			Uri uri = Uri.parse("market://details?id=" + appPkg);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			if (!TextUtils.isEmpty(marketPkg)) {
				intent.setPackage(marketPkg);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// The three requests are started first; everything after reads state already stored in
		// Util or prefs.
		super.onResume();
		getCommonSetting();
		getAllPay();
		queryVipStateFromService();

		mIsServiceOn = Util.checkServiceIsOn(CircleActivity.this);
		mIsShouldOpenPay = Util.isShouldOpenPay(CircleActivity.this);
		refreshServiceState(mIsServiceOn);
		refreshHongBaoInfo();

		Log.i(TAG, "onresume =" + Util.getchannelStr());
		Boolean enabled = Util.isNotificationEnabled(this);
		Log.i(TAG, "isNotificationEnabled = " + enabled);
		
		Util.startHongBaoService(this);

		// On devices where Util.isNOS holds, the user is sent to grant notification access
		// whenever it is not yet enabled, so this can repeat on every resume.
		if (Util.isNOS() && !Util.isNotificationEnabled(this)) {
			Util.openNotificationAccess(this);
		}

		// The update dialog needs all three: a purchased VIP, non-empty update text from common
		// settings, and Util reporting that a newer version exists.
		if (Util.isHasBuyVip() && !TextUtils.isEmpty(Util.getUpdateContent())) {
			if (Util.isShouldUpdateAPPVersion()) {
				Util.showDialogForUpdate(CircleActivity.this,
						Util.getUpdateContent());
			}
		}
	}

	/**
	 * Swaps the indicator background between the opened and suggest-open drawables.
	 */
	private void refreshServiceState(boolean isServiceOn) {
		if (isServiceOn) {
			mServiceControl
					.setBackground(ContextCompat.getDrawable(
							CircleActivity.this,
							R.drawable.service_has_opened));
		} else {
			mServiceControl.setBackground(ContextCompat.getDrawable(
					CircleActivity.this, R.drawable.suggest_open_service));
		}
	}

	/**
	 * Reads the log database each resume. The statistics container is made visible only when at
	 * least one red packet is logged, and a count of 0 leaves it as the layout set it. The total
	 * is stored in hundredths and divided by 100 as a float, so 1234 shows as 12.34 and 150 as
	 * 1.5.
	 */
	private void refreshHongBaoInfo() {
		RedPacketLogDBHelper redPacketLogDBHelper = RedPacketLogDBHelper
				.getInstance(getApplicationContext());
		long count = redPacketLogDBHelper.getTotalCount();
		RelativeLayout hongBaoInfoContainer = (RelativeLayout) findViewById(R.id.hongbao_statistics_container);
		if (count > 0 && hongBaoInfoContainer != null) {
			hongBaoInfoContainer.setVisibility(View.VISIBLE);
			TextView hongBaoCountTV = (TextView) hongBaoInfoContainer
					.findViewById(R.id.hongbao_count);
			if (hongBaoCountTV != null) {
				hongBaoCountTV.setText(String.valueOf(count));
			}
			TextView hongBaoTotalTV = (TextView) hongBaoInfoContainer
					.findViewById(R.id.hongbao_total);
			if (hongBaoTotalTV != null) {
				hongBaoTotalTV.setText(String
						.valueOf((float) redPacketLogDBHelper.getTotalValue()
								/ (float) 100));
			}
		}
	}

	/**
	 * Calls the cloud function initCommonSetting and expects a JSON object with a CommonConfigure
	 * member. Each key is read with a getter that throws JSONException when the key is missing or
	 * mistyped. That aborts the remaining setters while the earlier ones stay applied. A failed
	 * call or null result is only logged.
	 */
	private void getCommonSetting() {

		String name = "initCommonSetting";
		AsyncCustomEndpoints cloudCode = new AsyncCustomEndpoints();
		cloudCode.callEndpoint(name, new CloudCodeListener() {
			@Override
			public void done(Object object, BmobException e) {
				if (e == null && object != null) {
					try {
						JSONObject resultObj = new JSONObject(
								object.toString());
						JSONObject commonSettings = resultObj
								.getJSONObject("CommonConfigure");

						Util.setRedpacketCourseURl(commonSettings
								.getString("redpacketCourseURl"));
						Util.setLatestVersion(commonSettings
								.getString("latestVersion"));
						Util.setShouldOpenAllPay(commonSettings
								.getBoolean("shouldOpenAllPay"));
						Util.setPayAllMoney(commonSettings
								.getDouble("payAllMoney"));
						Util.setPercent(commonSettings.getString("percent"));
						Util.setShouldUseBombPay(commonSettings
								.getBoolean("shouldUseBombPay"));
						Util.setShouldDisplayAliPay(commonSettings
								.getBoolean("shouldDisplayAliPay"));
						Util.setShouldDisplayWeChatPay(commonSettings
								.getBoolean("shouldDisplayWeChatPay"));
						Util.setShouldBackToHome(commonSettings
								.getBoolean("shouldBackToHome"));
						Util.setShouldGiveFiveStar(commonSettings
								.getBoolean("shouldGiveFiveStar"));
						Util.setPayAutoGetRPMoney(commonSettings
								.getDouble("payAutoGetRPMoney"));
						Util.setPayAllVipMoney(commonSettings
								.getDouble("payAllVipMoney"));
						Util.setPayRingtoneMoney(commonSettings
								.getDouble("payRingtoneMoney"));
						Util.setPayScreenOffMoney(commonSettings
								.getDouble("payScreenOffMoney"));
						Util.setPayUnlockPswMoney(commonSettings
								.getDouble("payUnlockPswMoney"));
						Util.setPayDelaytimeMoney(commonSettings
								.getDouble("payDelaytimeMoney"));
						Util.setPayExculeWordMoney(commonSettings
								.getDouble("payExculeWordMoney"));
						Util.setPayAutoReplyMoney(commonSettings
								.getDouble("payAutoReplyMoney"));
						Util.setPayProtectMoney(commonSettings
								.getDouble("payProtectMoney"));
					 Util.setPayLogMoney(commonSettings
					 .getDouble("payLogMoney"));
					 Util.setContactUs(commonSettings.getString("contactUs"));
					 Util.setWechatId(commonSettings.getString("wechatId"));
					 Util.setShouldAddWechat(commonSettings.getBoolean("shouldAddWeChat1"));
					 Util.setUpdateContent(commonSettings.getString("updateContent"));




					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				} else {
					Log.i(TAG, "done " + (e == null ? null : e.getMessage()));
				}
			}
		});

	}

	/**
	 * Calls initAllPay, takes payMoneyConfigurelist and picks the element at the position Util
	 * maps the channel string to. The app URL and shouldOpenPay are set for every position.
	 * shouldOpenOffLine is read only for positions other than 3 and 4.
	 */
	private void getAllPay() {
		String name = "initAllPay";
		AsyncCustomEndpoints cloudCode = new AsyncCustomEndpoints();
		cloudCode.callEndpoint(name, new CloudCodeListener() {
			@Override
			public void done(Object object, BmobException e) {
				if (e == null && object != null) {
					try {
						Log.i(TAG, "getAllPay sucessfully");
						JSONObject resultObj = new JSONObject(
								object.toString());
						JSONObject payLists = resultObj
								.getJSONObject("payMoneyConfigure");

						JSONArray jsonArray = payLists
								.getJSONArray("payMoneyConfigurelist");
						int pos = Util.getPosByChannel(Util.getchannelStr());
						JSONObject oj = (JSONObject) jsonArray.opt(pos);

						Util.setAppUrl(oj.getString("appUrl"));
						if (pos == 3 || pos == 4) {
							Util.setShouldOpenPay(oj.getBoolean("shouldOpenPay"));
						}

						else {
							if (pos == 0) {
								Util.setShouldOpenPay(oj
										.getBoolean("shouldOpenPay"));
								Util.setShouldOffLineSale(oj
										.getBoolean("shouldOpenOffLine"));
							} else {
								Util.setShouldOpenPay(oj
										.getBoolean("shouldOpenPay"));
								Util.setShouldOffLineSale(oj
										.getBoolean("shouldOpenOffLine"));
							}
						}

					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else {
					Log.i(TAG, "done " + (e == null ? null : e.getMessage()));
				}
			}
		});
	}

	/**
	 * Looks up UserTable rows whose deviceId equals this phone's IMEI. Results reach
	 * updateVipState only on success, and an error is dropped without logging.
	 */
	private void queryVipStateFromService() {

		UserTable mUserTableBeforeBuy = new UserTable();
		String mImei = Util.getPhoneImei(this);

		mUserTableBeforeBuy.setDeviceId(mImei);

		BmobQuery<UserTable> bmobQuery = new BmobQuery<UserTable>();
		bmobQuery.addWhereEqualTo("deviceId", mImei);
		bmobQuery.findObjects(new FindListener<UserTable>() {
			@Override
			public void done(List<UserTable> list, BmobException e) {
				if (e == null) {
					Log.i(TAG, "queryVipStateFromService sucessfully");
					updateVipState(list);
				}
			}
		});
	}

	private void updateVipState(List<UserTable> list) {
		// An empty result keeps whatever VIP flags were stored before.
		if (list != null && list.size() == 0) { // Nothing have queried
			return;
		} else {
			SharedPreferences.Editor prefs = PreferenceManager
					.getDefaultSharedPreferences(CircleActivity.this).edit();
			// Each row overwrites the same keys and commits, so with several rows for one device
			// the last row's values win.
			for (UserTable userTable : list) {
				mObjectId = userTable.getObjectId();
				prefs.putBoolean("ShouldOpenPay",
						userTable.isShouldOpenPay());
				Util.setShouldOpenPay(userTable.isShouldOpenPay());

				prefs.putBoolean("HasBuyAutoGetRPVip",
						userTable.isHasBuyAutoGetRPVip());
				prefs.putBoolean("HasBuyAllVip", userTable.isHasBuyAllVip());
				prefs.putBoolean("HasBuyRingtoneVip",
						userTable.isHasBuyRingtoneVip());
				prefs.putBoolean("HasBuyScreenOffVip",
						userTable.isHasBuyScreenOffVip());

				prefs.putBoolean("HasBuyUnlockPSWVip",
						userTable.isHasBuyUnlockPSWVip());
				prefs.putBoolean("HasBuyDelaytimeVip",
						userTable.isHasBuyDelaytimeVip());

				prefs.putBoolean("HasBuyExculeWordVip",
						userTable.isHasBuyExculeWordVip());
				prefs.putBoolean("HasBuyAutoReplyVip",
						userTable.isHasBuyAutoReplyVip());
				prefs.putBoolean("HasBuyProtectionVip",
						userTable.isHasBuyProtectionVip());
				prefs.commit();
			}

		}

	}
}
