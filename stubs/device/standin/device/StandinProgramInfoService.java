/*
 * Stand-in for the device's program information service (package
 * jp.co.velralio.advop.programinfoservice): keeps each requesting app's programs, change number
 * and maximum program count in memory, answers the ordered requests with a result code and a RES_*
 * broadcast, lists the preset icons and serves them through its asset provider.
 */
package standin.device;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandinProgramInfoService {
    static final String PACKAGE = "jp.co.velralio.advop.programinfoservice";
    private static final String PERMISSION = PACKAGE + ".SERVICE";
    private static final String START_SETTING = PACKAGE + ".START_SETTING";
    /** Colours of the preset icons, one icon each. */
    private static final int[] PRESET_COLORS = {Color.rgb(33, 150, 243), Color.rgb(76, 175, 80),
            Color.rgb(255, 152, 0), Color.rgb(156, 39, 176)};

    private static StandinProgramInfoService sInstance;

    private final Application mApp;
    private final Handler mHandler;
    /** Programs by requesting package and program number; kind-1 record under number 0. */
    private final Map<String, Bundle> mPrograms = new ConcurrentHashMap<String, Bundle>();
    private final Map<String, Integer> mMaxNum = new ConcurrentHashMap<String, Integer>();

    private StandinProgramInfoService(Application app, Handler handler) {
        mApp = app;
        mHandler = handler;
    }

    static void install(Application app, Handler handler) {
        sInstance = new StandinProgramInfoService(app, handler);
        Robolectric.setupContentProvider(AssetProvider.class, PACKAGE + ".assetprovider");
    }

    /**
     * Starts the service for a START_SETTING intent, as the platform would on startService.
     *
     * @param intent the intent passed to startService
     * @return the service's component, or null when the intent is not for this service
     */
    static ComponentName start(Intent intent) {
        if (sInstance == null || !START_SETTING.equals(intent.getAction())) {
            return null;
        }
        sInstance.mMaxNum.put(intent.getStringExtra("REQUESTING_PACKAGE"), intent.getIntExtra("SAVE_MAX_NUM", 0));
        sInstance.mApp.sendBroadcast(reply("RES_START_SETTING", new Bundle(), 0), PERMISSION);
        return new ComponentName(PACKAGE, StandinProgramInfoService.class.getName());
    }

    /**
     * Takes an ordered request the app addressed to this service, as the platform delivers it: to
     * this service only (Robolectric ignores the package and would hand the app's own receiver the
     * request too), then to the app's final receiver with the result code. Answers on the service's
     * thread: the RES_* broadcast, then the final receiver.
     *
     * @return false when the request is not addressed to this service
     */
    static boolean request(final Intent intent, final BroadcastReceiver resultReceiver, final Handler scheduler) {
        if (sInstance == null || !PACKAGE.equals(intent.getPackage())) {
            return false;
        }
        sInstance.mHandler.post(new Runnable() {
            @Override
            public void run() {
                sInstance.mApp.sendBroadcast(sInstance.answer(intent), PERMISSION);
                scheduler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The request is taken: with no pending result the receiver reads result
                        // code 0. Its outcome is the RESULT of the RES_* broadcast.
                        resultReceiver.setPendingResult(null);
                        resultReceiver.onReceive(sInstance.mApp, intent);
                    }
                });
            }
        });
        return true;
    }

    private Intent answer(Intent intent) {
        String action = intent.getAction();
        String name = action.substring(action.lastIndexOf('.') + 1);
        String pkg = intent.getStringExtra("REQUESTING_PACKAGE");
        int kind = intent.getIntExtra("INFO_KIND", 0);
        String key = pkg + "/" + (kind == 1 ? 0 : intent.getIntExtra("INFO_ID", 0));
        Bundle stored = mPrograms.get(key);
        Bundle values = new Bundle();
        int result = 0;
        try {
            if ("SAVE_PROGRAM_INFO".equals(name)) {
                mPrograms.put(key, intent.getExtras());
            } else if ("UPDATE_PROGRAM_INFO".equals(name)) {
                if (stored == null) {
                    result = -2;
                } else {
                    stored.putAll(intent.getExtras());
                }
            } else if ("DELETE_PROGRAM_INFO".equals(name)) {
                result = mPrograms.remove(key) == null ? -2 : 0;
            } else if ("PRESETICON_LIST_GET".equals(name)) {
                JSONArray items = new JSONArray();
                for (int i = 1; i <= PRESET_COLORS.length; i++) {
                    items.put(new JSONObject().put("id", String.valueOf(i)).put("icon", "preset" + i + ".png"));
                }
                values.putString("ICON_LIST", new JSONObject().put("item", items).toString());
            } else if (kind == 0 && intent.getIntExtra("INFO_CONDITION", 0) == 1) {
                values.putString("INFO_DISP", listPrograms(pkg, intent));
            } else if (stored == null) {
                result = -2;
            } else {
                values.putAll(stored);
            }
        } catch (JSONException e) {
            result = -99;
        }
        return reply("RES_" + name, values, result);
    }

    private String listPrograms(String pkg, Intent intent) throws JSONException {
        Integer max = mMaxNum.get(pkg);
        int end = intent.getIntExtra("INFO_ENDID", max == null ? 0 : max);
        JSONArray items = new JSONArray();
        for (int id = intent.getIntExtra("INFO_STARTID", 1); id <= end; id++) {
            Bundle program = mPrograms.get(pkg + "/" + id);
            items.put(new JSONObject().put("id", String.valueOf(id))
                    .put("name", program == null ? "" : program.getString("INFO_NAME", ""))
                    .put("icon", program == null ? "AA==" : program.getString("INFO_ICON", "AA==")));
        }
        return new JSONObject().put("item", items).toString();
    }

    private static Intent reply(String name, Bundle values, int result) {
        Intent reply = new Intent(PACKAGE + "." + name);
        reply.putExtras(values);
        reply.putExtra("RESULT", result);
        return reply;
    }

    /**
     * The service's asset provider: serves each preset icon as a PNG, a filled circle of its own
     * colour.
     */
    public static class AssetProvider extends ContentProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            String name = uri.getLastPathSegment();
            int index = Integer.parseInt(name.replaceAll("\\D", "")) - 1;
            Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(PRESET_COLORS[index]);
            new Canvas(bitmap).drawCircle(24, 24, 22, paint);
            File file = new File(getContext().getCacheDir(), name);
            try {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (IOException e) {
                throw new java.io.FileNotFoundException(e.getMessage());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
