/*
 * Builds the original-document settings menu. On activity creation it reads the current
 * orientation, side and scan size from the application's ScanSettingDataHolder and turns each one
 * into a UiData row, skipping any setting that has no value. ScanSetMenuOriginalAdapter then binds
 * the rows, choosing a wide or normal row layout and showing feedback text and icons. Tapping a
 * row plays the buzzer and asks the host activity, through ScanSetOperationManagerInterface, to
 * open the matching setting screen, and the OK button reports an OK press. The host and both data
 * holders are captured in onAttach, which must run before onActivityCreated and getView, and a
 * click flag lets one row tap through per resume.
 */
package jp.co.velralio.advop.scanner.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.activity.ScanSetOperationManagerInterface;
import jp.co.velralio.advop.scanner.application.ImageResource;
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanBuzzer;
import jp.co.velralio.advop.scanner.application.ScanSettingDataHolder;
import jp.co.velralio.advop.scanner.application.SystemDataHolder;
import jp.co.velralio.advop.scanner.resources.common.ScanSettingData;
import jp.co.velralio.advop.ssdk.function.attribute.MediaSizeName;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalReverseOrientation;

/**
 * 原稿設定メニュー画面のフラグメント
 */
public class ScanSetMenuOriginalFragment extends ListFragment {
	private static final String TAG = "KS:FG:SMOr";
	private static final int NO_RES_ID = -1;
	private static final int TITLE_RES_ID = R.string.txid_scan_t_original_menu_title;

	public static final String UNIT_MM = "mm";
	/**
	 * Compared with the SystemDataHolder display length unit in getView; any other value takes the
	 * millimetre branch.
	 */
	public static final String UNIT_INCH = "inch";

	/** UIスレッド用ハンドラ */
	protected Handler handler = new Handler();

	/** フラグメントが配置されたActivity */
	private ScanSetOperationManagerInterface mOpeManager;

	/**
	 * Holds one row for each KEYS entry whose setting has a value; it is built in
	 * onActivityCreated and the adapter is created over this same list.
	 */
	private List<UiData> mUiDataList;

	private ScanSetMenuOriginalAdapter mAdapter;

	/** 設定データ */
	private ScanSettingDataHolder mScanSettingDataHolder;
	/**
	 * Only its display length unit is read here, to decide how a custom size is printed.
	 */
	private SystemDataHolder mSystemDataHolder;

	/** 最上段に表示した項目に対応するボタンか判別するためのkey-value */
	private final static int SETTING_ORIENTATION = 0;					// 原稿の向き
	private final static int SETTING_SIDE = 1;							// 片面・両面
	private final static int SETTING_SCANSIZE = 2;						// サイズ指定

	/**
	 * Marker stored in feedback_text_id1 and feedback_text_id2 for a custom scan size; getView
	 * checks for it before treating feedback_text_id1 as a string resource, and prints the custom
	 * name and dimensions instead.
	 */
	private final static int CUSTOM_RES_ID = 1;;

	/** 画面に表示する設定一覧の要素 */
	private final static int[][] KEYS = new int[][] {
		{ SETTING_ORIENTATION, R.string.txid_scan_b_original_menu_direction,
			R.string.txid_scan_g_original_menu_direction_guide,
			R.raw.sim_icon_orgmenu_orgset },
		{ SETTING_SIDE, R.string.txid_scan_b_original_menu_paperside,
			R.string.txid_scan_g_original_menu_paperside_guide,
			R.raw.sim_icon_orgmenu_orgside },
		{ SETTING_SCANSIZE, R.string.txid_scan_b_original_menu_size,
			R.string.txid_scan_b_original_menu_size_guide,
			R.raw.sim_icon_orgmenu_size },
	};

	/**
	 * リスナボタンのクリックイベントを受け付ける状態にする為のフラグ
	 * (画面表示直後、ボタンが1度しかクリックされない状態にするためのフラグ)
	 */
	private boolean mIsButtonClick = true;

	/**
	 * ボタンコンポーネントに対応するViewコンポーネント(高速にアクセスするためにキャッシュしてLayoutInflaterから呼ばれるたびに呼び出すことを避ける)
	 */
	private class ViewHolder {
		TextView text_settingname;
		TextView text_settingguide;
		ImageView img_guideicon;

		TextView text_fb_line1;
		TextView text_fb_line2;
		ImageView img_selecticon;
		ImageView img_selecticon_r;
		ImageView img_slide;
	}

