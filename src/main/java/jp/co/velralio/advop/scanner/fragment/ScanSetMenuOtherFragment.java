/*
 * Builds the other-settings menu, which holds one row, the preview setting. onActivityCreated
 * reads the selected preview value and the available preview labels from ScanSettingDataHolder,
 * maps the value to an on/off feedback text, and disables the row when preview cannot be chosen.
 * ScanSetMenuOhterAdapter binds that row and applies its enabled state through KeyAvailability. A
 * tap on an enabled row plays the buzzer and passes the row's title and feedback ids to the host
 * through notifyAskOpenOtherSetting, and the OK button reports an OK press. The host and data
 * holder come from onAttach, and a click flag admits one tap per resume.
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
import jp.co.velralio.advop.simpleapp.common.KeyAvailability;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FileSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalPreview;

/**
 * その他設定メニュー画面のフラグメント
 */
public class ScanSetMenuOtherFragment extends ListFragment {
	private static final String TAG = "KS:FG:SMOt";
	private static final int NO_RES_ID = -1;
	private static final int TITLE_RES_ID = R.string.txid_scan_t_other_title;

	/** UIスレッド用ハンドラ */
	protected Handler handler = new Handler();

	/** フラグメントが配置されたActivity */
	private ScanSetOperationManagerInterface mOpeManager;

	private ScanSetMenuOhterAdapter mAdapter;

	/**
	 * Holds one UiData for each KEYS entry, built in onActivityCreated and backing the adapter.
	 */
	private List<UiData> mBindDataList;

	/** 設定データ */
	private ScanSettingDataHolder mScanSettingDataHolder;

	/** 最上段に表示した項目に対応するボタンか判別するためのkey-value */
	private final static int SETTING_PREVIEW = 0;						// プレビュー設定
	private final static int SETTING_INIT_SETTING = 1;					// 初期設定

	/** 画面に表示する設定一覧の要素 */
	private final static int[][] KEYS = new int[][] {
		{ SETTING_PREVIEW, R.string.txid_cmn_b_previewsetting,
			R.string.txid_cmn_b_preview_guide, R.raw.sim_icon_other_preview }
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
		TextView text_fb;
		ImageView img_guideicon;
		ImageView img_slide;
		ImageView img_bar;
	}

	/**
	 * 表示データ
	 */
	private class UiData {
		/**
		 * Columns 1 to 3 of a KEYS entry; title_id and feedback_text_id are passed to the host on
		 * click.
		 */
		int title_id;
		int guide_id;
		int guide_icon_id;
		/**
		 * Cleared when preview is unavailable; the adapter then reports the row as disabled and
		 * applies that state to the row view.
		 */
		boolean isEnabled = true;
		/**
		 * NO_RES_ID hides both the feedback text and its bar.
		 */
		int feedback_text_id = NO_RES_ID;

		public UiData(int title_id, int guide_id, int guide_icon_id) {
			this.title_id = title_id;
			this.guide_id = guide_id;
			this.guide_icon_id = guide_icon_id;
		}
	}

	/**
	 * Binds the rows using a single row layout; recycled views reuse the ViewHolder stored in
	 * their tag.
	 */
	public class ScanSetMenuOhterAdapter extends ArrayAdapter<UiData> {
		private LayoutInflater inflater;

		public ScanSetMenuOhterAdapter(Context context, List<UiData> objects) {
			super(context, 0, objects);
			inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
					R.layout.listview_row_scanset_menu_other, parent, false);

