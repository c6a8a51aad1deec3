/*
 * Asks whether to leave the editor in a bottom sheet that cannot be cancelled, so only its buttons
 * close it. Yes calls exitActivity on the shared MyApplication.nameArtActivity when one is set,
 * and does not dismiss the sheet itself. No only dismisses. onCreateView binds the buttons before
 * setClickListeners uses them.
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

public class EditorExitBottomSheet extends BottomSheetDialogFragment {
    public AppCompatButton yesButton, noButton;

    public EditorExitBottomSheet() {
    }

    public static EditorExitBottomSheet newInstance() {
        return new EditorExitBottomSheet();
    }


    public final void setClickListeners() {
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is a static field that may be null, in which case Yes does nothing.
                if (MyApplication.nameArtActivity != null) {
                    MyApplication.nameArtActivity.exitActivity();
                }
                if (MyApplication.createArtHomeActivity != null) {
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

    public final void bindViews(View view) {
        yesButton = view.findViewById(R.id.btnYes);
        noButton = view.findViewById(R.id.btnNo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.bottomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exit_editor_screen_bottom_sheet, container, false);
        setCancelable(false);
        bindViews(view);
        setClickListeners();
        return view;
    }

}
