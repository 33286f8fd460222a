package com.syvanex.minipaint;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dornelio.R;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.syvanex.app.manifest.AppManifest;
import com.syvanex.painting.Painting;
import com.syvanex.painting.file.ImageManager;

/**
 * Shows a saved painting in a PaintView. EDIT_PAINT opens the painting named by the extra
 * "paint_name" to draw on, and writes it back under that name when the screen is left;
 * MOVIE_PAINT only shows it. Two fingers zoom and pan; the draw button that zooming shows returns
 * to drawing.
 */
public class Paintor extends Activity {

    public static final String EDIT_PAINT = "com.syvanex.minipaint.EDIT_PAINT";
    public static final String MOVIE_PAINT = "com.syvanex.minipaint.MOVIE_PAINT";

    /**
     * PaintView's touch mode: 1 draws; 3 zooms, 4 drags and 5 waits in zoom mode.
     */
    int mStatus = 1;

    /**
     * With ads, PaintView keeps the painting below the banner's 48 dp strip.
     */
    boolean mHideAdsView = AppManifest.isProversion();

    private ImageManager mImageManager;

    private Painting mPainting;

    private String mPaintName;

    private View mDrawButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.paintor);

        mImageManager = new ImageManager(this);
        mPaintName = getIntent().getStringExtra("paint_name");
        mPainting = new Painting();
        PaintView paintView = (PaintView) findViewById(R.id.paintor_paint_view);
        paintView.mDensity = getResources().getDisplayMetrics().density;
        paintView.setPainting(mPainting);

        AdView adView = (AdView) findViewById(R.id.paintor_ad);
        if (mHideAdsView) {
            adView.setVisibility(View.GONE);
        } else {
            adView.loadAd(new AdRequest());
        }

        mDrawButton = findViewById(R.id.paintor_draw_button);
        mDrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStatus = 1;
                hideToolbars();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (EDIT_PAINT.equals(getIntent().getAction()) && mPainting.getBitmap() != null) {
            mImageManager.savePainting(mPaintName, mPainting.getBitmap());
        }
    }

    @Override
    protected void onDestroy() {
        mImageManager.destroy();
        super.onDestroy();
    }

    boolean inMovie() {
        return MOVIE_PAINT.equals(getIntent().getAction());
    }

    void hideToolbars() {
        mDrawButton.setVisibility(View.GONE);
    }

    void switchToZoomMode() {
        mDrawButton.setVisibility(View.VISIBLE);
    }

    boolean shallRecover() {
        return mPaintName != null;
    }

    Bitmap getRecovery() {
        return mImageManager.loadBitmap(mPaintName);
    }

    /**
     * The painting is shown whole, so there is no replay to stop.
     */
    void stopReplayPaint() {
    }
}
