/*
 * Shows the home layout, ends its own process unless the last segment of the package name matches
 * a fixed value, then starts the cover and snail ad components; a tap opens the MAME4all activity
 * and closes this one.
 */
package com.zenvidex.mame4all;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.dorvivia.snail.api.ADFloatBanner;
import com.dorvivia.snail.api.ADSpot;
import com.dorvivia.snail.api.SnailAD;
import com.feiwo.coverscreen.CoverAdComponent;

public class WelcomScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        //包名末段与预期不符时结束进程
        try {
            // Stripping every dash yields the expected segment, compared by exact, case-sensitive
            // equality.
            String srcStr = "-b-1-1-3-2-2".replaceAll("-", "");
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The greedy pattern drops everything through the final dot, so "a.b.c" becomes "c".
            String dstStr = packageInfo.packageName.replaceAll(".*\\.", "");
            if (!srcStr.equals(dstStr))
                android.os.Process.killProcess(android.os.Process.myPid());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        CoverAdComponent.set(this, "YOUR_APP_ID", "YOUR_APP_KEY");
        CoverAdComponent.get();

        SnailAD.init(this);
        ADFloatBanner.show(this, 1);
        ADSpot.show(this);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onClick(View view) {
        // Only the tag's first character is read, and every value reaches the default case.
        switch (view.getTag().toString().charAt(0)) {
            default: {
                Intent intent = new Intent(this, MAME4all.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back does not return here.
                finish();
                break;
            }
        }
    }
}
