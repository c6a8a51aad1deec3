/*
 * Shows saved creations in a swipeable pager and lets the user share or delete the image on
 * screen. onCreate reads the start index and source flag from the intent. loadImages then fills
 * images either from MyCreationActivity.creationUris or from one file path turned into a Uri, and
 * setupPager attaches pagerAdapter. currentIndex is shared state: the page-change listener writes
 * it, and the delete and share paths read it, stepping it back by one when it equals the list
 * size. Back, and deleting the last image, both return to MyCreationActivity, the former sometimes
 * after an interstitial whose callback also navigates there.
 */
package com.landerex.nameart.piclab.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ads.interstitial.AdCallback;
import ads.interstitial.AdManager;
import app.editor.adapter.CreationAdapter;
import app.utils.Logger;
import app.utils.MediaDeleter;
import com.bumptech.glide.Glide;

import com.landerex.nameart.customAd.CustomBanner;
import com.landerex.nameart.piclab.MyApplication;
import com.yourname.pub.camera.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.util.ArrayList;

public class CreationViewerActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView fbShareButton;
    public ImageView whatsAppShareButton;
    public ImageView instaShareButton;
    public ImageView moreShareButton;
    public ImageView deleteButton;
    public ImageView backButton;
    public ImageViewTouch photoView;
    public ViewPager viewPager;
    public ArrayList<Uri> images;
    /**
     * Position of the page on screen. init seeds it from the "id" extra, onPageSelected keeps it
     * in step with swipes, and delete and share read it.
     */
    public int currentIndex = 0;
    /**
     * When true the pager shows the whole creationUris list; otherwise it shows only the image
     * named by the "img_path" extra.
     */
    public boolean isFromMain;
    /**
     * Installed as MyApplication.adCallback before an interstitial is shown from onBackPressed.
     * Dismissal and failure both go to the creations screen, so back leaves this screen once the
     * ad ends either way.
     */
    public AdCallback adListener = new AdCallback() {
        @Override
        public void onAdShown() {
        }

        @Override
        public void onAdDismissed() {
            goToMyCreation();
        }

        @Override
        public void onAdFailed() {
            goToMyCreation();
        }
    };

    /**
     * Builds one page per entry of images and tags each inflated layout with its Uri. The page
     * view itself is the key object, so isViewFromObject is an identity check and destroyItem
     * removes that same view.
     */
    public PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(View pager, int position) {
            LayoutInflater base = LayoutInflater
                    .from(CreationViewerActivity.this);
            final View imageLayout = base.inflate(R.layout.photo, null);
            imageLayout.setTag(images.get(position));
            ((ViewPager) pager).addView(imageLayout);
            // photoView is overwritten on every instantiation, so it refers to the last page built
            // rather than to a particular position.
            photoView = imageLayout.findViewById(R.id.photo);
            Glide.with(CreationViewerActivity.this).load(images.get(position)).into(photoView);
            return imageLayout;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            View view = (View) object;
            ((ViewPager) container).removeView(view);
        }
    };
    /**
     * Registered while the activity is being constructed, so it exists before the activity starts,
     * as registerForActivityResult requires. It receives the outcome of the system delete request
     * that MediaDeleter launches when a direct delete throws SecurityException.
     */
    public ActivityResultLauncher<IntentSenderRequest> deleteResultLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), this::onDeleteResult);

    /**
     * The entry at currentIndex is dropped and the adapter reset only on RESULT_OK; a declined
     * system prompt leaves the list unchanged.
     */
    private void onDeleteResult(ActivityResult result) {
        if (result.getResultCode() == AppCompatActivity.RESULT_OK) {
            Toast.makeText(CreationViewerActivity.this, getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
            images.remove(currentIndex);
            // Setting the adapter again rebuilds every page from the shortened list; the
            // setCurrentItem below restores the position.
            viewPager.setAdapter(pagerAdapter);

            // Worked case: with one image at index 0, removing it leaves size 0, so the user is
            // sent back to the creations list.
            if (currentIndex == 0 && images.size() < 1) {
                try {
                    Thread.sleep(50);
                    Intent intent = new Intent(CreationViewerActivity.this, MyCreationActivity.class);
                    startActivity(intent);
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

            viewPager.setCurrentItem(currentIndex);
        }
    }

    public final void showDeleteDialog() {
        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(CreationViewerActivity.this, R.style.AppAlertDialog);
        deleteDialog.setTitle(R.string.delete);
        deleteDialog.setMessage(R.string.confirmdeletedialog);
        deleteDialog.setPositiveButton(R.string.ok, (dialog, which) -> {
            // An empty list (the path had no MediaStore row) has nothing to delete.
            if (images.isEmpty())
                return;

            // If currentIndex has run one past the end, for example 2 in a list of size 2, it
            // moves back to 1 so images.get stays in range.
            if (images.size() == currentIndex)
                currentIndex -= 1;

            ContentResolver contentResolver = getContentResolver();

            try {
                Uri imageUri = images.get(currentIndex);
                // If the app lacks write access to this Uri, delete throws SecurityException and
                // the catch below takes over.
                contentResolver.delete(imageUri, null, null);

                // The list is shortened only after delete returns, so a throwing delete leaves
                // images as it was.
                images.remove(currentIndex);
                viewPager.setAdapter(pagerAdapter);

                if (currentIndex == 0 && images.size() < 1) {
                    dialog.dismiss();
                    try {
                        Thread.sleep(50);
                        Intent intent = new Intent(CreationViewerActivity.this, MyCreationActivity.class);
                        startActivity(intent);
                        finish();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }

                viewPager.setCurrentItem(currentIndex);

                dialog.dismiss();
            } catch (SecurityException e) {
                // No direct write access: ask the system to delete the image instead
                MediaDeleter mediaDeleter = MediaDeleter.newInstance();
                mediaDeleter.setContext(CreationViewerActivity.this);
                // The removal then happens in onDeleteResult, and only if the user confirms the
                // system prompt.
                mediaDeleter.deleteMedia(deleteResultLauncher, images.get(currentIndex));
            }
        });
        deleteDialog.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        deleteDialog.create().show();
    }

    public final void setClickListeners() {
        fbShareButton.setOnClickListener(this);
        instaShareButton.setOnClickListener(this);
        moreShareButton.setOnClickListener(this);
        whatsAppShareButton.setOnClickListener(this);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        // onPageSelected is where swipes update currentIndex; delete and share act on whatever
        // index it last stored.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public final void bindViews() {
        CreationAdapter creationAdapter = new CreationAdapter(this, MyCreationActivity.creationUris);
        viewPager = findViewById(R.id.vpCreationViewer);
        fbShareButton = findViewById(R.id.ivFbShare);
        whatsAppShareButton = findViewById(R.id.ivWhatsAppShare);
        instaShareButton = findViewById(R.id.ivInstaShare);
        moreShareButton = findViewById(R.id.ivMoreShare);
        backButton = findViewById(R.id.ivBack);
        deleteButton = findViewById(R.id.ivDelete);
    }

    /**
     * In the single-image path at most one Uri is added. If the path has no MediaStore row, the
     * list stays empty and the delete and share paths return early.
     */
    public final void loadImages() {
        images = new ArrayList<>();
        if (isFromMain) {
            for (int i = 0; i < MyCreationActivity.creationUris.size(); i++) {
                images.add(MyCreationActivity.creationUris.get(i));
            }
        } else {
            String path = getIntent().getStringExtra("img_path");
            Uri uri = null;
            // On API 24 and below a file Uri is built directly. Above that, the path is matched
            // against MediaStore's DATA column and the row's _ID is appended to the images content
            // Uri.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                uri = Uri.fromFile(new File(path));
                Logger.error("share", String.valueOf(uri));
            } else {
                String selectionArgs[] = new String[]{path};
                String columns[] = new String[]{MediaStore.Images.Media._ID};
                Cursor resolverCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        columns, MediaStore.Images.Media.DATA + "=?", selectionArgs, null);

                // Only the first matching row is used.
                if (resolverCursor != null && resolverCursor.moveToFirst()) {
                    int id = resolverCursor.getInt(resolverCursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    resolverCursor.close();
                }
            }
            Logger.error("uri", String.valueOf(path));
            Logger.error("uri", String.valueOf(uri));

            if (uri != null) {
                images.add(uri);
            }
        }
        // Runs for both sources; ViewPager clamps the "id" index to the list's range when it is
        // applied.
        setupPager();
    }

    /**
     * Returns true when PackageManager knows the package; the NameNotFoundException thrown
     * otherwise becomes false.
     */
    public final boolean isAppInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Configures the top and bottom ad slots. They differ only in the remote key that picks their
     * type and share the keys for the ad unit ids.
     */
    public final void setupBanners() {
        CustomBanner customTopBanner = findViewById(R.id.customTopBanner);
        customTopBanner.configure(this, "remote_creation_viewer_activity_banner_type",
                "remote_banner_id", "remote_native_id",
                "remote_fb_banner_id", "remote_fb_native_id");

        CustomBanner customBottomBanner = findViewById(R.id.customBottomBanner);
        customBottomBanner.configure(this, "remote_creation_viewer_activity_native_type",
                "remote_banner_id", "remote_native_id",
                "remote_fb_banner_id", "remote_fb_native_id");
    }

    /**
     * Finishing after the start means back from the creations screen does not return here.
     */
    public final void goToMyCreation() {
        Intent intent = new Intent(CreationViewerActivity.this, MyCreationActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * bindViews must run before loadImages because setupPager uses viewPager. init must also run
     * before it because it sets isFromMain and currentIndex.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pager);
        setupBanners();
        bindViews();
        init();
        loadImages();
        setClickListeners();
    }

    public final void setupPager() {
        // Keeps two pages built on each side of the current one, so nearby images are already
        // loaded by Glide when swiped to.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_preview, menu);
        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {

        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_delete:
                showDeleteDialog();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Sends the current image plus a subject and promo text through a chooser limited to
     * packageName. If that package is not installed, a toast naming appName is shown instead.
     */
    public void shareToApp(String packageName, String appName) {
        String applicationName = getResources().getString(R.string.app_name);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, applicationName);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " Try it NOW! " + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());

        // An empty list (the path had no MediaStore row) has nothing to share.
        if (images.isEmpty())
            return;
        if (images.size() == currentIndex)
            currentIndex -= 1;

        Uri imageUri = images.get(currentIndex);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

        if (isAppInstalled(packageName, CreationViewerActivity.this)) {
            shareIntent.setPackage(packageName);
            startActivity(Intent.createChooser(shareIntent, "Share Image"));
        } else {
            Toast.makeText(getApplicationContext(), "Please Install " + appName, Toast.LENGTH_LONG).show();
        }

    }

    public final void shareGeneric() {
        // An empty list (the path had no MediaStore row) has nothing to share.
        if (images.isEmpty())
            return;
        if (images.size() == currentIndex)
            currentIndex -= 1;

        String applicationName = getResources().getString(R.string.app_name);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, applicationName);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " Try it NOW! " + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
        Uri imageUri = images.get(currentIndex);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }

    /**
     * getInt is called on the extras without a null check, so the launching intent must carry
     * extras; a missing "id" gives index 0.
     */
    public final void init() {
        Bundle bundle = getIntent().getExtras();
        currentIndex = bundle.getInt("id");
        isFromMain = getIntent().getBooleanExtra("isFromMain", false);
    }

    @Override
    public void onBackPressed() {
        // Counted on every back press, whether or not an ad is shown.
        MyApplication.activityCount++;
        if (!MyApplication.getInstance()
                .getRemoteValue("remote_creation_viewer_activity_inter_ad_on_off")
                .equals("0")
                && AdManager.config.isEnabled()
                && MyApplication.getInstance().backwardInterAd != null) {
            // The callback is set before the interstitial shows so its dismissal or failure
            // reaches adListener.
            MyApplication.adCallback = adListener;
            MyApplication.getInstance().backwardInterAd.setActivity(this);
            MyApplication.getInstance().backwardInterAd.showInterstitialWithLoading();
            MyApplication.getInstance().backwardInterAd.loadMobAd(false);
        } else goToMyCreation();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ivFbShare:
                shareToApp("com.facebook.katana", "FaceBook");
                break;
            case R.id.ivWhatsAppShare:
                shareToApp("com.whatsapp", "Whatsapp");
                break;
            case R.id.ivInstaShare:
                shareToApp("com.instagram.android", "Instagram");
                break;
            case R.id.ivMoreShare:
                shareGeneric();
                break;
            default:

                break;
        }

    }
}