				holder = new ViewHolder();
				holder.text_settingname = (TextView) convertView
					.findViewById(R.id.text_title);
				holder.text_settingguide = (TextView) convertView
					.findViewById(R.id.text_guide);
				holder.text_fb = (TextView) convertView
					.findViewById(R.id.text_fb);
				holder.img_guideicon = (ImageView) convertView
					.findViewById(R.id.img_guide_icon);
				holder.img_slide = (ImageView) convertView
					.findViewById(R.id.img_slide);
				holder.img_bar = (ImageView) convertView
					.findViewById(R.id.img_bar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reads through the fragment's mAdapter field, which refers to this adapter once
			// onActivityCreated has assigned it.
			UiData item = mAdapter.getItem(position);
			holder.text_settingname.setText(item.title_id);
			holder.text_settingguide.setText(item.guide_id);
			if (item.feedback_text_id != NO_RES_ID) {
 				holder.text_fb.setVisibility(View.VISIBLE);
 				holder.text_fb.setText(item.feedback_text_id);
 				holder.img_bar.setVisibility(View.VISIBLE);
			} else {
 				// INVISIBLE rather than GONE keeps the row's layout the same whether or not there
 				// is feedback.
 				holder.text_fb.setVisibility(View.INVISIBLE);
 				holder.img_bar.setVisibility(View.INVISIBLE);
			}
			holder.img_guideicon.setImageDrawable(ImageResource
				.getImageDrawable(getResources(), item.guide_icon_id));
			holder.img_slide.setVisibility(View.VISIBLE);

			// Applies the enabled state to the row view itself, while isEnabled below controls
			// whether clicks reach the row.
			KeyAvailability.setKeyAvailability(convertView, item.isEnabled);
			return convertView;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes the ListView ask isEnabled for each row, so a disabled preview
			// row takes no clicks.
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

		// The holder comes from ScanApplication and is read in onActivityCreated; the host must
		// implement ScanSetOperationManagerInterface.
		mScanSettingDataHolder = ((ScanApplication) activity.getApplication())
			.getScanSettingDataHolder();
		try {
			mOpeManager = (ScanSetOperationManagerInterface) activity;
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
		mRoot = inflater.inflate(R.layout.frg_scanset_menu_other,
			container, false);
		// バックボタン非表示
		FrameLayout button_back = (FrameLayout) mRoot.findViewById(R.id.btn_back);
		// INVISIBLE keeps the back control's space in the layout.
		button_back.setVisibility(View.INVISIBLE);

		// OKボタン
		Button btn_ok = (Button) mRoot.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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

		// Retained across configuration changes, while the header and rows below are rebuilt with
		// each new view.
		setRetainInstance(true);
		setListAdapter(null);

		// リストビューのヘッダー追加
		LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());
		View header = inflater.inflate(R.layout.listview_header, null, false);
		// The unselectable header takes position 0, and it is added before setAdapter as older
		// platform versions require.
		getListView().addHeaderView(header, null, false);

		// The preview value is unboxed as a Boolean: true gives the on text and false the off
		// text.
		OriginalPreview preview = mScanSettingDataHolder.getSelectedPreview();
		List<OriginalPreview> previewList = mScanSettingDataHolder.getPreviewLabelList();
		mBindDataList = new ArrayList<UiData>();
		for (final int[] key : KEYS) {
			UiData data = new UiData(key[1], key[2], key[3]);

			switch (key[0]) {
				case SETTING_PREVIEW:
						// データ生成
						if ((Boolean)preview.getValue()) {
							data.feedback_text_id = R.string.txid_cmn_f_on;
						} else {
							data.feedback_text_id = R.string.txid_cmn_f_off;
						}
						// プレビュー不可、または高圧縮PDF選択時は無効
						if (previewList.isEmpty() ||
							!previewList.contains(OriginalPreview.ON) ||
							(mScanSettingDataHolder.getSelectedPdfType()
								.getResource().equals("pdf_high_compress")
							 && mScanSettingDataHolder.getSelectedFileSetting()
								 .getResource().equals(FileSetting.FileFormat.PDF.toString()))) {
							// Disabled when there are no labels, when ON is not among them, or
							// when the PDF type is "pdf_high_compress" and the file format is PDF.
							// A high-compress type with another format leaves the row enabled.
							data.isEnabled = false;
						}
					break;
			}
			mBindDataList.add(data);
		}

		mAdapter = new ScanSetMenuOhterAdapter(getActivity()
			.getApplicationContext(), mBindDataList);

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

		// Re-arms the flag that onListItemClick clears, so one tap is accepted per visit.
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
		// Drops every pending callback and message on the handler before the view is destroyed.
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
			// Here pos equals the KEYS index, because the single entry is never skipped; pos 0 is
			// the preview row.
			Log.i(TAG, "listClick pos:" + pos + " id:" + id);

			if (mAdapter != null) {
				mIsButtonClick = false;
				ScanBuzzer.play();
				// 押された項目に応じた処理
				switch (pos) {
					case SETTING_PREVIEW:
						// プレビュー設定
						UiData uiData = mAdapter.getItem(pos);
						// The host receives the row's title and its current on/off text id.
						mOpeManager.notifyAskOpenOtherSetting(
							uiData.title_id, uiData.feedback_text_id);
						break;
					default:
						break;
				}
			}
		}
	}
}