	/**
	 * 表示データ
	 */
	private class UiData {
		/**
		 * Resource ids of the row's title, guide text and guide icon, copied from columns 1 to 3
		 * of a KEYS entry; onListItemClick also uses title_id to identify the row.
		 */
		int title_id;
		int guide_id;
		int guide_icon_id;
		boolean isEnabled = true;
		/**
		 * NO_RES_ID hides the matching view in getView; feedback_text_id1 may instead hold
		 * CUSTOM_RES_ID.
		 */
		int feedback_text_id1 = NO_RES_ID;
		int feedback_text_id2 = NO_RES_ID;
		int select_icon_id = NO_RES_ID;
		int select_icon_id_r = NO_RES_ID;
		/**
		 * Set only for a custom size; the width and height strings are parsed as numbers and
		 * treated as millimetres, either rounded with the mm label or passed to convertMM2INCH.
		 */
		String custom_size_name;
		String custom_size_width;
		String custom_size_height;

		public UiData(int title_id, int guide_id, int guide_icon_id) {
			this.title_id = title_id;
			this.guide_id = guide_id;
			this.guide_icon_id = guide_icon_id;
		}
	}

	/**
	 * Binds UiData rows to list views; the row layout is chosen by isWideMachine each time a new
	 * view is inflated.
	 */
	public class ScanSetMenuOriginalAdapter extends ArrayAdapter<UiData> {
		private LayoutInflater inflater;

