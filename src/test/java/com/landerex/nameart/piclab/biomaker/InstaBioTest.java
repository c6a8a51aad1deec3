/*
 * Robolectric tests cover InstaBioActivity: a list of ready bios with copy, share, preview and
 * favourite actions, a composer with an emoji picker, a favourites list, and the font style path
 * gated by payment. Favourites are stored as a JSON array string under one preference key and also
 * kept in the static favouriteBios list. The key is emptied before each test, and the
 * BillingStandIn paid flag is reset after each. Rows are reached by laying out the list at 1080 by
 * 1920, and shared text is read from the chooser Intent the activity starts.
 */
package com.landerex.nameart.piclab.biomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.core.main.shared.ui.fragments.EmojiFragment;
import app.insta.bio.adapters.InstaBioAdapter;
import app.insta.bio.adapters.SavedBioAdapter;
import app.utils.PrefsManager;
import billing.BillingStandIn;

import com.landerex.nameart.piclab.MyApplication;
import com.landerex.nameart.piclab.biomaker.Activity.InstaBioActivity;
import com.yourname.pub.camera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InstaBioTest {

    /**
     * Preference key holding the saved favourites as a JSON array string.
     */
    private static final String KEY = "pref_key_savedfont";

    @Before
    public void clearFavourites() {
        // Starts every test with an empty favourites value; a test that seeds favourites writes
        // its own value after this runs.
        PrefsManager.getInstance(RuntimeEnvironment.getApplication()).storeString(KEY, "");
    }

    @After
    public void unpaid() {
        // Resets the paid flag so a test that sets it leaves no paid state for the next test.
        BillingStandIn.setPaidForTest(false);
    }

    private static InstaBioActivity open() {
        return Robolectric.buildActivity(InstaBioActivity.class).setup().get();
    }

    /**
     * Laying out at 1080 by 1920 makes the list bind its rows; a row outside that area comes back
     * null.
     */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String clip(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the primary clip's first item; with nothing copied, this throws.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static Intent sharedIntent(InstaBioActivity activity) {
        // Shares go through a chooser whose EXTRA_INTENT is the ACTION_SEND carrying the text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void readyBiosPreviewCopyShareAndOpenInstagram() {
        InstaBioActivity activity = open();
        String bio = activity.getResources().getStringArray(R.array.bio_array)[0];
        InstaBioAdapter.InstaBioViewHolder holder = (InstaBioAdapter.InstaBioViewHolder) row(activity.binding.instaBioRecycler, 0);
        assertEquals(bio, holder.text.getText().toString());

        holder.copy.performClick();
        assertEquals(bio, clip(activity));

        holder.share.performClick();
        // startsWith rather than equals: the shared text begins with the bio and may carry more
        // after it.
        assertTrue(sharedIntent(activity).getStringExtra(Intent.EXTRA_TEXT).startsWith(bio));

        holder.preview.performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertEquals(bio, ((TextView) preview.findViewById(R.id.popup_text)).getText().toString());
        // The preview's Edit button opens the Instagram profile link in a VIEW intent.
        preview.findViewById(R.id.Edit_button).performClick();
        Intent instagram = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, instagram.getAction());
        assertEquals(Uri.parse("http://instagram.com/_u/"), instagram.getData());
    }

    @Test
    public void readyBioFavouriteSavesAndRemovesInPrefs() {
        InstaBioActivity activity = open();
        String bio = activity.getResources().getStringArray(R.array.bio_array)[1];
        InstaBioAdapter.InstaBioViewHolder holder = (InstaBioAdapter.InstaBioViewHolder) row(activity.binding.instaBioRecycler, 1);

        // The first tap adds the bio to favouriteBios and the stored JSON; a second tap removes
        // it, leaving the empty array [].
        holder.favorite.performClick();
        assertTrue(InstaBioActivity.favouriteBios.contains(bio));
        assertTrue(PrefsManager.getInstance(activity).getString(KEY, "").contains(bio));

        holder.favorite.performClick();
        assertFalse(InstaBioActivity.favouriteBios.contains(bio));
        assertEquals("[]", PrefsManager.getInstance(activity).getString(KEY, ""));
    }

    @Test
    public void composeWithEmojiThenCopyShareAndSave() {
        InstaBioActivity activity = open();
        // Compose shows the text editor; the cursor is then placed after Hi, at index 2.
        activity.binding.composeText.performClick();
        assertEquals(View.VISIBLE, activity.binding.textEditorLayout.getVisibility());
        activity.binding.mainEditText.setText("Hi");
        activity.binding.mainEditText.setSelection(2);

        // The symbol tab shows the emoji pager; idling the looper attaches its pages so the one at
        // position 0 can be found.
        activity.binding.symbolLayout.performClick();
        assertEquals(View.VISIBLE, activity.binding.emojiLayout.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        EmojiFragment page = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EmojiFragment && ((EmojiFragment) fragment).position == 0) {
                page = (EmojiFragment) fragment;
            }
        }
        assertNotNull(page);
        // The emoji array holds code points, and Character.toChars gives one or two chars for
        // each, so the cursor check counts UTF-16 units.
        String emoji = new String(Character.toChars(activity.getResources().getIntArray(R.array.emoji)[0]));
        row((RecyclerView) page.getView(), 0).itemView.performClick();
        String bio = "Hi" + emoji;
        assertEquals(bio, activity.binding.mainEditText.getText().toString());
        // The symbol goes in where the cursor stands (the end), and the cursor stays after it.
        assertEquals(bio.length(), activity.binding.mainEditText.getSelectionStart());

        // Copy, share and save all use the composed text, and save adds it to the stored
        // favourites.
        activity.binding.copyIcon.performClick();
        assertEquals(bio, clip(activity));
        activity.binding.shareIcon.performClick();
        assertTrue(sharedIntent(activity).getStringExtra(Intent.EXTRA_TEXT).startsWith(bio));
        activity.binding.saveIcon.performClick();
        assertTrue(PrefsManager.getInstance(activity).getString(KEY, "").contains(bio));
    }

    @Test
    public void favouritesPersistAreListedAndRemoved() {
        // Seeded before the activity opens, so it loads two favourites from the stored JSON.
        PrefsManager.getInstance(RuntimeEnvironment.getApplication()).storeString(KEY, "[\"first bio\",\"second bio\"]");
        InstaBioActivity activity = open();
        activity.binding.favouriteLayout.performClick();
        assertEquals(View.GONE, activity.binding.noFavLayout.getVisibility());
        SavedBioAdapter adapter = (SavedBioAdapter) activity.binding.textStyleRecycler.getAdapter();
        assertEquals(2, adapter.getItemCount());

        SavedBioAdapter.SavedBioViewHolder holder = (SavedBioAdapter.SavedBioViewHolder) row(activity.binding.textStyleRecycler, 0);
        assertEquals("first bio", holder.text.getText().toString());
        // Deleting the first row rewrites the stored array with only the second bio.
        holder.delete.performClick();
        assertEquals("[\"second bio\"]", PrefsManager.getInstance(activity).getString(KEY, ""));
    }

    @Test
    public void noFavouritesShowsTheEmptyState() {
        InstaBioActivity activity = open();
        activity.binding.favouriteLayout.performClick();
        // Since setup emptied the key, the favourites tab shows the empty state.
        assertEquals(View.VISIBLE, activity.binding.noFavLayout.getVisibility());
    }

    @Test
    public void fontStylesStopAtTheUnpaidRefresh() {
        InstaBioActivity activity = open();
        // purchaseManager is a static field on MyApplication and is set by the time the activity
        // is up.
        assertNotNull(MyApplication.purchaseManager);
        // Unpaid: the refresh fails and the font style code stops at its catch.
        assertThrows(IllegalStateException.class, () -> MyApplication.purchaseManager.refresh());
        // While unpaid, both calls must return without throwing.
        activity.loadTableData("N");
        activity.logTypedText("N", 2);

        // Only a test may set it paid; then the refresh passes and the code goes on past it.
        BillingStandIn.setPaidForTest(true);
        // Once paid, refresh returns normally instead of throwing.
        MyApplication.purchaseManager.refresh();
        assertThrows(NullPointerException.class, () -> activity.loadTableData("N"));
    }
}
