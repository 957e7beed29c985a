/*
 * Wraps a ProgramInfoManager so that its calls run on one background HandlerThread, and reports
 * each finished operation through ParentActivity.onProgramInfoManagerResult with a type constant
 * and a code, 0 meaning success. open() starts the thread and queues, in order, opening the
 * manager, loading the slots and listing the preset icons; register, update and delete then post
 * their own work onto that same queue. Slot state lives in parallel arrays indexed by id - 1:
 * names, SHA-1 hex hashes of icon bytes, and weakly held drawables. An LRU cache of raw icon bytes
 * keyed by hash lets a drawable be rebuilt after it is reclaimed. mCount records how far loading
 * has reached, and any call for an id beyond it throws a "now reading" exception with code -99.
 */
package jp.co.velralio.advop.simpleapp.program;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoManager;

/**
 * プログラム情報のやり取りを担う。<br>
 * ProgramInfoManagerとやり取りする処理をラップしたクラス。
 */
public class ProgramManager {
	private static final String TAG = "KA:PR:PrgMgr";

	/**
	 * The cache is weighed in bytes because sizeOf returns the array length, so this is 452 * 1024
	 * = 462,848 bytes of undecoded icon data rather than an entry count.
	 */
	private static final int ICONCACHE_SIZE = 452 * 1024;

	private final ProgramInfoManager mManager;
	private final ParentActivity mActivity;

	/**
	 * Slot count from the manager; every per-slot array has this length, and slot ids 1..mMaxCount
	 * map to indexes 0..mMaxCount-1.
	 */
	private final int mMaxCount;
	/**
	 * Highest slot id read so far by mGetParams, 0 before loading; ids up to this value are
	 * readable.
	 */
	private int mCount;
	/**
	 * Last id asked for by getProgramInfo, so the loader can tell whether a newly loaded batch
	 * covers a slot the UI is waiting on.
	 */
	private int mViewCount;
	private String[] mProgramNames;
	/**
	 * Hex SHA-1 of each slot's icon bytes and the key into mIconCache; null means the slot shows
	 * the activity's default icon.
	 */
	private String[] mProgramIconHashs;
	/**
	 * Held weakly so decoded bitmaps can be reclaimed; getProgramInfo rebuilds them from
	 * mIconCache through the hash.
	 */
	private WeakReference<Drawable>[] mProgramDrawables; // アイコンデータ
	private LruCache<String, byte[]> mIconCache; // キャッシュ

	/**
	 * Preset icon URIs paired with their cache hash; the hash is a placeholder until getPresetIcon
	 * first loads that icon.
	 */
	private List<Pair<Uri, String>> mPresetIconList;
	private MessageDigest mMessageDigest;

	/**
	 * Handler on mHandlerThread; posting here keeps every manager call in the order it was queued.
	 */
	private Handler mExecutor;
	private HandlerThread mHandlerThread;

	/**
	 * Holds either a ready drawable or a resource id; the resource form is resolved each time
	 * getIcon is called.
	 */
	public static class ProgramInfo {
		private CharSequence mText;
		private final Drawable mIcon;
		private final Resources mResources;
		private final Integer mIconResId;

		public ProgramInfo(CharSequence text, Drawable icon) {
			mText = text;
			mIcon = icon;
			mResources = null;
			mIconResId = null;
		}

		public ProgramInfo(CharSequence text, Resources resources, int icon) {
			mText = text;
			mIcon = null;
			mResources = resources;
			mIconResId = icon;
		}

		public CharSequence getName() {
			return mText;
		}

		public Drawable getIcon() {
			if (mResources != null && mIconResId != null) {
				return mResources.getDrawable(mIconResId);
			} else {
				return mIcon;
			}
		}

		protected Integer getIconResId() {
			return mIconResId;
		}
	}

	/**
	 * ProgramInfoManagerのActivityのための、親Activityのメソッド宣言
	 */
	public interface ParentActivity {
		/**
		 * Type codes passed to onProgramInfoManagerResult so the activity can tell which operation
		 * a result code belongs to.
		 */
		public static final int OPEN = 1;
		public static final int REGIST = 2;
		public static final int UPDATE = 3;
		public static final int DELETE = 4;
		public static final int GET_PARAMS = 5;
		public static final int GET_PRESETICONLIST = 6;
		public static final int REGIST_HOMEICON = 7;

		public Resources getResources();

		public int getDefaultIcon(int id);

		public void callProgram(int id);

