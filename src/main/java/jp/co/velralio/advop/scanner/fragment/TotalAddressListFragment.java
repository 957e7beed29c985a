/*
 * Shows the destinations held in the application's DestinationSettingDataHolder as a list, either
 * read-only or editable, chosen by the "isReadOnly" argument. onAttach fetches the holder,
 * onCreateView inflates a layout for the chosen mode, and onActivityCreated builds
 * TotalAddListAdapter over mUiDataList with the list hidden. Each onResume refills the list from
 * the holder through actUpdateDestinations. getView picks each row's icon and To/Cc/Bcc label by
 * finding the item's row in the parallel tables TYPE_STRING_CANDIDATES and RESOURCE_ID_CANDIDATES.
 * In editable mode a tap stores the item as selected and opens AddressActivity in edit mode.
 */
package jp.co.velralio.advop.scanner.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.activity.AddressActivity;
import jp.co.velralio.advop.scanner.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ImageResource;
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanBuzzer;
import jp.co.velralio.advop.scanner.widget.NoWordWrapTextView;
import jp.co.velralio.advop.simpleapp.common.KeyAvailability;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting.DestinationKind;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting.MailToCcBcc;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.MailAddressManualDestinationSetting;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry.EntryKind;

public class TotalAddressListFragment extends ListFragment {
	/**
	 * The Constant POS_DEST_TEXT.
	 */
	private static final int POS_DEST_TEXT = 2;

	/**
	 * Label codes stored in the third column of RESOURCE_ID_CANDIDATES and matched by the switch
	 * in getView; the folder row holds -1 instead, which falls to the default case and hides the
	 * label.
	 */
	private static final int TO = 1;

	private static final int CC = 2;

	private static final int BCC = 3;

	/**
	 * TAG.
	 */
	private static final String TAG = "KS:FG:TALi";

	/**
	 * Fragment Type candidates to be shown in UI.
	 */
	private static final String[][] TYPE_STRING_CANDIDATES = {
			{ DestinationKind.MAIL.toString(), MailToCcBcc.TO.toString() },
			{ DestinationKind.MAIL.toString(), MailToCcBcc.CC.toString() },
			{ DestinationKind.MAIL.toString(), MailToCcBcc.BCC.toString() },
			{ DestinationKind.MAIL.toString(), MailToCcBcc.TO.toString() },
			{ DestinationKind.FOLDER.toString(), "" },
			{ DestinationKind.MAIL.toString(), MailToCcBcc.TO.toString() } };

	/**
	 * Resource candidates to be shown in UI.
	 */
	private static final int[][] RESOURCE_ID_CANDIDATES = {
			{ R.raw.sim_icon_sendtype_mail, R.raw.sim_icon_sendtype_mailgroup,
					TO },
			{ R.raw.sim_icon_sendtype_mail, R.raw.sim_icon_sendtype_mailgroup,
					CC },
			{ R.raw.sim_icon_sendtype_mail, R.raw.sim_icon_sendtype_mailgroup,
					BCC },
			{ R.raw.sim_icon_sendtype_mail, R.raw.sim_icon_sendtype_mailgroup,
					TO },
			{ R.raw.sim_icon_sendtype_folder,
					R.raw.sim_icon_sendtype_foldergroup, -1 },
			{ R.raw.sim_icon_sendtype_mail, R.raw.sim_icon_sendtype_mailgroup,
					TO } };

	/**
	 * Backing list handed to the adapter, so the adapter's clear and add calls in
	 * actUpdateDestinations change this list directly.
	 */
	private final List<UiData> mUiDataList = new ArrayList<UiData>();

	private TotalAddListAdapter mAdapter;

	protected Handler handler = new Handler();

	private ScanApplication mScanApplication;

	private View mRoot;

	private DestinationSettingDataHolder mDestinationSettingDataHolder;

	/** read-only */
	private boolean mIsReadOnlyList;

