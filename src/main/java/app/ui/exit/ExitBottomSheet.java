/*
 * Confirms leaving the app in a bottom sheet whose title and message come from string resources. A
 * single onClick, shared by both buttons, switches on the view id. No dismisses; Yes dismisses and
 * then calls finishAffinity, which finishes the host activity and the activities below it in the
 * task that share its affinity. This sheet stays cancelable, so back and outside touches also
 * close it.
 */
package app.ui.exit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import com.yourname.pub.camera.R;

public class ExitBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    public AppCompatButton noButton, yesButton;
    public TextView titleText, messageText;

    public ExitBottomSheet() {
    }

    public final void bindViews(View view) {
        noButton = view.findViewById(R.id.btnNo);
        yesButton = view.findViewById(R.id.btnYes);
        titleText = view.findViewById(R.id.tv_title);
        messageText = view.findViewById(R.id.tv_message);
        // getResources needs the fragment attached, which holds here because bindViews runs from
        // onCreateView.
        titleText.setText(getResources().getString(R.string.alert_title));
        messageText.setText(getResources().getString(R.string.alert_message));

    }

    /**
     * bindViews must run first, or the buttons are still null.
     */
    public final void setClickListeners() {
        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNo:
                dismiss();
                break;
            case R.id.btnYes:
                dismiss();
                getActivity().finishAffinity();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.bottomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_exit_bottom_sheet, container, false);

        bindViews(view);
        setClickListeners();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
