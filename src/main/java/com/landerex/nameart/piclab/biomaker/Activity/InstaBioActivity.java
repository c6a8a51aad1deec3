/*
 * Hosts a screen where the user picks a ready-made bio from a string-array resource or writes one
 * in an EditText, with a tab bar that switches one shared RecyclerView between a font list and
 * saved favourites, or shows an emoji pager instead. onCreate inflates the view binding, then runs
 * setupAds, init, setupClickListeners and setupFontList in that order. init builds the adapters
 * and assigns the static bioInput and favouriteBios that the click handlers read later, and
 * setupFontList leaves the font adapter on the shared recycler. Favourites are kept as one JSON
 * array in PrefsManager, read once in init and rewritten whole on every save. A back press leads
 * to HomeActivity directly, or through the ad callback when an interstitial is shown.
 */
package com.landerex.nameart.piclab.biomaker.Activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ads.interstitial.AdCallback;
import ads.interstitial.AdManager;
import app.binding.InstaBioBinding;
import app.insta.bio.adapters.InstaBioAdapter;
import app.insta.bio.adapters.SavedBioAdapter;
import app.insta.bio.adapters.TextSelectAdapter;
import app.core.main.shared.ui.fragments.EmojiFragment;
import app.utils.Logger;
import app.utils.PrefsManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landerex.nameart.piclab.MyApplication;
import com.landerex.nameart.piclab.activity.HomeActivity;
import com.yourname.pub.camera.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class InstaBioActivity extends AppCompatActivity {
    /**
     * Static, so the list outlives a single instance; init replaces it with a new empty list and
     * setupFontList hands it to the font adapter.
     */
    public static ArrayList<String> fontList;
    /**
     * Static alias to binding.mainEditText, assigned in init; the save, delete, share and copy
     * handlers and the text watcher all read the editor through it, so it must be set before
     * setupClickListeners runs.
     */
    public static EditText bioInput;
    /**
     * Saved bios, read from preferences in init and appended by the save handler; the favourite
     * tab checks its size to decide whether to show the empty-state layout.
     */
    public static ArrayList<String> favouriteBios;

    /**
     * Feeds the emoji ViewPager one fragment per entry of categoryTitles.
     */
    public EmojiPagerAdapter pagerAdapter;
    /**
     * Tab labels for the emoji pager; their order must match the position checks in
     * EmojiPagerAdapter.getItem, where index 0 loads R.array.emoji and index 7 loads
     * R.array.emoji_object.
     */
    public ArrayList<String> categoryTitles;
    /**
     * Page opened first, taken from the launching intent's pos extra and defaulting to 0.
     */
    public int startPosition;
    /**
     * Fixed-size list over the bio string-array resource; its entries are copied into bioItems for
     * the adapter.
     */
    public List<String> bioArray;
    /**
     * Items shown by InstaBioAdapter; filled once in init and reused each time the bio label
     * handler builds a fresh adapter through getBioItems.
     */
    public List<Object> bioItems =new ArrayList<>();
    public InstaBioBinding binding;
    /**
     * Created in setupFontList; several tab handlers put it back on textStyleRecycler after the
     * favourite tab has swapped it out.
     */
    public TextSelectAdapter fontAdapter;
    public InstaBioAdapter bioAdapter;
    /**
     * Set in init; getPrefs exposes it so the save handler can persist favourites.
     */
    public PrefsManager prefs;
    public Gson gson;
    /**
     * Adapter over favouriteBios, created in init and shown by the favourite tab.
     */
    public SavedBioAdapter favouriteAdapter;
    /**
     * Selection start of bioInput, refreshed both by the accessibility delegate on selection
     * changes and by the text watcher on insertions.
     */
    public int cursorPosition;
    /**
     * Recreated empty in init; the non-insertion branch of the text watcher rewrites its entries.
     */
    public static ArrayList<String> previousTexts;
    /**
     * Last character of the editor text after the most recent change, set only when the text is
     * non-empty.
     */
    public char lastChar;
    public String previousText; // Store the previous state


    public String currentText;
    /**
     * Code array of the category whose fragment was built most recently; EmojiPagerAdapter.getItem
     * overwrites it before each fragment is created.
     */
    public int[] emojiCodes;
    public String textAfterCursor;
    /**
     * Text on each side of cursorPosition, recomputed on every insertion.
     */
    public String textBeforeCursor;
    /**
     * Last character of the whole text at the moment of an insertion, passed on when the cursor
     * sits at the end.
     */
    public String lastAddedText;
    public TextWatcher textWatcher;
    public String emptyText="" ;

    static {
        Math.random();
    }

    /**
     * Static route used by both adListener callbacks so that dismissing or failing an ad ends on
     * the home screen.
     */
    public static void goHomeFromAd(InstaBioActivity activity) {
        activity.openHomeActivity();
    }
    /**
     * Installed as MyApplication.adCallback in onBackPressed just before the interstitial is
     * shown; dismissal and failure both lead to openHomeActivity, while onAdShown does nothing, so
     * leaving waits for the ad to close or fail.
     */
    public AdCallback adListener = new AdCallback() {
        @Override
        public void onAdDismissed() {
            goHomeFromAd(InstaBioActivity.this);
        }

        @Override
        public void onAdShown() {

        }

        @Override
        public void onAdFailed() {
            goHomeFromAd(InstaBioActivity.this);
        }
    };

    /**
     * Wires every clickable view of the screen. Most handlers repeat one tab-state pattern: set
     * one of the four tab icons and labels to selected and the rest to unselected, then pick what
     * the shared textStyleRecycler or emojiLayout shows. Handlers read bioInput, favouriteBios,
     * fontAdapter and favouriteAdapter at click time, so init must have run before any click
     * arrives.
     */
    public final void setupClickListeners() {
        binding.infoIcon.setOnClickListener(view -> {
            Dialog dialog = new Dialog(InstaBioActivity.this);
            dialog.setContentView(R.layout.insta_bio_info);
            // The dialog fills the window and its background is made transparent, so only the
            // inflated layout is drawn.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            ImageButton close_ib = dialog.findViewById(R.id.close_ib);


            // Closing the info dialog returns the bar to the font-style tab and the font list,
            // whatever tab was active before it opened.
            close_ib.setOnClickListener(v -> {
                dialog.dismiss();
                binding.textStyleIcon.setImageResource(R.drawable.ic_font_style_selected);
                binding.keyboardIcon.setImageResource(R.drawable.ic_keyboard_unselected);
                binding.symbolIcon.setImageResource(R.drawable.ic_symbol_unselected);
                binding.favouriteIcon.setImageResource(R.drawable.ic_like_unselected);

                binding.fontStyleText.setTextColor(getResources().getColor(R.color.selected_color));
                binding.keyboardText.setTextColor(getResources().getColor(R.color.unselected_color));
                binding.symbolText.setTextColor(getResources().getColor(R.color.unselected_color));
                binding.favouriteText.setTextColor(getResources().getColor(R.color.unselected_color));
                binding.textStyleRecycler.setVisibility(View.VISIBLE);
                binding.emojiLayout.setVisibility(View.GONE);
                binding.textStyleRecycler.setAdapter(fontAdapter);
            });
            dialog.show();
        });

        // Bind preview layout
        binding.previewLayout.setOnClickListener(view -> {
            // Blank or whitespace-only text, such as three spaces, gets a toast and no dialog; the
            // dialog itself shows the untrimmed text.
            if (binding.mainEditText.getText().toString().trim().isEmpty()) {
                Toast.makeText(InstaBioActivity.this, "Enter Text", Toast.LENGTH_SHORT).show();
            } else {
                // Hides the soft keyboard using the clicked view's window token before the
                // full-screen preview opens.
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // hide
                }
                binding.noFavLayout.setVisibility(View.GONE);

                // All four tabs are shown unselected while the preview is open; the close button
                // below restores the font-style tab.
                binding.textStyleIcon.setImageResource(R.drawable.ic_font_style_unselect);
                binding.keyboardIcon.setImageResource(R.drawable.ic_keyboard_unselected);
                binding.symbolIcon.setImageResource(R.drawable.ic_symbol_unselected);
                binding.favouriteIcon.setImageResource(R.drawable.ic_like_unselected);

                binding.fontStyleText.setTextColor(getResources().getColor(R.color.unselected_color));
                binding.keyboardText.setTextColor(getResources().getColor(R.color.unselected_color));
                binding.symbolText.setTextColor(getResources().getColor(R.color.unselected_color));
                binding.favouriteText.setTextColor(getResources().getColor(R.color.unselected_color));

                Dialog dialog = new Dialog(InstaBioActivity.this);
                dialog.setContentView(R.layout.instapreview_popup_new);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(true);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                ImageButton close_ib = dialog.findViewById(R.id.close_ib);
                Button edit_button = dialog.findViewById(R.id.Edit_button);
                TextView popup_text = dialog.findViewById(R.id.popup_text);
                // Lets long bios scroll inside the popup TextView instead of being cut off.
                popup_text.setMovementMethod(new ScrollingMovementMethod());

                close_ib.setOnClickListener(v -> {
                    dialog.dismiss();
                    binding.textStyleIcon.setImageResource(R.drawable.ic_font_style_selected);
                    binding.keyboardIcon.setImageResource(R.drawable.ic_keyboard_unselected);
                    binding.symbolIcon.setImageResource(R.drawable.ic_symbol_unselected);
                    binding.favouriteIcon.setImageResource(R.drawable.ic_like_unselected);

                    binding.fontStyleText.setTextColor(getResources().getColor(R.color.selected_color));
                    binding.keyboardText.setTextColor(getResources().getColor(R.color.unselected_color));
                    binding.symbolText.setTextColor(getResources().getColor(R.color.unselected_color));
                    binding.favouriteText.setTextColor(getResources().getColor(R.color.unselected_color));
                    binding.textStyleRecycler.setVisibility(View.VISIBLE);
                    binding.emojiLayout.setVisibility(View.GONE);
                    binding.textStyleRecycler.setAdapter(fontAdapter);
                });

                popup_text.setText(binding.mainEditText.getText().toString());
                dialog.show();
            }
        });

        // Bind Insta bio text
        binding.instaBioText.setOnClickListener(view -> {
            // Builds a fresh adapter on every tap, over the same bioItems list; picking a bio
            // switches to the editor the same way the compose label does and fills mainEditText,
            // which fires the text watcher.
            bioAdapter = new InstaBioAdapter(getBioItems(this), this, new InstaBioAdapter.BioSelectListener() {
                @Override
                public void onBioSelected(String bioText) {
                    // The shader is cleared from the bio label and moved to the compose label,
                    // because a shader on a Paint takes over from the text colour; the bio label
                    // is set to black so it reads as unselected.
                    binding.instaBioText.getPaint().setShader(null);
                    // Create a LinearGradient Shader
                    int[] colors = new int[]{
                            Color.parseColor("#6C4DD8"),
                            Color.parseColor("#B722FA")
                    };
                    // The gradient runs horizontally from x 0 to the measured width of the label
                    // text, so a label whose text is 120 pixels wide blends the two colours across
                    // exactly those 120 pixels; CLAMP repeats the end colours beyond that.
                    float width = binding.composeText.getPaint().measureText(binding.composeText.getText().toString());
                    LinearGradient gradient = new LinearGradient(0, 0, width, 0, colors, null, Shader.TileMode.CLAMP);

                    // Set the Shader to the TextView's Paint
                    binding.composeText.getPaint().setShader(gradient);
                    binding.instaBioText.setTextColor(Color.BLACK);
                    binding.composeText.invalidate();
                    // Trigger a redraw
                    binding.instaBioText.invalidate();
                    binding.instaBioRecycler.setVisibility(View.GONE);
                    binding.textEditorLayout.setVisibility(View.VISIBLE);
                    // Setting the text runs the TextWatcher from init as an insertion.
                    binding.mainEditText.setText(bioText);
                }
            });

            binding.instaBioRecycler.setAdapter(bioAdapter);

            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // hide
            }
            binding.noFavLayout.setVisibility(View.GONE);
            // The compose label loses its gradient and goes black while the bio label gets the
            // gradient, marking the bio list as the active side.
            binding.composeText.getPaint().setShader(null);

            int[] colors = new int[]{
                    Color.parseColor("#6C4DD8"),
                    Color.parseColor("#B722FA")
            };
            float width = binding.instaBioText.getPaint().measureText(binding.instaBioText.getText().toString());
            LinearGradient gradient = new LinearGradient(0, 0, width, 0, colors, null, Shader.TileMode.CLAMP);

            // Set the Shader to the TextView's Paint
            binding.instaBioText.getPaint().setShader(gradient);
            binding.composeText.setTextColor(Color.BLACK);
            binding.instaBioText.invalidate(); // Trigger a redraw
            binding.composeText.invalidate();
            // Bio list and editor are mutually exclusive: one becomes VISIBLE and the other GONE.
            binding.instaBioRecycler.setVisibility(View.VISIBLE);
            binding.textEditorLayout.setVisibility(View.GONE);
        });

        // Bind compose text
        binding.composeText.setOnClickListener(view -> {
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // hide
            }
            binding.noFavLayout.setVisibility(View.GONE);
            // Mirror of the bio label handler: moves the gradient to the compose label and shows
            // the editor in place of the bio list, leaving the text already in mainEditText
            // untouched.
            binding.instaBioText.getPaint().setShader(null);

            int[] colors = new int[]{
                    Color.parseColor("#6C4DD8"),
                    Color.parseColor("#B722FA")
            };
            float width = binding.composeText.getPaint().measureText(binding.composeText.getText().toString());
            LinearGradient gradient = new LinearGradient(0, 0, width, 0, colors, null, Shader.TileMode.CLAMP);

            // Set the Shader to the TextView's Paint
            binding.composeText.getPaint().setShader(gradient);
            binding.instaBioText.setTextColor(Color.BLACK);
            binding.composeText.invalidate(); // Trigger a redraw
            binding.instaBioText.invalidate();
            binding.instaBioRecycler.setVisibility(View.GONE);
            binding.textEditorLayout.setVisibility(View.VISIBLE);
        });

        // Bind save icon
        binding.saveIcon.setOnClickListener(view -> {
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // hide
            }
            // A whitespace-only entry is refused. The duplicate check uses the untrimmed text, so
            // hi and hi followed by a space are stored as two separate entries.
            if (bioInput.getText().toString().trim().isEmpty()) {
                Toast.makeText(InstaBioActivity.this, "Enter Text", Toast.LENGTH_SHORT).show();
            } else if (!favouriteBios.contains(bioInput.getText().toString())) {
                favouriteBios.add(bioInput.getText().toString());
                Toast.makeText(InstaBioActivity.this, "Your bio saved to favourite", Toast.LENGTH_SHORT).show();
                // The whole list is serialised and stored under the key that init reads back,
                // replacing the previously stored array.
                String json = gson.toJson(favouriteBios);
                getPrefs(InstaBioActivity.this).storeString("pref_key_savedfont", json);
            } else {
                Toast.makeText(InstaBioActivity.this, "bio already saved", Toast.LENGTH_SHORT).show();
            }
            Log.e("SavedText", new Gson().toJson(favouriteBios));
        });

        // Bind symbol layout
        binding.symbolLayout.setOnClickListener((view) -> {
            // Symbol tab shows the emoji pager in place of the shared recycler; no adapter is
            // swapped.
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // hide
            }

            binding.noFavLayout.setVisibility(View.GONE);

            binding.textStyleIcon.setImageResource(R.drawable.ic_font_style_unselect);
            binding.keyboardIcon.setImageResource(R.drawable.ic_keyboard_unselected);
            binding.symbolIcon.setImageResource(R.drawable.ic_symbol_selected);
            binding.favouriteIcon.setImageResource(R.drawable.ic_like_unselected);

            binding.fontStyleText.setTextColor(getResources().getColor(R.color.unselected_color));
            binding.keyboardText.setTextColor(getResources().getColor(R.color.unselected_color));
            binding.symbolText.setTextColor(getResources().getColor(R.color.selected_color));
            binding.favouriteText.setTextColor(getResources().getColor(R.color.unselected_color));
            binding.emojiLayout.setVisibility(View.VISIBLE);
            binding.textStyleRecycler.setVisibility(View.GONE);
        });

        // Bind text style layout
        binding.textStyleLayout.setOnClickListener((view) -> {
            // Font-style tab puts fontAdapter back on the shared recycler, which the favourite tab
            // may have replaced with favouriteAdapter.
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            binding.noFavLayout.setVisibility(View.GONE);

            binding.textStyleIcon.setImageResource(R.drawable.ic_font_style_selected);
            binding.keyboardIcon.setImageResource(R.drawable.ic_keyboard_unselected);
            binding.symbolIcon.setImageResource(R.drawable.ic_symbol_unselected);
            binding.favouriteIcon.setImageResource(R.drawable.ic_like_unselected);

            binding.fontStyleText.setTextColor(getResources().getColor(R.color.selected_color));
            binding.keyboardText.setTextColor(getResources().getColor(R.color.unselected_color));
            binding.symbolText.setTextColor(getResources().getColor(R.color.unselected_color));
            binding.favouriteText.setTextColor(getResources().getColor(R.color.unselected_color));
            binding.textStyleRecycler.setVisibility(View.VISIBLE);
            binding.emojiLayout.setVisibility(View.GONE);
            binding.textStyleRecycler.setAdapter(fontAdapter);

        });

        // Bind keyboard layout
        binding.keyboardLayout.setOnClickListener(v -> {
            // Focus moves to the editor before showSoftInput, which acts on the view that
            // currently has focus; SHOW_IMPLICIT marks the request as not explicitly made by the
            // user.
            binding.mainEditText.requestFocus();

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(binding.mainEditText, InputMethodManager.SHOW_IMPLICIT);
            binding.noFavLayout.setVisibility(View.GONE);

            binding.textStyleIcon.setImageResource(R.drawable.ic_font_style_unselect);
            binding.keyboardIcon.setImageResource(R.drawable.ic_keyboard_selected);
            binding.symbolIcon.setImageResource(R.drawable.ic_symbol_unselected);
            binding.favouriteIcon.setImageResource(R.drawable.ic_like_unselected);

            binding.fontStyleText.setTextColor(getResources().getColor(R.color.unselected_color));
            binding.keyboardText.setTextColor(getResources().getColor(R.color.selected_color));
            binding.symbolText.setTextColor(getResources().getColor(R.color.unselected_color));
            binding.favouriteText.setTextColor(getResources().getColor(R.color.unselected_color));
            // The keyboard tab also restores the font list under the editor.
            binding.textStyleRecycler.setVisibility(View.VISIBLE);
            binding.emojiLayout.setVisibility(View.GONE);
            binding.textStyleRecycler.setAdapter(fontAdapter);

        });

        // Bind add bio button
        binding.addBioButton.setOnClickListener(view -> {
            // Behaves like the keyboard tab: focuses the editor, asks for the soft keyboard and
            // marks the keyboard tab selected.
            Logger.error("clicl","clujasdfh");
            binding.mainEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(binding.mainEditText, InputMethodManager.SHOW_IMPLICIT);
            binding.noFavLayout.setVisibility(View.GONE);
            binding.textStyleIcon.setImageResource(R.drawable.ic_font_style_unselect);
            binding.keyboardIcon.setImageResource(R.drawable.ic_keyboard_selected);
            binding.symbolIcon.setImageResource(R.drawable.ic_symbol_unselected);
            binding.favouriteIcon.setImageResource(R.drawable.ic_like_unselected);

            binding.fontStyleText.setTextColor(getResources().getColor(R.color.unselected_color));
            binding.keyboardText.setTextColor(getResources().getColor(R.color.selected_color));
            binding.symbolText.setTextColor(getResources().getColor(R.color.unselected_color));
            binding.favouriteText.setTextColor(getResources().getColor(R.color.unselected_color));
            binding.textStyleRecycler.setVisibility(View.VISIBLE);
            binding.emojiLayout.setVisibility(View.GONE);
            binding.textStyleRecycler.setAdapter(fontAdapter);

        });

        // Bind favourite layout
        binding.favouriteLayout.setOnClickListener((view) -> {
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            binding.textStyleIcon.setImageResource(R.drawable.ic_font_style_unselect);
            binding.keyboardIcon.setImageResource(R.drawable.ic_keyboard_unselected);
            binding.symbolIcon.setImageResource(R.drawable.ic_symbol_unselected);
            binding.favouriteIcon.setImageResource(R.drawable.ic_like_selected);

            binding.fontStyleText.setTextColor(getResources().getColor(R.color.unselected_color));
            binding.keyboardText.setTextColor(getResources().getColor(R.color.unselected_color));
            binding.symbolText.setTextColor(getResources().getColor(R.color.unselected_color));
            binding.favouriteText.setTextColor(getResources().getColor(R.color.selected_color));
            binding.textStyleRecycler.setVisibility(View.VISIBLE);
            binding.emojiLayout.setVisibility(View.GONE);
            // Favourite tab reuses textStyleRecycler with favouriteAdapter; the empty-state layout
            // is shown only when favouriteBios has no entries, and each of the other three tabs
            // hides it again.
            binding.textStyleRecycler.setAdapter(favouriteAdapter);
            if (!(favouriteBios.size() == 0)) {
                binding.noFavLayout.setVisibility(View.GONE);
            } else {
                binding.noFavLayout.setVisibility(View.VISIBLE);
            }

        });

        // Bind delete icon
        binding.deleteIcon.setOnClickListener((view) -> {

            // Clearing the text fires the watcher with an empty result, so its length check skips
            // all of its work.
            bioInput.setText("");
        });

        // Bind share icon
        binding.shareIcon.setOnClickListener((view) -> {
            if (bioInput.getText().toString().trim().isEmpty()) {
                Toast.makeText(InstaBioActivity.this, "Enter Text", Toast.LENGTH_SHORT).show();
            } else {
                // Shares the untrimmed bio through the system chooser; the shared text gets a
                // second line holding a store address built from this app's package name.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                sendIntent.putExtra(Intent.EXTRA_TEXT, bioInput.getText().toString() + "\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_using)));
            }
        });

        // Bind copy icon
        binding.copyIcon.setOnClickListener((view) -> {
            if (bioInput.getText().toString().trim().isEmpty()) {
                Toast.makeText(InstaBioActivity.this, "Enter Text", Toast.LENGTH_SHORT).show();
            } else {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The bio text is used both as the clip label and as the clip content.
                ClipData clip = ClipData.newPlainText(bioInput.getText().toString(), bioInput.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(InstaBioActivity.this, "Copied to clipboard!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs last in onCreate, so the font list is what the shared recycler shows at start even
     * though init left favouriteAdapter on it. It depends on init having created fontList.
     */
    public final void setupFontList() {
        binding.textStyleRecycler.setVisibility(View.VISIBLE);
        binding.emojiLayout.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        binding.textStyleRecycler.setLayoutManager(layoutManager);
        fontAdapter = new TextSelectAdapter(InstaBioActivity.this, fontList);
        binding.textStyleRecycler.setAdapter(fontAdapter);
    }
    /**
     * Calls purchaseManager.refresh; if that call throws, the message and stack trace are logged
     * and the method returns.
     */
    public final void loadTableData(final String table) {
        try {
            MyApplication.purchaseManager.refresh();
        } catch (Exception e) {
            Log.e("getTableData--", e.getMessage());
            e.printStackTrace();
            return;
        }
        throw null;
    }
    /**
     * Receives the text chosen by the watcher together with a flag: 2 when the cursor was at the
     * end of the text, 1 for an insertion elsewhere. It logs the text, then calls
     * purchaseManager.refresh and returns after logging if that throws.
     */
    public final void logTypedText(String lastStr, int flag) {
        Log.e("lattring", lastStr);
        try {
            MyApplication.purchaseManager.refresh();
        } catch (Exception e) {
            Log.e("getTableData--", e.getMessage());
            e.printStackTrace();
            return;
        }
        throw null;
    }
    /**
     * Passes each banner view a different type key and the same four id keys.
     */
    public final void setupAds() {
        binding.topBanner.configure(this, "remote_insta_bio_activity_banner_type","remote_banner_id","remote_native_id","remote_fb_banner_id","remote_fb_native_id");
        binding.bottomBanner.configure(this, "remote_insta_bio_activity_native_type","remote_banner_id","remote_native_id","remote_fb_banner_id","remote_fb_native_id");

    }
    /**
     * finish removes this screen from the back stack, so backing out of home does not return here.
     */
    public final void openHomeActivity() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    /**
     * Builds all state the handlers depend on, in this order: Gson and prefs, initial tab state,
     * the bioInput alias, the bio list and its adapter, favourites from preferences with their
     * adapter, the emoji pager, and finally the accessibility delegate and TextWatcher on the
     * editor.
     */
    public final void init() {
        gson = new Gson();
        prefs = PrefsManager.getInstance(this);

        binding.textStyleIcon.setImageResource(R.drawable.ic_font_style_selected);
        binding.keyboardIcon.setImageResource(R.drawable.ic_keyboard_unselected);
        binding.symbolIcon.setImageResource(R.drawable.ic_symbol_unselected);
        binding.favouriteIcon.setImageResource(R.drawable.ic_like_unselected);

        binding.fontStyleText.setTextColor(getResources().getColor(R.color.selected_color));
        binding.keyboardText.setTextColor(getResources().getColor(R.color.unselected_color));
        binding.symbolText.setTextColor(getResources().getColor(R.color.unselected_color));
        binding.favouriteText.setTextColor(getResources().getColor(R.color.unselected_color));
        binding.textStyleRecycler.setVisibility(View.VISIBLE);
        binding.emojiLayout.setVisibility(View.GONE);
        // On first creation fontAdapter is still null here; setupFontList sets the real font
        // adapter after init returns.
        binding.textStyleRecycler.setAdapter(fontAdapter);

        // Must be assigned before the delegate and watcher below, which read bioInput.
        bioInput = binding.mainEditText;
        int[] colors = new int[]{
                Color.parseColor("#6C4DD8"),
                Color.parseColor("#B722FA")
        };
        // Start state: the bio label carries the gradient and the bio list is visible, the same
        // result as tapping that label.
        float width = binding.instaBioText.getPaint().measureText(binding.instaBioText.getText().toString());
        LinearGradient gradient = new LinearGradient(0, 0, width, 0, colors, null, Shader.TileMode.CLAMP);

        // Set the Shader to the TextView's Paint
        binding.instaBioText.getPaint().setShader(gradient);
        binding.composeText.setTextColor(getResources().getColor(R.color.black));
        binding.instaBioRecycler.setVisibility(View.VISIBLE);
        binding.textEditorLayout.setVisibility(View.GONE);
        bioArray = new ArrayList<>();
        // Arrays.asList gives a fixed-size list backed by the resource array; bioItems receives a
        // copy of its entries.
        bioArray = Arrays.asList(getResources().getStringArray(R.array.bio_array));

        // Now, bioArray contains all the strings from R.array.bio_array
        bioItems.addAll(bioArray);
        Logger.error("BioArray",new Gson().toJson(bioItems));

        binding.instaBioRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Same selection behaviour as the adapter built by the bio label handler, which replaces
        // this one on each tap.
        bioAdapter = new InstaBioAdapter(bioItems, this, new InstaBioAdapter.BioSelectListener() {
            @Override
            public void onBioSelected(String bioText) {
                binding.instaBioText.getPaint().setShader(null);

                // Create a LinearGradient Shader
                int[] colors = new int[]{
                        Color.parseColor("#6C4DD8"),
                        Color.parseColor("#B722FA")
                };
                float width = binding.composeText.getPaint().measureText(binding.composeText.getText().toString());
                LinearGradient gradient = new LinearGradient(0, 0, width, 0, colors, null, Shader.TileMode.CLAMP);

                // Set the Shader to the TextView's Paint
                binding.composeText.getPaint().setShader(gradient);
                binding.instaBioText.setTextColor(Color.BLACK);
                binding.composeText.invalidate(); // Trigger a redraw
                binding.instaBioText.invalidate();
                binding.instaBioRecycler.setVisibility(View.GONE);
                binding.textEditorLayout.setVisibility(View.VISIBLE);
                binding.mainEditText.setText(bioText);
            }
        });

        binding.instaBioRecycler.setAdapter(bioAdapter);

        ArrayList<String> instaBioFonts = new ArrayList<>();
        ArrayList<String> savedFonts = new ArrayList<>();
        fontList = new ArrayList<>();
        favouriteBios = new ArrayList<>();

        // Favourites are stored as a JSON array string; the TypeToken targets an ArrayList of
        // Object, and Gson maps JSON strings to String, so the entries come back as Strings.
        String dataJSON = prefs.getString("pref_key_savedfont", "");
        Gson gson = new Gson();

        ArrayList list = gson.fromJson(dataJSON, new TypeToken<ArrayList<Object>>() {
        }.getType());
        // A null result from Gson means there are no saved favourites, so an empty list is used.
        if (list == null) {
            favouriteBios = new ArrayList<>();
        } else {
            // favouriteBios is static and is replaced only here. SavedBioAdapter below is handed
            // this same list object, so the saveIcon handler appends to the list the adapter
            // holds.
            favouriteBios = list;
        }

        // The favourites adapter is set on textStyleRecycler here, but setupFontList replaces it
        // later in onCreate; the favourite tab sets it back when clicked.
        LinearLayoutManager flLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        binding.textStyleRecycler.setLayoutManager(flLayoutManager);
        favouriteAdapter = new SavedBioAdapter(favouriteBios, this);
        binding.textStyleRecycler.setAdapter(favouriteAdapter);

        // Eight categories; this count drives getCount, the offscreen page limit and the number of
        // tabs.
        categoryTitles = new ArrayList<>();
        categoryTitles.add("Emoji");
        categoryTitles.add("People");
        categoryTitles.add("Animal");
        categoryTitles.add("Food");
        categoryTitles.add("Travel");
        categoryTitles.add("Symbol");
        categoryTitles.add("Character");
        categoryTitles.add("Object");
        int[] smileys = getResources().getIntArray(R.array.emoji);

        for (int i = 0; i < categoryTitles.size(); i++) {
            Log.i("TestActivity", categoryTitles.get(i));
        }

        // pos comes from the launching Intent; without it the pager opens at 0, the Emoji page.
        startPosition = getIntent().getIntExtra("pos", 0);
        pagerAdapter = new EmojiPagerAdapter(getSupportFragmentManager(), this);
        // A limit equal to the page count keeps every category page attached once created, so
        // swiping between categories does not tear pages down.
        binding.viewPager.setOffscreenPageLimit(categoryTitles.size());
        binding.viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates one tab per page from getPageTitle, so custom tab views can
        // only be attached after it, in the loop below.
        binding.tabLayout.setupWithViewPager(binding.viewPager);
        for (int i = 0; i < binding.tabLayout.getTabCount(); i++) {
            Objects.requireNonNull(binding.tabLayout.getTabAt(i)).setCustomView(pagerAdapter.createTabView(i));
        }
        binding.viewPager.setCurrentItem(startPosition);

        previousTexts = new ArrayList<>();

        // Records the cursor whenever a selection-changed accessibility event passes through this
        // delegate; super is called first so the event still goes out as usual.
        bioInput.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                super.sendAccessibilityEvent(host, eventType);

                if (eventType == AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED) {

                    // Update cursor position when the text selection changes
                    cursorPosition = bioInput.getSelectionStart();
                    Log.e("cursorPositionss", String.valueOf(cursorPosition));
                }
            }
        });
        // Works out what was just typed. For an insertion, where count is greater than before, it
        // records the cursor and the text on either side of it, then hands logTypedText either the
        // last character of the whole text, when the cursor is at the end, or the inserted slice.
        // Other changes, deletions and same-length replacements, go to the previousTexts rewrite.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                Log.e("textchnagemethod", "beforeTextChanged");
                Log.e("textchnagemethod01", bioInput.getText().toString());

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("textchnagemethod", "onTextChanged");
                Log.e("textchnagemethod02", bioInput.getText().toString());

                Log.e("onTextChanged:", String.valueOf(s));
                Log.i("onTextChanged s :", String.valueOf(s));
                Log.i("onTextChanged start : ", String.valueOf(start));
                Log.i("onTextChanged before :", String.valueOf(before));
                Log.i("onTextChanged count: ", String.valueOf(count));


                // start and count mark the inserted slice: with ab in the editor and c typed at
                // the end, start is 2, before is 0 and count is 1, so STR is c.
                String STR = s.subSequence(start, start + count).toString();
                binding.mainEditText.requestFocus();
                Log.d("EditText", "Last added string: " + STR);

                String tempStr = bioInput.getText().toString();

                // Check if editText is empty
                int length = tempStr.length();
                // Empty text, as after the delete button, skips both branches.
                if (length > 0) {
                    lastChar = tempStr.charAt(length - 1);
                    if (count > before) {

                        if (s.length() != 0) {
                            String lastStr = Character.toString(s.charAt(s.length() - 1));
                            Log.e("lastStr:", lastStr);
                            lastAddedText = String.valueOf(lastChar);
                            bioInput.requestFocus();
                            cursorPosition = bioInput.getSelectionStart();
                            Log.e("corsorpostion", String.valueOf(cursorPosition));

                            // Splits the current text at the cursor; with abc and the cursor at 1,
                            // textBeforeCursor is a and textAfterCursor is bc.
                            textBeforeCursor = bioInput.getText().toString().substring(0, cursorPosition);
                            textAfterCursor = bioInput.getText().toString().substring(cursorPosition);
                            Log.d("Before cursor", textBeforeCursor);
                            Log.d("After curso", textAfterCursor);
                            Log.e("corsorpostion", String.valueOf(cursorPosition));

                            // Cursor at the end means the new character is the final one, so
                            // lastAddedText is used; for abc with the cursor at 3 this passes c
                            // with flag 2.
                            if (cursorPosition == bioInput.getText().length()) {
                                // Process the last added text if the cursor is at the end
                                logTypedText(lastAddedText,2);
                                Log.e("lastadded", lastAddedText);
                                Log.e("call", "2");
                            } else {
                                if (cursorPosition != bioInput.getText().length()) {
                                    // Process the newly inserted text at the cursor position
                                    logTypedText(STR,1);
                                    Log.e("lastadded", STR);
                                } else {
                                    logTypedText(STR,1);
                                }

                                Log.e("call", "1");
                            }


                            Log.d("EditText", "Cursor position: " + cursorPosition);
                        }
                    } else {
                        // Each saved entry longer than count is cut to its first count characters;
                        // an entry that is null or not longer gets whatever previousText held from
                        // the prior entry or an earlier call. For example, replacing three
                        // characters with two gives count 2, so an entry hello becomes he.
                        if (previousTexts.size() > 0) {
                            // The loop walks a copy because previousTexts itself is cleared and
                            // refilled inside the same loop.
                            ArrayList<String> tempTexts = new ArrayList<>(previousTexts);
                            previousTexts.clear();
                            for (int i = 0; i < tempTexts.size(); i++) {
                                String str = tempTexts.get(i);
                                if (str != null) {
                                    if (str.length() > count) {
                                        previousText = str.substring(0, count);
                                    }
                                }
                                previousTexts.add(previousText);

                            }

                        }
                    }

                }


            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("textchnagemethod03", bioInput.getText().toString());
                Log.e("textchnagemethod", "afterTextChanged");
                Log.e("textchnagemethod04", bioInput.getText().toString());
                // Every iteration stores the same full text, so currentText ends up as the editor
                // text when it is non-empty and keeps its old value when the text is empty.
                String str = bioInput.getText().toString();
                for (int i = 0; i < str.length(); i++) {
                    currentText = bioInput.getText().toString();
                }
            }
        };

        // Attached last, after the pager and favourites are in place; later setText calls, such as
        // picking a bio, pass through it.
        bioInput.addTextChangedListener(textWatcher);
    }


    /**
     * super.onBackPressed is not called, so back never simply pops this screen. An interstitial is
     * shown only when the remote switch is not 0, the ad config is enabled and backwardInterAd
     * exists; otherwise home opens at once.
     */
    @Override
    public void onBackPressed() {
        // The counter goes up on every back press, whether or not an ad is shown.
        MyApplication.activityCount += 1;
        if (!MyApplication.getApplication().getRemoteValue("remote_add_text_activity_inter_ad_on_off").equals("0") && AdManager.config.isEnabled() && MyApplication.getApplication().backwardInterAd != null) {
            MyApplication.getApplication().backwardInterAd.setActivity(this);
            // The callback is installed before the show request so that dismissal or failure
            // reaches adListener and then openHomeActivity.
            MyApplication.adCallback = adListener;
            MyApplication.getApplication().backwardInterAd.showInterstitialWithLoading();
            MyApplication.getApplication().backwardInterAd.loadMobAd(false);
        } else {
            openHomeActivity();
        }

    }

    /**
     * The setup order matters: setupAds and init need binding, setupClickListeners reads state
     * that init creates, and setupFontList must follow init to use the fontList it creates and to
     * replace the favourites adapter that init left on the shared recycler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = InstaBioBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        // An empty VmPolicy enables no VM-level checks and replaces any VM policy set earlier in
        // the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        setContentView(view);
        setupAds();
        init();
        setupClickListeners();
        setupFontList();
        // Calls loadTableData once per character of the word, eight calls, each with a
        // one-character string.
        for (int i = 0; i < "Nickname".length(); i++) {
            char j = "Nickname".charAt(i);
            loadTableData(j+"");
        }

    }
    /**
     * Returns the activity's own list, so adapters built from it share its contents with the
     * activity.
     */
    public static List<Object> getBioItems(InstaBioActivity activity) {
        return activity.bioItems;
    }
    public static PrefsManager getPrefs(InstaBioActivity activity) {
        return activity.prefs;
    }
    public static int[] getEmojiCodes(InstaBioActivity activity) {
        return activity.emojiCodes;
    }
    /**
     * Stores the array in the shared emojiCodes field and returns the same array.
     */
    public static int[] setEmojiCodes(InstaBioActivity activity, int[] codes) {
        return activity.emojiCodes = codes;
    }



    /**
     * Forwards to logTypedText with the same text and flag.
     */
    public static void processTyped(InstaBioActivity instaBioActivity, String lastAddedText, int i) {
        instaBioActivity.logTypedText(lastAddedText,i);
    }

    /**
     * Builds one EmojiFragment per category title. Each fragment receives the code array loaded
     * for its position through the shared emojiCodes field, along with its position and the full
     * title list.
     */
    public class EmojiPagerAdapter extends FragmentStatePagerAdapter {

        public EmojiPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
        }

        @Override
        public int getCount() {
            return categoryTitles.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Positions follow categoryTitles order. A position outside 0 to 7 loads nothing and
            // reuses whatever array the previous call left in emojiCodes.
            if (position == 0) {
                setEmojiCodes(InstaBioActivity.this, getResources().getIntArray(R.array.emoji));
            } else if(position == 1) {
                setEmojiCodes(InstaBioActivity.this, getResources().getIntArray(R.array.people));
            } else if(position == 2) {
                setEmojiCodes(InstaBioActivity.this, getResources().getIntArray(R.array.animal));
            } else if(position == 3) {
                setEmojiCodes(InstaBioActivity.this, getResources().getIntArray(R.array.food));
            } else if(position == 4) {
                setEmojiCodes(InstaBioActivity.this, getResources().getIntArray(R.array.travel));
            } else if(position == 5) {
                setEmojiCodes(InstaBioActivity.this, getResources().getIntArray(R.array.symbols));
            } else if(position == 6) {
                setEmojiCodes(InstaBioActivity.this, getResources().getIntArray(R.array.characters));
            } else if(position == 7) {
                setEmojiCodes(InstaBioActivity.this, getResources().getIntArray(R.array.emoji_object));
            }

            // emojiCodes is read right after being set, so each fragment gets the array of its own
            // category even though the field is shared.
            return new EmojiFragment(getEmojiCodes(InstaBioActivity.this), position, categoryTitles);
        }

        public View createTabView(int position) {
            // Inflated without a parent; its label shows the title for this position.
            View tab = LayoutInflater.from(InstaBioActivity.this).inflate(R.layout.wallpaper_category_items, null);
            TextView tv = tab.findViewById(R.id.tvThemeName);
            tv.setText(categoryTitles.get(position));

            return tab;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // setupWithViewPager takes tab texts from here; the custom views attached in init show
            // the same titles.
            return categoryTitles.get(position);
        }
    }
}
