/*
 * Shows the list of wallpaper categories over a blurred background and passes the chosen category
 * to CategoryPreviewActivity. onCreate binds the views and takes the blur either from the app's
 * live wallpaper service or from BackgroundPreload. It then polls WallpaperJSONManager on the main
 * thread until processing has finished, and only then does integrateRecycler fill the list from
 * CategoryManager and attach the click handler. The panel and customize_fragment extras are passed
 * through unchanged to the preview screen, and the activity finishes itself whenever it stops.
 */
package com.zalsavex.android.wallpapers.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalsavex.android.wallpapers.R;
import com.zalsavex.android.wallpapers.Utils.BackgroundPreload;
import com.zalsavex.android.wallpapers.Utils.CategoryManager;
import com.zalsavex.android.wallpapers.Utils.RecyclerItemClickListener;
import com.zalsavex.android.wallpapers.Utils.Utils;
import com.zalsavex.android.wallpapers.Utils.WallpaperJSONManager;
import com.zalsavex.android.wallpapers.adapters.CategoryAdapter;
import com.zalsavex.android.wallpapers.models.CategoryInfo;
import com.zalsavex.android.wallpapers.provider.LiveWallpaperService;

import java.io.File;
import java.util.List;

public class CategoryActivity extends Activity {
    private static final String TAG = CategoryActivity.class.getCanonicalName();

    /**
     * Filled by ButterKnife.bind in onCreate through the generated CategoryActivity$$ViewBinder,
     * which can assign it because the field is package-private.
     */
    @Bind(R.id.cardList)
    RecyclerView mRecyclerView;

    @Bind(R.id.categories_background)
    ImageView background;

    /**
     * Created only after the poll sees that processing has stopped; the click handler reads url
     * and name from it by position.
     */
    CategoryAdapter mAdapter;

    /**
     * Applies the fast fade as the pending transition each time the activity leaves the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
    }

    /**
     * Finishing on stop keeps this list off the back stack once another screen, such as the
     * preview, covers it.
     */
    @Override
    public void onStop() {
        super.onStop();
        this.finish();
        this.overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ActionBar bar = this.getActionBar();

        bar.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.inset)));
        bar.setDisplayHomeAsUpEnabled(true);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_activity);

        View root = this.getWindow().getDecorView();
        // Binds the @Bind fields against the decor view; mRecyclerView and background are used
        // right after this call.
        ButterKnife.bind(this, root);

        Intent intent = getIntent();
        if (intent == null) this.finish();

        // A missing panel extra becomes -1 and a missing customize_fragment extra becomes 0. Here
        // both values are only forwarded to CategoryPreviewActivity.
        final int panel = intent.getIntExtra("panel", -1);
        final int fromCustomizeFragment = intent.getIntExtra("customize_fragment", 0);

        Drawable blur;

        // The instance is obtained before the static getBlurDrawable calls below, and its return
        // value is not kept.
        BackgroundPreload.getInstance(this);

        WallpaperManager mWallpaperManager = WallpaperManager.getInstance(this);

        // getWallpaperInfo is null when a static wallpaper is set, so that case falls back to the
        // preloaded blur, as does any other live wallpaper. Only this app's own
        // LiveWallpaperService supplies its blur directly.
        if (mWallpaperManager.getWallpaperInfo() != null) {
            if (mWallpaperManager.getWallpaperInfo().getServiceName().equals("com.zalsavex.android.wallpapers.provider.LiveWallpaperService")) {
                blur = LiveWallpaperService.getBlurBackground();
            } else {
                blur = BackgroundPreload.getBlurDrawable();
            }
        } else {
            blur = BackgroundPreload.getBlurDrawable();
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(true);

        // Either value may be null, and in that case the ImageView keeps whatever image it already
        // had.
        if (background != null && blur != null) {
            background.setImageDrawable(blur);
        }


        // The poll posts itself again on this thread's handler every 100 ms, so the screen keeps
        // drawing meanwhile. Once WallpaperJSONManager stops processing, it fills the list exactly
        // once and stops.
        final Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
                          @Override
                          public void run() {
                              boolean processing = WallpaperJSONManager.processing();
                              if (!processing) integrateRecycler(panel, fromCustomizeFragment);
                              else mHandler.postDelayed(this, 100);
                          }
                      }
        );

    }

    /**
     * Builds the adapter from CategoryManager's list and attaches the click handler. It runs once
     * per activity from the poll in onCreate, on the main thread where that Handler was created.
     */
    private void integrateRecycler(final int panel, final int fromCustomizeFragment) {
        CategoryManager.getInstance();

        List<CategoryInfo> info = CategoryManager.getInfo(true);

        mAdapter = new CategoryAdapter(info, CategoryActivity.this);

        mRecyclerView.setAdapter(mAdapter);

        final Activity activity = this;

        mRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        String url = mAdapter.getUrlFromPosition(position);
                        String name = mAdapter.getNameFromPosition(position);

                        // Local categories count the files in Utils.MY_WALLS_DIR and need at least
                        // three. With only two files, a toast is shown and no preview opens.
                        if (url.startsWith("local")) {
                            File mDir = new File(Utils.MY_WALLS_DIR);
                            if (mDir.listFiles().length < 3) {
                                Toast.makeText(activity, "Please add 3 or more wallpapers to your collection",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        // CategoryPreviewActivity reads these four extras in its onCreate, so the
                        // keys must match there.
                        Intent i = new Intent(CategoryActivity.this, CategoryPreviewActivity.class);
                        i.putExtra("url", url);
                        i.putExtra("name", name);
                        i.putExtra("panel", panel);
                        i.putExtra("customize_fragment", fromCustomizeFragment);

                        activity.startActivity(i);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                })
        );
    }
}
