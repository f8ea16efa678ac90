/*
 * Boots the app inside Robolectric as a fresh process would, starts its launcher activity, then
 * prints the visible texts and saves a screenshot. launch first clears static state that earlier
 * tests leave in AppCompat and ProcessLifecycleOwner. It then creates the manifest's content
 * providers and registers a bound instance of each service the main screen binds, recording them
 * in bound for other tests to reuse. Only then does it build the activity. start renders the decor
 * view at a fixed size, and print walks the content tree.
 */
package com.telrizo.altaufikvpn;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.telrizo.altaufikvpn.core.InjectorService;
import com.telrizo.altaufikvpn.hotshare.HotshareService;
import com.technore.tunnel.openvpn.OpenVPNService;
import com.technore.tunnel.udp.UDPService;

import org.bitvise.SSHTunnelService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.lang.reflect.Field;
import java.util.Collection;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches the app's launcher activity from the manifest in Robolectric,
 * prints the texts on the main screen and writes a PNG of it (-Dpng=path, default target/main-screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    /** The service instances that the last launch bound, by class. */
    public static final Map<Class<?>, Service> bound = new HashMap<>();

    /** As the system would: each service that the main screen binds hands it its binder, then the launcher activity starts. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a new process: no activities of earlier tests that a night-mode change would recreate
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        // and a process lifecycle that no activity has started yet
        LifecycleOwner process = ProcessLifecycleOwner.get();
        // Counters go back to 0 and the pause and stop flags back to true, so the next activity
        // start counts as the process coming to the front.
        for (String name : new String[] {"mStartedCounter", "mResumedCounter", "mPauseSent", "mStopSent"}) {
            Field field = ProcessLifecycleOwner.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(process, field.getType() == int.class ? (Object) 0 : (Object) true);
        }
        ((LifecycleRegistry) process.getLifecycle()).setCurrentState(Lifecycle.State.CREATED);
        // the manifest's content providers, which the system creates when the process starts
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // Each provider gets its manifest ProviderInfo on create, as on a real process start.
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        // Services are registered before the activity is built, because its bindService calls are
        // answered from what is registered here.
        bindable(app, new Intent(app, SSHTunnelService.class));
        bindable(app, new Intent(app, InjectorService.class));
        bindable(app, new Intent(app, OpenVPNService.class).setAction("net.openvpn.openvpn.BIND"));
        bindable(app, new Intent(app, UDPService.class));
        bindable(app, new Intent(app, HotshareService.class));
        // The activity class comes from the manifest's launch intent, so this follows whichever
        // activity the manifest names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, resume and visible; idling the main looper then runs the work
        // those steps posted.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Creates the service without starting it and keeps it in bound. The shadow application then
     * answers bindService for this intent with that instance's own onBind binder.
     */
    private static void bindable(Application app, Intent intent) throws Exception {
        Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        Service service = Robolectric.buildService(cls, intent).create().get();
        bound.put(cls, service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + activity.getClass().getName());
        print(activity.findViewById(android.R.id.content));

        // An exact 480 by 800 size, the same as the bitmap, so the laid-out screen fills the
        // picture.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("png", "target/main-screen.png"));
        // The absolute file is taken first, because a bare file name has no parent directory to
        // create.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + png.getAbsolutePath());
    }

    /**
     * Depth first. A view that is not visible is skipped along with all its children, and only
     * non-empty texts are printed, indented two spaces.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