	/**
	 * Both fields set here are used later by actUpdateDestinations and onListItemClick, which the
	 * lifecycle only calls after attach.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mScanApplication = (ScanApplication) activity.getApplication();
		mDestinationSettingDataHolder = mScanApplication
				.getDestinationSettingDataHolder();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Arguments must be set; if the key is absent getBoolean returns false and the editable
		// layout is used.
		mIsReadOnlyList = getArguments().getBoolean("isReadOnly");

		if (mIsReadOnlyList) {
			mRoot = inflater.inflate(
					R.layout.frg_totaladdress_addresslist_top, container,
					false);
		} else {
			mRoot = inflater.inflate(
					R.layout.frg_totaladdress_addresslist_pop, container,
					false);
		}

		// ListFragment's internal progress / list container IDs
		ProgressBar pBar = (ProgressBar) mRoot
				.findViewById(android.R.id.progress);
		((LinearLayout) pBar.getParent()).setId(16711682);
		ListView listView = (ListView) mRoot.findViewById(android.R.id.list);
		listView.setItemsCanFocus(true);// ListView内のボタンにフォーカスを当て、クリック可能にする
		listView.setVerticalFadingEdgeEnabled(true);
		((FrameLayout) listView.getParent()).setId(16711683);

		return mRoot;
	}

	@Override
	public void onActivityCreated(final Bundle bundle) {
		super.onActivityCreated(bundle);
		// Retaining the instance keeps mUiDataList and the mode flag across activity recreation.
		this.setRetainInstance(true);

		// 現在のリストの内容を、空にしておく
		setListAdapter(null);

		// The header exists only in editable mode and is added before the adapter is set, which
		// older ListView versions require; it is why onListItemClick subtracts one from the
		// position.
		if (!mIsReadOnlyList) {
			// ListViewのヘッダ
			View footer = LayoutInflater.from(
					getActivity().getApplicationContext()).inflate(
					R.layout.listview_header_14, null, false);
			getListView().addHeaderView(footer, null, false);
		}

		mAdapter = new TotalAddListAdapter(getActivity()
				.getApplicationContext(), mUiDataList);
		setListAdapter(mAdapter);

		// The list stays hidden behind the progress view until actUpdateDestinations calls
		// setListShown(true).
		setListShown(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding on every resume lets changes made to the holder while another screen was in
		// front, such as in AddressActivity, appear on return.
		actUpdateDestinations();
		Log.i(TAG, "onResume");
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
		// Drops any callbacks still queued on the handler so none run against a destroyed view.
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
		// In editable mode the header sits at position 0, so a tap at position 3 maps to adapter
		// item 2.
		int newposition = position - 1;
		Log.i(TAG,"listClick pos:" + newposition + " id:" + id);
		
		if (!mIsReadOnlyList) {
			ScanBuzzer.play();
			UiData data = mAdapter.getItem(newposition);
			// The tapped item goes into the shared holder so the started activity can find it;
			// hiding the back key is also recorded there.
			mDestinationSettingDataHolder.setSelectedItem(data.item);

			mDestinationSettingDataHolder.setBackKeyVisibility(View.INVISIBLE);
			// The same request code is stored in the application and passed to the activity's
			// startActivityForResult, so the result goes to the activity's onActivityResult rather
			// than to this fragment.
			mScanApplication.setActivityReqCode(1000);
			Intent intent = new Intent(getActivity().getApplicationContext(),
					AddressActivity.class);
			intent.putExtra("ADDRESS_CUR_MODE", "MODE_EDIT");
			getActivity().startActivityForResult(intent, 1000);
		}
	}
	
	/**
	 * Reloads the current destinations into the list.
	 */
	private void actUpdateDestinations() {
		// mAdapter is null until onActivityCreated has run; the guard skips the reload in that
		// case.
		if (mAdapter != null) {
			DestinationSetting destinationSetting = mDestinationSettingDataHolder
					.getDestinationSetting();
			// not sorted
			mAdapter.clear();
			for (DestinationSettingItem item : destinationSetting.getItems()) {
				mAdapter.add(new UiData(item));
			}
			if (mIsReadOnlyList) {
				// In read-only mode the selection moves to the end so the last destinations are in
				// view.
				getListView().setSelection(getListView().getCount());
			}
			setListShown(true);
		}
	}

	/**
	 * The Class ViewHolder.
	 */
	private class ViewHolder {

		/**
		 * The img_type.
		 */
		public ImageView img_type;
		/**
		 * The txt_disp.
		 */
		public NoWordWrapTextView txt_disp;
		/**
		 * The txt_dest.
		 */
		public TextView txt_dest;
	}

	/**
	 * Wraps one DestinationSettingItem as the adapter's element type.
	 */
	private class UiData {
		DestinationSettingItem item;

		public UiData(DestinationSettingItem item) {
			super();
			this.item = item;
		}
	}

	/**
	 * Passes resource id 0 to ArrayAdapter because getView inflates its own row layouts for each
	 * mode.
	 */
	public class TotalAddListAdapter extends ArrayAdapter<UiData> {

		/** The inflater. */
		private LayoutInflater inflater;