		public ScanSetMenuOriginalAdapter(Context context, List<UiData> objects) {
			super(context, 0, objects);
			inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when there is no view to recycle; the ViewHolder stored in
			// the tag saves repeating the findViewById lookups on reuse.
			if (convertView == null) {
				if (mScanSettingDataHolder.isWideMachine()) {
					convertView = inflater.inflate(
						R.layout.listview_row_scanset_menu_original_wide, parent, false);
				} else {
					convertView = inflater.inflate(
						R.layout.listview_row_scanset_menu_original, parent, false);
				}

				holder = new ViewHolder();
				holder.text_settingname = (TextView) convertView
					.findViewById(R.id.text_title);
				holder.text_settingguide = (TextView) convertView
					.findViewById(R.id.text_guide);
				holder.img_guideicon = (ImageView) convertView
					.findViewById(R.id.img_guide_icon);
				holder.text_fb_line1 = (TextView) convertView
					.findViewById(R.id.text_fb_line1);
				holder.text_fb_line2 = (TextView) convertView
					.findViewById(R.id.text_fb_line2);
				holder.img_selecticon = (ImageView) convertView
					.findViewById(R.id.img_select_icon);
				holder.img_selecticon_r = (ImageView) convertView
					.findViewById(R.id.img_select_icon_r);
				holder.img_slide = (ImageView) convertView
					.findViewById(R.id.img_slide);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reads through the fragment's mAdapter field, which refers to this adapter once
			// onActivityCreated has assigned it.
			UiData item = mAdapter.getItem(position);
			holder.text_settingname.setText(item.title_id);
			holder.text_settingguide.setText(item.guide_id);
			holder.img_guideicon.setImageDrawable(ImageResource
				.getImageDrawable(getResources(), item.guide_icon_id));
			holder.img_slide.setVisibility(View.VISIBLE);
			if (item.feedback_text_id1 != NO_RES_ID) {
				holder.text_fb_line1.setVisibility(View.VISIBLE);
				if (item.feedback_text_id1 == CUSTOM_RES_ID) {
					holder.text_fb_line1.setText(item.custom_size_name);
					// 単位を設定からとってきて整形する
					if (mSystemDataHolder.getDisplayLengthUnit()
						.equals(UNIT_INCH)) {
						// In inch mode each dimension goes through convertMM2INCH with argument 1,
						// and the inch label string is appended after "WidthXHeight".
						String width = ScanSettingDataHolder.convertMM2INCH(item.custom_size_width, 1);
						String height = ScanSettingDataHolder.convertMM2INCH(item.custom_size_height, 1);
						String inch = getContext().getResources()
							.getText(R.string.txid_scan_f_originalsize_inch)
							.toString();
						holder.text_fb_line2.setText(width + "X" + height + inch);
					} else {
						String mm = getContext().getResources()
							.getText(R.string.txid_scan_f_originalsize_mm)
							.toString();
						// In mm mode each string is parsed and rounded; for example, "210.4" and
						// "297" become "210X297" followed by the mm label. Double.parseDouble
						// throws on null or non-numeric text.
						holder.text_fb_line2.setText((int) Math.round(Double.parseDouble(item.custom_size_width)) +
							"X" + (int) Math.round(Double.parseDouble(item.custom_size_height)) + mm);
					}
				} else {
					holder.text_fb_line1.setText(item.feedback_text_id1);
				}
			} else {
				holder.text_fb_line1.setVisibility(View.GONE);
			}
			if (item.feedback_text_id2 != NO_RES_ID) {
				holder.text_fb_line2.setVisibility(View.VISIBLE);

			} else {
				holder.text_fb_line2.setVisibility(View.GONE);
			}
			// Each icon is shown only when an id was set: orientation and side set the left icon,
			// and a non-custom size sets the right one.
			if (item.select_icon_id != NO_RES_ID) {
				holder.img_selecticon.setVisibility(View.VISIBLE);
				holder.img_selecticon.setImageDrawable(ImageResource
					.getImageDrawable(getResources(), item.select_icon_id));
			} else {
				holder.img_selecticon.setVisibility(View.GONE);
			}
			if (item.select_icon_id_r != NO_RES_ID) {
				holder.img_selecticon_r.setVisibility(View.VISIBLE);
				holder.img_selecticon_r.setImageDrawable(ImageResource
					.getImageDrawable(getResources(), item.select_icon_id_r));
			} else {
				holder.img_selecticon_r.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes the ListView ask isEnabled for each row, so a row whose
			// isEnabled is false accepts no clicks.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			UiData item = getItem(position);
			return item.isEnabled;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host must implement ScanSetOperationManagerInterface. The holders come from
		// ScanApplication and are read later in onActivityCreated and getView.
		try {
			mOpeManager = (ScanSetOperationManagerInterface) activity;
			mScanSettingDataHolder = ((ScanApplication) activity.getApplication()).getScanSettingDataHolder();
			mSystemDataHolder = ((ScanApplication) activity.getApplication()).getSystemDataHolder();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
				+ " must implement ScanSetOperationManagerInterface");
		}
	}

	/** ルートビュー */
	private View mRoot;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		// インフレーターからビューを生成
		mRoot = inflater.inflate(R.layout.frg_scanset_menu_original,
			container, false);
		// バックボタン非表示
		FrameLayout button_back = (FrameLayout) mRoot.findViewById(R.id.btn_back);
		// INVISIBLE rather than GONE keeps the back control's space in the layout.
		button_back.setVisibility(View.INVISIBLE);

		// OKボタン
		Button btn_ok = (Button) mRoot.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK only reports the press to the host; this fragment stores nothing itself.
				mOpeManager.notifyOkKeyPress();
			}
		});

		// タイトル設定
		TextView title = (TextView) mRoot.findViewById(R.id.txt_window_title);
		title.setText(TITLE_RES_ID);

		return mRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The fragment is retained across configuration changes, so its fields outlive activity
		// re-creation, while the list below is rebuilt with each new view.
		setRetainInstance(true);
		setListAdapter(null);

		// リストビューのヘッダー追加
		LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());
		View header = inflater.inflate(R.layout.listview_header, null, false);
		// Passing false for isSelectable makes the header unclickable. The header takes position
		// 0, so onListItemClick subtracts one. It is added before setAdapter below, which older
		// platform versions require.
		getListView().addHeaderView(header, null, false);

		// A snapshot of the current selections: the rows are built from these values once and are
		// not refreshed while this view exists.
		ScanSettingData originalOrientation = mScanSettingDataHolder.getSelectedOriginalOrientation();
		OriginalReverseOrientation originalReverseOrientation = mScanSettingDataHolder
			.getSelectedOriginalReverseOrientation();
		ScanSettingData side = mScanSettingDataHolder.getSelectedSide();
		ScanSettingData originalSize = mScanSettingDataHolder
			.getSelectedOriginalSize();
		String customLabel = mScanSettingDataHolder.getCustomSizeName();
		String customXRange = mScanSettingDataHolder.getCustomSizeXRange();
		String customYRange = mScanSettingDataHolder.getCustomSizeYRange();

		mUiDataList = new ArrayList<UiData>();
		// Each KEYS entry is {setting key, title, guide, guide icon}. A setting with no value is
		// skipped by continue, so list positions need not match the setting keys.
		for (final int[] key : KEYS) {
			UiData data = new UiData(key[1], key[2], key[3]);
			switch (key[0]) {
				case SETTING_ORIENTATION:
						// 設定値が無い項目は表示しない
						if (originalOrientation == null) {
							continue;
						}
						if (mScanSettingDataHolder.isWideMachine()) {
							// 機種設定：ワイド
							if (originalOrientation.getFeedbackTextResId() ==
								R.string.txid_cmn_b_orgdir_readable) {
								if (OriginalReverseOrientation.OFF ==
									originalReverseOrientation) {
									// 読みやすい（原稿の上辺を上にする）
									data.feedback_text_id1
										= R.string.txid_cmn_f_orgdir_readable;
									data.select_icon_id
										= R.drawable.sim_icon_readable02_01;
								} else {
									// 回転して読む：180°
									data.feedback_text_id1
										= R.string.txid_cmn_f_orgdir_unreadable_180;
									data.select_icon_id
										= R.drawable.sim_icon_readable02_03;
								}
							} else if (originalOrientation.getFeedbackTextResId() ==
								R.string.txid_cmn_b_orgdir_unreadable) {
								if (OriginalReverseOrientation.OFF ==
									originalReverseOrientation) {
									// 回転して読む：270°
									data.feedback_text_id1
										= R.string.txid_cmn_f_orgdir_unreadable_270;
									data.select_icon_id
										= R.drawable.sim_icon_readable02_04;
								} else {
									// 回転して読む：90°
									data.feedback_text_id1
										= R.string.txid_cmn_f_orgdir_unreadable_90;
									data.select_icon_id
										= R.drawable.sim_icon_readable02_02;
								}
							}
						} else {
							// 機種設定：ノーマル
							if (originalOrientation.getFeedbackTextResId() ==
								R.string.txid_cmn_b_orgdir_readable) {
								data.feedback_text_id1
									= R.string.txid_cmn_f_orgdir_readable;
							} else if (originalOrientation.getFeedbackTextResId() ==
								R.string.txid_cmn_b_orgdir_unreadable) {
								data.feedback_text_id1
									= R.string.txid_cmn_f_orgdir_unreadable;
							}
							// On a normal machine only the text is mapped; the icon comes straight
							// from the selected orientation.
							data.select_icon_id = originalOrientation.getFeedbackIconResId();
						}
					break;
				case SETTING_SIDE:
						if (side == null) {
							continue;
						}
						// Side uses the menu variant of its feedback text.
						data.feedback_text_id1 = side.getFeedbackTextResIdMenu();
						data.select_icon_id = side.getFeedbackIconResId();
					break;
				case SETTING_SCANSIZE:
						if (originalSize == null) {
							continue;
						}

						// Both custom landscape and custom size count as custom; the row then
						// carries the name and the raw X/Y range strings from the holder instead
						// of a text resource.
						if (originalSize.getResource().equals(MediaSizeName.CUSTOM_LANDSCAPE.toString()) ||
							originalSize.getResource().equals(MediaSizeName.CUSTOM_SIZE.toString())) {
							data.feedback_text_id1 = CUSTOM_RES_ID;
							data.feedback_text_id2 = CUSTOM_RES_ID;
							data.custom_size_name = customLabel;

							data.custom_size_width = customXRange;
							data.custom_size_height = customYRange;
						} else {
							data.feedback_text_id1 = originalSize.getFeedbackTextResId();
							data.select_icon_id_r = originalSize.getFeedbackIconResId();
						}
					break;
			}
			mUiDataList.add(data);
		}

		mAdapter = new ScanSetMenuOriginalAdapter(getActivity()
			.getApplicationContext(), mUiDataList);

		// The adapter is set directly on the ListView after the header is in place.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		getListView().setAdapter(mAdapter);
	}

	@Override
	public void onStart() {
		super.onStart();

		Log.i(TAG, "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();

		// Each resume re-arms the flag that onListItemClick clears, so one tap is accepted per
		// visit, for example after returning from a setting screen.
		mIsButtonClick = true;
	}

	@Override
	public void onPause() {
		super.onPause();

		Log.i(TAG, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();

		Log.i(TAG, "onStop");
	}

	@Override
	public void onDestroyView() {
		// Drops every pending callback and message on the handler so that none runs after the view
		// is gone.
		handler.removeCallbacksAndMessages(null);

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.i(TAG, "onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// ボタンクリックイベントを受け付けるかの判定
		if (mIsButtonClick) {
			// ヘッダーを追加しているので位置が1つずれる
			int pos = position - 1;
			// ListView position 1 is the first data row, which is pos 0.
			Log.i(TAG, "listClick pos:" + pos + " id:" + id);

			if (mAdapter != null) {
				// 連続したクリックを受け付けないようにする
				mIsButtonClick = false;
				ScanBuzzer.play();
				// 押された項目のデータを参照
				UiData uiData = mAdapter.getItem(pos);

				// Rows are matched by title_id rather than by position because skipped settings
				// shift positions; for example, with no orientation value, pos 0 is the side row.
				if (uiData.title_id == KEYS[SETTING_ORIENTATION][1]) {
					// 原稿の向き
					mOpeManager.notifyAskOpenOriginalOrientationSetting();
				} else if (uiData.title_id == KEYS[SETTING_SIDE][1]) {
					// 片面・両面
					mOpeManager.notifyAskOpenOriginalSideSetting();
				} else if (uiData.title_id == KEYS[SETTING_SCANSIZE][1]) {
					// 原稿サイズ
					mOpeManager.notifyAskOpenScansizeSetting();
				}
			}
		}
	}
}
