/*
 * Walks the app from its launcher activity, one screen after another, under Robolectric with
 * native graphics. Each screen is built with its real intent. The test then lets real time pass so
 * that server answers can reach the main looper, prints every visible non-empty text, and saves a
 * PNG of the decor view. The walk follows whichever activity the current screen started, and it
 * stops when a screen starts none.
 */
package cn.prironor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (./start): Robolectric as the host launches the manifest's launcher activity against the
 * replacement server, follows each screen it opens, prints the texts on it and writes a screenshot to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void launch() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        // The launch intent is the one the package manager resolves for this app's own package.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (int n = 1; intent != null; n++) {
            Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            idleFor(2000);
            View root = screen.getWindow().getDecorView();
            System.out.println("== screen " + n + ": " + screen.getClass().getSimpleName());
            printTexts(root);
            // The bitmap is the decor view's laid-out size, and native graphics mode lets draw
            // produce real pixels.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            // Files are numbered by visit order, for example 1-MainActivity.png for the first
            // screen.
            try (FileOutputStream out = new FileOutputStream(new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png"))) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // This returns null when the screen started nothing, which ends the loop.
            intent = shadowOf(screen).getNextStartedActivity();
        }
    }

    /** Lets the answers of the screen's requests arrive. */
    private static void idleFor(long ms) throws InterruptedException {
        // This uses the wall clock, not the looper's clock, because answers arrive from other
        // threads in real time. The loop idles the main looper every 50 ms until the time is up.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    private static void printTexts(View v) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("   " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
