// A plain stand-in for React Native's ReactActivity: React Native's engine can't run here (its native
// libraries are Android's), so this Activity only loads the JS bundle that getJSBundleFile() names,
// or the built-in assets/main.jsbundle when that is null, and shows the bundle's text as its content.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class ReactActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        try {
            InputStream in = getJSBundleFile() == null ? getAssets().open("main.jsbundle") : new FileInputStream(getJSBundleFile());
            view.setText(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
        } catch (IOException e) {
            view.setText(e.toString());
        }
        setContentView(view);
    }

    protected String getJSBundleFile() {
        return null;
    }
}
