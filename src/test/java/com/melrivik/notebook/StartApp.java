/*
 * Builds the chosen start activity from its intent and takes it through its lifecycle until it is
 * visible. It then clicks each named menu item, carrying on with whatever activity a click starts,
 * and idles the main looper after every step so pending work can land. At the end it walks the
 * final window's view tree for its texts and draws that tree into a bitmap.
 */
package com.melrivik.notebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the launcher activity that the manifest names, as a device would, prints the texts on its
 * screen and writes a screenshot to target/start.png; -Dscreen starts another screen, -Dmenu chooses
 * menu items on the way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Code that asks Environment for the external storage state sees it as mounted, as on a
        // device with storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        // -Dscreen=<activity class> starts that screen instead of the launcher.
        String screen = System.getProperty("screen");
        Intent launch = screen == null ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, screen);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        TestUtil.idle(200);
        // -Dmenu=item1,item2 chooses these menu items in turn, following any screen they start.
        for (String item : System.getProperty("menu", "").split(",")) {
            // Splitting an empty property yields one empty item, which is skipped, so leaving out
            // -Dmenu clicks nothing.
            if (item.isEmpty()) {
                continue;
            }
            // getIdentifier returns 0 when no id has that name.
            shadowOf(activity).clickMenuItem(activity.getResources().getIdentifier(item, "id", context.getPackageName()));
            // Reading the next started activity consumes it, so each click sees only the screen
            // that it started itself. Null means the click stayed on this screen.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> started = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                // Later clicks, the text dump and the screenshot all use this activity from now
                // on.
                activity = Robolectric.buildActivity(started, next).setup().visible().get();
            }
            TestUtil.idle(200);
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen " + activity.getClass().getSimpleName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped along with its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