		public TotalAddListAdapter(Context context, List<UiData> objects) {
			super(context, 0, objects);

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {

			ViewHolder holder;
			// A null view means no recycled row is available, so the row is inflated once and its
			// child views are cached in a ViewHolder tag.
			if (view == null) {
				holder = new ViewHolder();
				if (mIsReadOnlyList) {
					view = inflater
							.inflate(
									R.layout.listview_row_totaladdress_addresslist_readonly,
									arg2, false);
				} else {
					view = inflater
							.inflate(
									R.layout.listview_row_totaladdress_addresslist_editable,
									arg2, false);
				}
				holder.img_type = (ImageView) view.findViewById(R.id.img_type);
				holder.txt_disp = (NoWordWrapTextView) view
						.findViewById(R.id.txt_disp);
				holder.txt_dest = (TextView) view.findViewById(R.id.txt_dest);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			final UiData data = mAdapter.getItem(position);

			String disp_str = null;
			if (data.item instanceof AddressbookDestinationSetting) {
				final AddressbookDestinationSetting destinationSetting = (AddressbookDestinationSetting) data.item;
				// Finds the first table row whose kind matches and, for mail, whose To/Cc/Bcc also
				// matches; a folder matches on kind alone. For example MAIL with CC stops at row 1
				// (mail icons, CC label), and FOLDER stops at row 4 (folder icons, code -1).
				int pos = 0;
				for (; pos < TYPE_STRING_CANDIDATES.length; pos++) {
					if (TYPE_STRING_CANDIDATES[pos][0]
							.equals(destinationSetting.getDestinationKind()
									.toString())
							&& (destinationSetting.getDestinationKind() == DestinationKind.FOLDER || TYPE_STRING_CANDIDATES[pos][1]
									.equals(destinationSetting.getMailToCcBcc()
											.toString()))) {
						break;
					}
				}

				// グループの場合はグループアイコン
				if (destinationSetting.getEntryKind() == EntryKind.GROUP) {
					holder.img_type.setImageDrawable(ImageResource
							.getImageDrawable(getResources(),
									RESOURCE_ID_CANDIDATES[pos][1]));
				} else {
					holder.img_type.setImageDrawable(ImageResource
							.getImageDrawable(getResources(),
									RESOURCE_ID_CANDIDATES[pos][0]));
				}

				// POS_DEST_TEXT is 2, the column holding the TO, CC or BCC code for this row.
				int res_text_id = RESOURCE_ID_CANDIDATES[pos][POS_DEST_TEXT];
				// readonly画面の場合、TO,CC,BCCの文字は表示しない。
				if (!mIsReadOnlyList) {
					// Visibility is reset before the switch because a recycled row may have been
					// hidden by an earlier folder item.
					holder.txt_dest.setVisibility(View.VISIBLE);
					switch (res_text_id) {
					case TO:
						holder.txt_dest.setText(R.string.txid_scan_g_total_to);
						break;
					case CC:
						holder.txt_dest.setText(R.string.txid_scan_g_total_cc);
						break;
					case BCC:
						holder.txt_dest.setText(R.string.txid_scan_g_total_bcc);
						break;
					default:
						holder.txt_dest.setVisibility(View.INVISIBLE);
						break;
					}
				}
				disp_str = destinationSetting.getName();
			} else if (data.item instanceof MailAddressManualDestinationSetting) {
				final MailAddressManualDestinationSetting destinationSetting = (MailAddressManualDestinationSetting) data.item;
				int pos = 0;
				// Manual mail addresses match on To/Cc/Bcc only, without comparing kind; for
				// example BCC stops at row 2 and shows the BCC label.
				for (; pos < TYPE_STRING_CANDIDATES.length; pos++) {
					if (TYPE_STRING_CANDIDATES[pos][1]
							.equals(destinationSetting.getMailToCcBcc()
									.toString())) {
						break;
					}
				}
				holder.img_type.setImageDrawable(ImageResource
						.getImageDrawable((getResources()),
								RESOURCE_ID_CANDIDATES[pos][0]));

				int res_text_id = RESOURCE_ID_CANDIDATES[pos][POS_DEST_TEXT];
				if (!mIsReadOnlyList) {
					holder.txt_dest.setVisibility(View.VISIBLE);
					switch (res_text_id) {
					case TO:
						holder.txt_dest.setText(R.string.txid_scan_g_total_to);
						break;
					case CC:
						holder.txt_dest.setText(R.string.txid_scan_g_total_cc);
						break;
					case BCC:
						holder.txt_dest.setText(R.string.txid_scan_g_total_bcc);
						break;
					default:
						holder.txt_dest.setVisibility(View.INVISIBLE);
						break;
					}
				}
				// Manual entries show their mail address, while address-book entries show the
				// entry name.
				disp_str = destinationSetting.getMailAddress();
			}

			// disp_str stays null when the item is neither of the two handled types.
			holder.txt_disp.setTextWithWrap(disp_str);

			if (!mIsReadOnlyList) {
				// In this branch isEnabled returns true for every position, so all editable rows
				// are made available as keys.
				KeyAvailability.setKeyAvailability(view, isEnabled(position));
			}

			return view;
		}

		/**
		 * Returning false in read-only mode disables every row, so ListView does not deliver taps
		 * to onListItemClick.
		 */
		@Override
		public boolean isEnabled(int position) {
			// 読み取り専用なら、false
			return !mIsReadOnlyList;
		}
	}

}
