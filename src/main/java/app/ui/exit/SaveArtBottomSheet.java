/*
 * Asks whether to save the current art in a bottom sheet that cannot be cancelled. Yes passes
 * control to saveArt on the shared MyApplication.nameArtActivity; No only dismisses. onCreateView
 * binds the buttons before setClickListeners attaches their handlers.
 */
package app.ui.exit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.landerex.nameart.piclab.MyApplication;
import com.yourname.pub.camera.R;

public class SaveArtBottomSheet extends BottomSheetDialogFragment {
    public AppCompatButton yesButton, noButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.bottomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_save_art_bottom_sheet, container, false);
        // Back and outside touches are ignored, so a choice has to be made through the buttons.
        setCancelable(false);
        bindViews(view);
        setClickListeners();
        return view;
    }

    public final void setClickListeners() {
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss() runs first. If no shared name-art activity is set, saveArt is skipped
                // without notice.
                dismiss();
                if(MyApplication.nameArtActivity!=null){
                    MyApplication.nameArtActivity.saveArt();
                }
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Both buttons are looked up in the inflated sheet layout, so this must run before
     * setClickListeners.
     */
    public final void bindViews(View view) {
        yesButton = view.findViewById(R.id.btnYes);
        noButton = view.findViewById(R.id.btnNo);
    }


}
