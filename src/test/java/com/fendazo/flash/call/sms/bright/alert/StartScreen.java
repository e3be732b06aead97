/*
 * Each method builds one screen through Robolectric's full setup, at a 360 by 780 dp
 * configuration. show then draws its decor view into an ARGB bitmap with native graphics, saves it
 * as a PNG and prints the title and path. It also walks the view tree, printing every shown,
 * non-empty text. No method asserts anything, so a run fails only if building, drawing or writing
 * throws.
 */
package com.fendazo.flash.call.sms.bright.alert;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendazo.flash.call.sms.bright.alert.activities.FlashOnSmS;
import com.fendazo.flash.call.sms.bright.alert.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start commands: starts a launcher screen from the manifest, as the launcher would,
 * writes its window to target/NAME.png and prints the texts it shows. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
public class StartScreen {
    @Test
    public void mainActivity() throws Exception {
        show(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void flashOnSmS() throws Exception {
        show(Robolectric.buildActivity(FlashOnSmS.class).setup().get());
    }

    private static void show(Activity activity) throws Exception {
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        File png = new File("target", activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + activity.getTitle() + ", drawn to " + png.getAbsolutePath());
        printTexts(window);
    }

    private static void printTexts(View view) {
        // isShown also requires every ancestor to be visible, so texts inside hidden containers
        // are skipped; buttons and switches print too, being TextView subclasses.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
