package com.miberex.token;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start (README): with the API server stand-in up (AppTestBase), launches the manifest's
 * launcher activity, follows each activity the app starts, prints which screen is on top and
 * writes a picture of it to target/start.png. Its name keeps it out of `mvn test`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent next = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        System.out.println("API server stand-in: " + server.getUrl());
        Activity top = null;
        while (next != null) {
            Activity started = launch(next);
            System.out.println("Started: " + started.getClass().getSimpleName() + (started.isFinishing() ? " (finished)" : ""));
            if (!started.isFinishing()) top = started;
            idle();
            next = nextStarted();
        }
        if (top == null) throw new AssertionError("no screen stays open");
        View decor = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("On top: " + top.getClass().getSimpleName() + "; picture: " + png.getAbsolutePath());
    }
}