		public void onProgramInfoManagerResult(int type, int code);

		public void registHomeIcon(int id, String name, Bitmap icon, long createTime, long updateTime);

		public void updateHomeIcon(int id, String beforeName, String afterName, Bitmap icon,
				long createTime, long updateTime);

		public void deleteHomeIcon(int id, String name);

		public byte[] getPresetIconData(Uri uri);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param activity
	 *            親Activity
	 * @param manager
	 *            ProgramInfoManager
	 */
	public ProgramManager(ParentActivity activity, ProgramInfoManager manager) {
		mManager = manager;
		mActivity = activity;
		mMaxCount = mManager.getSaveMaxNum();
		mCount = 0;
		mViewCount = 0;
		mProgramNames = new String[mMaxCount];
		mProgramIconHashs = new String[mMaxCount];
		// Java forbids creating a generic array directly, so a raw WeakReference array is created
		// and cast.
		mProgramDrawables = (WeakReference<Drawable>[]) new WeakReference[mMaxCount];
		mIconCache = new LruCache<String, byte[]>(ICONCACHE_SIZE) {
			@Override
			protected int sizeOf(String key, byte[] value) {
				return value.length;
			}
		};
		// Synchronized because the worker thread fills the list while getPresetIconCount and
		// getPresetIcon read it from the caller's thread.
		mPresetIconList = Collections.synchronizedList(new ArrayList<Pair<Uri, String>>());
		try {
			// Serves as a prototype that getMessageDigest clones, so identical icon bytes always
			// map to the same cache key.
			mMessageDigest = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	/**
	 * スロット数を取得する
	 * 
	 * @return スロット数
	 */
	public int getMaxCount() {
		return mMaxCount;
	}

	/**
	 * ProgramInfoManagerをオープンする
	 */
	public void open() {
		// Each open() creates a new thread; close() quits it.
		mHandlerThread = new HandlerThread("ProgramManagerExecutorThread");
		mHandlerThread.start();
		mExecutor = new Handler(mHandlerThread.getLooper());
		// The Handler runs posted tasks in order, so the manager is opened before slot loading and
		// preset listing begin.
		mExecutor.post(new Runnable() {

			@Override
			public void run() {
				try {
					mManager.open();
				} catch (ProgramInfoException e) {
					mActivity.onProgramInfoManagerResult(ParentActivity.OPEN, e.getCode());
				}
			}
		});
		mExecutor.post(mGetParams);
		mExecutor.post(mGetPreseticonList);
	}

	/**
	 * ProgramInfoManagerをクローズする
	 */
	public void close() {
		// Nulling the field is what mGetParams checks before reposting itself, so loading stops
		// after close.
		if (mHandlerThread != null) {
			mHandlerThread.quit();
			mHandlerThread = null;
		}
		mManager.close();
	}

	/**
	 * Loads slots in batches that start after mCount and reposts itself until mCount reaches
	 * mMaxCount, so tasks queued in between get a turn.
	 */
	private Runnable mGetParams = new Runnable() {

		@Override
		public void run() {
			boolean iconRead = false;
			if (mCount < mMaxCount) {
				int beforeCurrent = mCount;
				try {
					Bundle[] bundles = mManager.getParamsArray(mCount + 1, 0);
					for (Bundle b : bundles) {
						// mCount takes each returned INFO_ID in turn; for example, with mCount 0
						// and bundles for ids 1 to 5, mCount ends at 5.
						mCount = b.getInt("INFO_ID");
						if (mCount >= 1 && mCount <= getMaxCount()) {
							// An empty name marks an unused slot, so all of its cached state is
							// cleared.
							if (!TextUtils.isEmpty(b.getString("INFO_NAME"))) {
								mProgramNames[mCount - 1] = b
										.getString("INFO_NAME");
								putIconData(mCount - 1,
										b.getByteArray("INFO_ICON"));
							} else {
								mProgramNames[mCount - 1] = null;
								mProgramIconHashs[mCount - 1] = null;
								mProgramDrawables[mCount - 1] = null;
							}
						} else {
							Log.e(TAG, "Invalid result data : getParamsArray " + mCount);
						}
					}
				} catch (ProgramInfoException e) {
					e.printStackTrace();
					mActivity.onProgramInfoManagerResult(ParentActivity.GET_PARAMS, e.getCode());
					return;
				}

				// The UI is notified only when this batch moved past a slot it asked for: with
				// beforeCurrent 5, mCount 10 and mViewCount 7 it is notified, but with mViewCount
				// 3 that slot was already readable and nothing is sent.
				if (beforeCurrent < mCount && beforeCurrent < mViewCount) {
					iconRead = true;
				}
				if (iconRead) {
					mActivity.onProgramInfoManagerResult(ParentActivity.GET_PARAMS, 0);
				}
				if (mCount < mMaxCount) {
					if (mHandlerThread != null) {
						// スレッドが生きていたら引き続き
						mExecutor.post(mGetParams);
					}
				}
			}
		}
	};

	/**
	 * プログラムデータを取得する
	 * 
	 * @param id
	 *            プログラム番号
	 * @return プログラムデータ
	 * @throws ProgramInfoException
	 *             プログラム情報の読み込み中の場合
	 */
	public ProgramInfo getProgramInfo(final int id) throws ProgramInfoException {
		ProgramInfo ret = null;
		// The requested id is stored before the check, so that mGetParams reports GET_PARAMS once
		// loading reaches it.
		mViewCount = id;
		// Callers catch code -99 and ask again after a GET_PARAMS result; an empty slot returns
		// null rather than throwing.
		if (mViewCount > mCount) {
			throw new ProgramInfoException(-99, "now reading...");
		} else {
			int index = id - 1;
			if (!TextUtils.isEmpty(mProgramNames[index])) {
				if (mProgramIconHashs[index] == null) {
					ret = new ProgramInfo(mProgramNames[index], mActivity.getResources(),
							mActivity.getDefaultIcon(id));
				} else {
					Drawable icon = null;
					// The icon is looked up in three steps: the live weak reference, then the
					// cached bytes, then a background fetch.
					if (mProgramDrawables[index] != null) {
						icon = mProgramDrawables[index].get();
					}
					if (icon == null) {
						byte[] iconData = mIconCache.get(mProgramIconHashs[index]);
						if (iconData != null) {
							icon = new BitmapDrawable(getBitmapFromByteArray(iconData));
							mProgramDrawables[index] = new WeakReference<Drawable>(icon);
						} else {
							// On a cache miss this call returns a ProgramInfo with a null icon;
							// the posted task refills the cache and then reports GET_PARAMS with 0
							// so the UI asks again.
							mExecutor.post(new Runnable() {

								@Override
								public void run() {
									try {
										Bundle b = mManager.getParams(id);
										if (b != null) {
											putIconData(id - 1,
													b.getByteArray("INFO_ICON"));
										}
									} catch (ProgramInfoException e) {
										e.printStackTrace();
									}
									mActivity.onProgramInfoManagerResult(
											ParentActivity.GET_PARAMS, 0);
								}
							});
						}
					}
					ret = new ProgramInfo(mProgramNames[index], icon);
				}
			}
		}

		return ret;
	}

	// アイコンをデコードして保存
	private void putIconData(int index, byte[] iconData) {
		// Null or zero-length bytes clear the hash, which makes getProgramInfo fall back to the
		// default icon.
		if (iconData != null && iconData.length > 0) {
			String iconHash = getMessageDigest(iconData);
			byte[] iconCache = mIconCache.get(iconHash);
			// Bytes are stored only when absent, since equal hashes mean equal bytes and the cache
			// stays unchanged.
			if (iconCache == null) {
				mIconCache.put(iconHash, iconData);
			}
			Drawable icon = new BitmapDrawable(getBitmapFromByteArray(iconData));
			mProgramDrawables[index] = new WeakReference<Drawable>(icon);
			mProgramIconHashs[index] = iconHash;
		} else {
			mProgramDrawables[index] = null;
			mProgramIconHashs[index] = null;
		}
	}

	/**
	 * プログラム登録する
	 * 
	 * @param id
	 *            プログラム番号(表示される端末プログラムNo)
	 * @param programInfo
	 *            プログラム名、アイコン
	 * @param registParams
	 *            ProgramInfoManager用のデータ(data、address)
	 * @param isIcon
	 *            ホーム画面アイコンとして登録するかのフラグ
	 */
	public void registProgram(final int id, ProgramInfo programInfo, Object registParams,
			final boolean isIcon) throws ProgramInfoException {
		if (id > mCount) {
			throw new ProgramInfoException(-99, "now reading...");
		} else {
			final Bundle b = new Bundle();
			CharSequence name = null;
			if (programInfo != null) {
				name = programInfo.getName();
			}
			if (name != null) {
				b.putString("INFO_NAME", name.toString());
			}
			final byte[] iconData = getIconDataFromProgramInfo(programInfo);
			if (iconData != null) {
				b.putByteArray("INFO_ICON", iconData);
			}
			// registParams must be a Bundle; only its INFO_DATA and INFO_ADDRESS values are copied
			// into the request.
			final Bundle registParamsBundle = (Bundle) registParams;
			b.putString("INFO_DATA",
					registParamsBundle.getString("INFO_DATA"));
			b.putString("INFO_ADDRESS",
					registParamsBundle.getString("INFO_ADDRESS"));

			// When a slot is overwritten, its old home icon is removed on the caller's thread
			// before the worker task runs.
			if (!TextUtils.isEmpty(mProgramNames[id - 1])) {
				deleteHomeIcon(id, mProgramNames[id - 1]);
			}

			mExecutor.post(new Runnable() {

				@Override
				public void run() {
					int index = id - 1;
					try {
						// 上書きする場合は既存のプログラムを削除
						if (!TextUtils.isEmpty(mProgramNames[index])) {
							mManager.delete(id);
						}
						b.putLong("INFO_CREATE_TIME", System.currentTimeMillis());
						b.putLong("INFO_UPDATE_TIME", System.currentTimeMillis());
						// プログラムを登録
						mManager.regist(id, b);
					} catch (ProgramInfoException e) {
						e.printStackTrace();
						mActivity.onProgramInfoManagerResult(ParentActivity.REGIST, e.getCode());
						return;
					}

					// Local arrays change only after regist succeeds; on failure they keep the
					// previous program's state.
					mProgramNames[index] = b.getString("INFO_NAME");
					putIconData(index, b.getByteArray("INFO_ICON"));

					if (isIcon) {
						// This code is already on the worker thread, so registHomeIcon runs inline
						// and finishes before REGIST is reported.
						registHomeIcon(id);
					}

					mActivity.onProgramInfoManagerResult(ParentActivity.REGIST, 0);
				}
			});
		}
	}

	/**
	 * プログラムを更新する
	 * 
	 * @param id
	 *            プログラム番号(表示される端末プログラムNo)
	 * @param programInfo
	 *            プログラム名、アイコン
	 */
	public void updateProgram(final int id, ProgramInfo programInfo) throws ProgramInfoException {
		if (id > mCount) {
			throw new ProgramInfoException(-99, "now reading...");
		} else {
			int index = id - 1;
			CharSequence name = null;
			final Bundle b = new Bundle();
			if (programInfo != null) {
				name = programInfo.getName();
			}
			if (name != null) {
				// Only changed fields go into the bundle: with the same name and the same icon
				// hash it stays empty, and success is reported without calling the manager.
				if (!name.equals(mProgramNames[index])) {
					b
							.putString("INFO_NAME", programInfo.getName()
									.toString());
				}
			}
			final byte[] iconData = getIconDataFromProgramInfo(programInfo);
			// A non-bitmap icon yields zero-length data, which is hashed and compared like any
			// other; if it is sent, putIconData then clears the slot's icon.
			if (iconData != null) {
				String iconHash = getMessageDigest(iconData);
				if (iconHash != null && !iconHash.equals(mProgramIconHashs[index])) {
					b.putByteArray("INFO_ICON", iconData);
				}
			}
			if (!b.isEmpty()) {
				mExecutor.post(new Runnable() {

					@Override
					public void run() {
						int index = id - 1;
						try {
							b.putLong("INFO_UPDATE_TIME",
									System.currentTimeMillis());
							// プログラム情報を更新
							mManager.update(id, b);
						} catch (ProgramInfoException e) {
							e.printStackTrace();
							mActivity
									.onProgramInfoManagerResult(ParentActivity.UPDATE, e.getCode());
							return;
						}

						// The old name is captured before it is overwritten, so updateHomeIcon can
						// find the existing home icon.
						String beforeIconName = mProgramNames[index];
						if (b.containsKey("INFO_NAME")) {
							mProgramNames[index] = b.getString("INFO_NAME");
						}
						if (b.containsKey("INFO_ICON")) {
							putIconData(index, b.getByteArray("INFO_ICON"));
						}

						updateHomeIcon(id, beforeIconName);
						mActivity.onProgramInfoManagerResult(ParentActivity.UPDATE, 0);
					}
				});
			} else {
				// Nothing changed, so UPDATE is reported at once on the caller's thread.
				mActivity.onProgramInfoManagerResult(ParentActivity.UPDATE, 0);
			}
		}
	}

	/**
	 * プログラムを削除する
	 * 
	 * @param id
	 *            プログラム番号(表示される端末プログラムNo)
	 */
	public void deleteProgram(final int id) throws ProgramInfoException {
		if (id > mCount) {
			throw new ProgramInfoException(-99, "now reading...");
		} else {

			mExecutor.post(new Runnable() {

				@Override
				public void run() {
					int index = id - 1;
					try {
						// プログラムを削除
						mManager.delete(id);
					} catch (ProgramInfoException e) {
						e.printStackTrace();
						mActivity.onProgramInfoManagerResult(ParentActivity.DELETE, e.getCode());
						return;
					}

					// The home icon is removed using the name still held in the array, which is
					// why this runs before the slot is cleared.
					deleteHomeIcon(id, mProgramNames[index]);

					mProgramNames[index] = null;
					mProgramIconHashs[index] = null;
					mProgramDrawables[index] = null;

					mActivity.onProgramInfoManagerResult(ParentActivity.DELETE, 0);
				}
			});
		}
	}

	private Runnable mGetPreseticonList = new Runnable() {
		@Override
		public void run() {
			Uri[] uriList = null;
			try {
				uriList = mManager.getPreseticonList();
				for (Uri uri : uriList) {
					// Each URI starts with a placeholder hash that getPresetIcon replaces the
					// first time the icon is loaded.
					mPresetIconList.add(Pair.create(uri, ""));
				}
				mActivity.onProgramInfoManagerResult(ParentActivity.GET_PRESETICONLIST, 0);
			} catch (ProgramInfoException e) {
				e.printStackTrace();
				mActivity.onProgramInfoManagerResult(ParentActivity.GET_PRESETICONLIST, e.getCode());
			}
		}
	};

	/**
	 * プリセットアイコンの数を取得する
	 */
	public int getPresetIconCount() {
		return mPresetIconList.size();
	}

	/**
	 * プリセットアイコンを取得する
	 * 
	 * @param index
	 *            プリセットアイコンの番号(1始まり)
	 * @return プリセットアイコン
	 */
	public Drawable getPresetIcon(int index) {
		BitmapDrawable ret = null;
		try {
			// The index is 1-based; an index out of range raises IndexOutOfBoundsException, which
			// makes the method return null.
			Uri uri = mPresetIconList.get(index - 1).first;
			String iconHash = mPresetIconList.get(index - 1).second;
			byte[] iconData = mIconCache.get(iconHash);
			// A miss happens on first use or after eviction; the bytes are reloaded from the
			// activity, rehashed and stored in the list so later calls hit the cache.
			if (iconData == null) {
				iconData = mActivity.getPresetIconData(uri);
				iconHash = getMessageDigest(iconData);
				mPresetIconList.set((index - 1), Pair.create(uri, iconHash));
				mIconCache.put(iconHash, iconData);
			}
			ret = new BitmapDrawable(getBitmapFromByteArray(iconData));
		} catch (IndexOutOfBoundsException e) {
			// 範囲外の番号の場合はnullを返す
		}
		return ret;
	}

	/**
	 * ホーム画面アイコンを登録する
	 * 
	 * @param id
	 *            プログラム番号(表示される端末プログラムNo)
	 */
	public void registHomeIcon(final int id) {
		// Timestamps come from the manager's stored record, while the name and bitmap come from
		// local state; if the drawable was reclaimed, the bitmap passed is null.
		Runnable action = new Runnable() {
			@Override
			public void run() {
				try {
					Bundle b = mManager.getParams(id);
					if (b != null) {
						int index = id - 1;
						String name = mProgramNames[index];
						Drawable iconDrawable = mProgramDrawables[index] == null ? null
								: mProgramDrawables[index].get();
						Bitmap icon = iconDrawable == null ? null : ((BitmapDrawable) iconDrawable)
								.getBitmap();
						long createTime = b.getLong("INFO_CREATE_TIME");
						long updateTime = b.getLong("INFO_UPDATE_TIME");

						if (!TextUtils.isEmpty(name)) {
							mActivity.registHomeIcon(id, name, icon, createTime, updateTime);
						}
					}
				} catch (ProgramInfoException e) {
					e.printStackTrace();
				}
				// REGIST_HOMEICON is reported with 0 even when getParams threw or the name was
				// empty.
				mActivity.onProgramInfoManagerResult(ParentActivity.REGIST_HOMEICON, 0);
			}
		};
		// On the worker thread the action runs inline, so a calling task finishes it before
		// reporting; from any other thread it is posted, so manager access stays on the worker.
		if (Thread.currentThread() != mHandlerThread) {
			mExecutor.post(action);
		} else {
			action.run();
		}
	}

	/**
	 * ホーム画面アイコンを更新する
	 * 
	 * @param id
	 *            プログラム番号
	 * @param oldName
	 *            変更前のアイコン名
	 */
	public void updateHomeIcon(final int id, final String oldName) {
		Runnable action = new Runnable() {
			@Override
			public void run() {

				try {
					Bundle b = mManager.getParams(id);
					if (b != null) {
						int index = id - 1;
						String beforeName = oldName;
						String afterName = mProgramNames[index];
						Drawable iconDrawable = mProgramDrawables[index] == null ? null
								: mProgramDrawables[index].get();
						Bitmap icon = iconDrawable == null ? null : ((BitmapDrawable) iconDrawable)
								.getBitmap();
						long createTime = b.getLong("INFO_CREATE_TIME");
						long updateTime = b.getLong("INFO_UPDATE_TIME");
						if (!TextUtils.isEmpty(afterName)) {
							mActivity.updateHomeIcon(id, beforeName, afterName, icon, createTime,
									updateTime);
						}
					}
				} catch (ProgramInfoException e) {
					e.printStackTrace();
				}
			}
		};
		// Same thread rule as registHomeIcon; no result callback follows this update.
		if (Thread.currentThread() != mHandlerThread) {
			mExecutor.post(action);
		} else {
			action.run();
		}
	}

	/**
	 * ホーム画面アイコンを削除する
	 * 
	 * @param id
	 *            プログラム番号(表示される端末プログラムNo)
	 * @param iconName
	 *            アイコンの名前
	 */
	public void deleteHomeIcon(int id, String iconName) {
		// Empty names are skipped; the activity is called directly on whichever thread invoked
		// this.
		if (!TextUtils.isEmpty(iconName)) {
			mActivity.deleteHomeIcon(id, iconName);
		}
	}

	/**
	 * プログラムを呼び出すためのメソッド
	 * 
	 * @param id
	 *            プログラム番号(表示される端末プログラムNo)
	 */
	public void callProgram(int id) {
		mActivity.callProgram(id);
	}

	private String getMessageDigest(byte[] iconData) {
		String ret = null;
		try {
			// Each call clones the prototype, so digests computed on different threads never share
			// state.
			MessageDigest md = (MessageDigest) mMessageDigest.clone();
			md.update(iconData);
			byte[] digest = md.digest();
			ret = toHex(digest);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Writes two uppercase hex characters per byte, high nibble first; the mask is needed because
	 * >> sign-extends, so byte 0xF0 (-16) >> 4 gives -1, and & 0x0f turns it into 15, which is
	 * 'F'.
	 */
	private static String toHex(byte[] ary) {
		String hex = "0123456789ABCDEF";
		String ret = "";
		for (int i = 0; i < ary.length; i++) {
			ret += hex.charAt((ary[i] >> 4) & 0x0f);
			ret += hex.charAt(ary[i] & 0x0f);
		}
		return ret;
	}

	/**
	 * Null input gives a null bitmap, and BitmapFactory also returns null for bytes it cannot
	 * decode.
	 */
	private static Bitmap getBitmapFromByteArray(byte[] data) {
		if (data != null) {
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} else {
			return null;
		}
	}

	private static byte[] getByteArrayFromBitmap(Bitmap icon) {
		byte[] iconData = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Icons are re-encoded as PNG, so the bytes stored and hashed come from this encoding.
			icon.compress(Bitmap.CompressFormat.PNG, 100, baos);
			baos.close();
			iconData = baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return iconData;
	}

	/**
	 * Reads mIcon directly, so a resource-based ProgramInfo, whose mIcon is null, yields
	 * zero-length data just as a non-bitmap drawable does; a null ProgramInfo yields null, so no
	 * INFO_ICON key is sent.
	 */
	private byte[] getIconDataFromProgramInfo(ProgramInfo slotInfo) {
		if (slotInfo == null) {
			return null;
		} else {
			if (slotInfo.mIcon instanceof BitmapDrawable) {
				return getByteArrayFromBitmap(((BitmapDrawable) slotInfo.mIcon).getBitmap());
			} else {
				return new byte[0];
			}
		}
	}
}
