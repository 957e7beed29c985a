/*
 * Stand-in for the device's platform where it differs from Robolectric's: the platform grants the
 * app the device's own permissions (jp.co.velralio.*), accepts the app's implicit intent for the
 * program-info service and starts that service on startService, and hands a request addressed to
 * that service's package to the service alone. A Robolectric shadow of
 * android.app.ContextImpl; it is named in robolectric.properties (shadows=...) or @Config(shadows).
 */
package standin.device;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class StandinContextShadow extends ShadowContextImpl {

    @Implementation
    @Override
    protected int checkPermission(String permission, int pid, int uid) {
        if (permission != null && permission.startsWith("jp.co.velralio.")) {
            return PackageManager.PERMISSION_GRANTED;
        }
        return super.checkPermission(permission, pid, uid);
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        ComponentName started = StandinProgramInfoService.start(service);
        return started != null ? started : super.startService(service);
    }

    @Implementation
    @Override
    protected void sendOrderedBroadcast(Intent intent, String receiverPermission, BroadcastReceiver resultReceiver,
            Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        if (!StandinProgramInfoService.request(intent, resultReceiver, scheduler)) {
            super.sendOrderedBroadcast(intent, receiverPermission, resultReceiver, scheduler, initialCode,
                    initialData, initialExtras);
        }
    }

    @Implementation
    @Override
    protected void validateServiceIntent(Intent service) {
        // Implicit intents whose action starts with the service's package skip this check; Android
        // throws IllegalArgumentException for implicit service intents.
        if (service.getAction() == null || !service.getAction().startsWith(StandinProgramInfoService.PACKAGE)) {
            super.validateServiceIntent(service);
        }
    }
}
