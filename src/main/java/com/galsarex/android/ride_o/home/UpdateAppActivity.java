/*
 * Shows the update layout and, when btnDownload is tapped, starts an ACTION_VIEW intent for this
 * app's store listing. The listing id comes from getPackageName(), so it tracks whatever
 * application id is installed.
 */
package com.galsarex.android.ride_o.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galsarex.android.ride_o.R;

/**
 * Opened by AppUpdateHelper when a newer version is published; its button opens this app's store
 * page.
 */
public class UpdateAppActivity extends AppCompatActivity {

  @BindView(R.id.btnDownload)
  Button btnDownload;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_update_app);
    // ButterKnife.bind has to run after setContentView, because it looks up btnDownload in the
    // inflated layout and wires downloadLatestVersion to its click.
    ButterKnife.bind(this);
  }

  @OnClick(R.id.btnDownload)
  void downloadLatestVersion() {
    startActivity(new Intent(Intent.ACTION_VIEW,
        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
  }
}
