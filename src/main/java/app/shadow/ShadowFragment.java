/*
 * Edits the shadow and glow settings of one Project.TextStyle and reports each change to a
 * ColorPickerListener. onCreateView reads the style from the arguments, binds the views, copies
 * the stored values into labels and seek bars, and only then attaches listeners, so setup fires no
 * callbacks. Six seek bars write their progress into the style and send a derived value. The color
 * wheel and the color bar set the style color and resend the last-used glow bar's value with it.
 * currentColor and the style's stored seek bar carry state between these callbacks, and
 * setListener must run before the user touches any control, since the callbacks call the listener
 * directly.
 */
package app.shadow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.colorpicker.ColorChangeListener;
import app.project.model.Project;
import app.utils.Logger;
import app.utils.MediaUtils;
import keyboard.listeners.ColorPickerListener;

import com.landerex.nameart.piclab.colorpickerview.ColorPickerView;
import com.landerex.nameart.piclab.colorpickerview.sliders.AlphaSlideBar;
import com.landerex.nameart.piclab.colorpickerview.sliders.BrightnessSlideBar;
import com.rtugeek.android.colorseekbar.ColorSeekBar;
import com.yourname.pub.camera.R;

public class ShadowFragment extends Fragment implements View.OnClickListener {

    /**
     * activeSeekBar holds the glow bar whose callback ran last; the color callbacks overwrite it
     * from textInfo.getSeekBar() before branching on its id.
     */
    private AppCompatSeekBar opacitySeekBar,gapSeekBar,xGlowSeekBar,yGlowSeekBar,offsetSeekBar,neonSeekBar,activeSeekBar;
    private LinearLayout shadowEnabledOptions,shadowDisableOption,colorPickerSeekbarLayout;
    private Switch shadowSwitch;
    private TextView xGlowText,yGlowText,offsetText,neonText,shadowValueText,shadowGapText;
    /**
     * Null when the fragment was created without a "textInfo" argument; the null-guarded callbacks
     * and helpers then do nothing.
     */
    private Project.TextStyle textInfo;
    /**
     * Set in applyTextInfo and passed to every thumb build, so updateSeekBars and the bar
     * callbacks depend on applyTextInfo having run first.
     */
    private Activity activity;

    /**
     * Set from outside through setListener; receives every value change, including those fired by
     * updateSeekBars once the bar listeners are attached.
     */
    private ColorPickerListener listener;
    private View selectedColorView;
    private ColorPickerView colorPickerView;
    private ScrollView shadowScrollView;
    private BrightnessSlideBar brightnessSlideBar;
    private ConstraintLayout colorConstraintLayout,colorPickerOptionLayout,colorPickerLayout;
    private AlphaSlideBar alphaSlideBar;
    private ColorSeekBar colorSeekBar;
    /**
     * Sent with glow callbacks until a color is picked.
     */
    private int currentColor = Color.WHITE;

    /**
     * The empty public constructor lets the framework recreate the fragment; the style then comes
     * back through the arguments bundle set in newInstance.
     */
    public ShadowFragment() {

    }



    /**
     * Stores the style under the "textInfo" key that readArguments looks up; the two keys must
     * match.
     */
    public static ShadowFragment newInstance(Project.TextStyle textInfo) {
        ShadowFragment fragment = new ShadowFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("textInfo", textInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shadow, container, false);

        // Order matters: readArguments fills textInfo, bindViews fills the view fields,
        // applyTextInfo uses both and sets activity, and setupListeners comes last so the
        // setChecked and setProgress calls in applyTextInfo reach no listener.
        readArguments();
        bindViews(view);
        applyTextInfo();
        setupListeners();
        return view;
    }

    /**
     * Attaches every control callback; each glow bar records itself as the style's seek bar, so a
     * later color change knows which listener call to repeat with the new color.
     */
    private void setupListeners() {
        shadowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                if (textInfo != null) {
                    // Switching on zeroes spacing, outline and glow radius and sets glow alpha to
                    // 100, so the offset label would read 95; updateSeekBars then moves the bars,
                    // and each bar whose progress changes fires its own callback, so the listener
                    // hears the reset values before onToggled.
                    if (checked) {
                        textInfo.setSpacing(0);
                        textInfo.setOutline(0);
                        textInfo.setGlowAlpha(100);
                        textInfo.setGlowRadius(0);
                        updateSeekBars();
                        colorPickerSeekbarLayout.setVisibility(View.GONE);
                        colorPickerOptionLayout.setVisibility(View.GONE);
                        colorConstraintLayout.setVisibility(View.GONE);
                        shadowScrollView.setVisibility(View.VISIBLE);
                        shadowEnabledOptions.setVisibility(View.VISIBLE);
                        shadowDisableOption.setVisibility(View.GONE);
                        textInfo.setItalic(true); // using italic for shadow toggle
                        listener.onToggled(true);
                    } else {
                        // Switching off puts alpha and brightness back at 100, which the opacity
                        // bar sends as scale 1.0 and the gap bar as a 0 px gap.
                        textInfo.setAlpha(100);
                        textInfo.setBrightness(100);
                        updateSeekBars();
                        shadowEnabledOptions.setVisibility(View.GONE);
                        shadowDisableOption.setVisibility(View.VISIBLE);
                        colorConstraintLayout.setVisibility(View.VISIBLE);
                        textInfo.setItalic(false);
                        listener.onToggled(false);
                    }
                }
            }
        });

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress becomes a scale by dividing by 100: progress 50 sends 0.5f, progress
                // 100 sends 1.0f; the raw progress is stored as the style's alpha.
                float progressValue = progress / 100.0f;
                Logger.debug("shadowOpacity", "Progress -> " + progressValue);
                listener.onScaleChanged(progressValue);
                textInfo.setAlpha(progress);
                shadowValueText.setText(String.valueOf(progress));
                // The thumb is rebuilt from the current value on every change, as in each bar
                // callback below.
                opacitySeekBar.setThumb(MediaUtils.createSeekBarThumb(activity,progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        gapSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 100 is the zero point: progress 80 gives -20 dp, which at density 2.0
                // is -40 px; the raw progress is kept in the style's brightness and shown in the
                // label.
                int value = dpToPx(progress - 100,activity);
                Logger.debug("seekbarShadowGap", "Gap -> " + value);
                listener.onProgress(value);
                textInfo.setBrightness(progress);
                shadowGapText.setText(String.valueOf(progress));
                gapSeekBar.setThumb(MediaUtils.createSeekBarThumb(activity,progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        xGlowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (textInfo != null) {
                    // Recording the bar in the style, not only in activeSeekBar, is what the color
                    // callbacks later read back.
                    textInfo.setSeekBar(xGlowSeekBar);
                    activeSeekBar = xGlowSeekBar;
                    // The X bar sends its raw progress with currentColor and stores the same value
                    // as spacing.
                    listener.onRangeChanged(progress,currentColor);
                    xGlowText.setText(String.valueOf(progress));
                    textInfo.setSpacing(progress);
                    xGlowSeekBar.setThumb(MediaUtils.createSeekBarThumb(activity,progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        yGlowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (textInfo != null) {
                    textInfo.setSeekBar(yGlowSeekBar);
                    activeSeekBar = yGlowSeekBar;
                    // The Y value is sent negated: progress 30 reaches onSizeChanged as -30, while
                    // the label and the stored outline keep 30.
                    int sizeProgress = progress * -1;
                    listener.onSizeChanged(sizeProgress,currentColor);
                    yGlowText.setText(String.valueOf(progress));
                    textInfo.setOutline(progress);
                    yGlowSeekBar.setThumb(MediaUtils.createSeekBarThumb(activity,progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (textInfo != null) {
                    textInfo.setSeekBar(offsetSeekBar);
                    activeSeekBar = offsetSeekBar;
                    // Progress 5 is the centre: progress 8 gives offset 3, shown in the label, and
                    // angle -3, sent to onOffsetChanged; the raw 8 is stored as glow alpha, which
                    // applyTextInfo turns back into the label by subtracting 5.
                    int offsetProgress = progress - 5;
                    int angle = offsetProgress * -1 ;
                    listener.onOffsetChanged(angle,currentColor);
                    offsetText.setText(String.valueOf(offsetProgress));
                    textInfo.setGlowAlpha(progress);
                    offsetSeekBar.setThumb(MediaUtils.createSeekBarThumb(activity,progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        neonSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (textInfo != null) {
                    textInfo.setSeekBar(neonSeekBar);
                    activeSeekBar = neonSeekBar;
                    // Sends the raw progress through onPositionChanged and stores it as glow
                    // radius.
                    listener.onPositionChanged(progress,currentColor);
                    neonText.setText(String.valueOf(progress));
                    textInfo.setGlowRadius(progress);
                    neonSeekBar.setThumb(MediaUtils.createSeekBarThumb(activity,progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        colorPickerView.setColorListener(new ColorChangeListener() {
            @Override
            public void onColorChanged(int color, boolean fromUser) {
                if (textInfo != null) {
                    // Acts only while the wheel layout is visible; callbacks arriving while it is
                    // hidden leave the style alone and repaint the swatch from the stored color.
                    if(colorPickerLayout.getVisibility() == View.VISIBLE) {
                        currentColor = color;
                        selectedColorView.setBackgroundColor(color);
                        textInfo.setColor(color);
                        // Resends the value of the glow bar last recorded in the style, with the
                        // same conversions as the bar callbacks, so the listener sees the new
                        // color: a Y bar at 30 sends onSizeChanged(-30, color). The neon case
                        // calls onPaddingChanged, whereas dragging that bar calls
                        // onPositionChanged.
                        activeSeekBar = textInfo.getSeekBar();
                        if (activeSeekBar != null) {
                            if (activeSeekBar.getId() == R.id.seekBarXGlow) {
                                listener.onRangeChanged(xGlowSeekBar.getProgress(),currentColor);
                            } else if (activeSeekBar.getId() == R.id.seekBarYGlow) {
                                int sizeProgress = yGlowSeekBar.getProgress() * -1;
                                listener.onSizeChanged(sizeProgress,currentColor);
                            } else if (activeSeekBar.getId() == R.id.seekBarOffset) {
                                int offset = offsetSeekBar.getProgress() - 5;
                                listener.onOffsetChanged(offset * -1,currentColor);
                            } else if(activeSeekBar.getId() == R.id.seekBarNeon) {
                                listener.onPaddingChanged(neonSeekBar.getProgress(),color);
                            }
                        }
                    } else {
                        if(textInfo != null) {
                            currentColor = textInfo.getColor();
                            selectedColorView.setBackgroundColor(currentColor);
                        }
                    }
                }
            }
        });

        selectedColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textInfo != null) {
                    // The first tap opens the picker and seeds the wheel and the color bar from
                    // the stored color and bar positions. The bar panel is shown only after
                    // seeding, so the bar's callbacks leave the stored color. A tap while the
                    // picker is open applies the same reset as switching the shadow off.
                    if (colorPickerSeekbarLayout.getVisibility() != View.VISIBLE) {
                        colorPickerOptionLayout.setVisibility(View.VISIBLE);
                        shadowScrollView.setVisibility(View.GONE);
                        shadowDisableOption.setVisibility(View.GONE);
                        shadowEnabledOptions.setVisibility(View.GONE);
                        colorPickerView.setInitialColor(textInfo.getColor());
                        colorSeekBar.setAlphaBarPosition(textInfo.getZIndex());
                        colorSeekBar.setColorBarPosition(textInfo.getHighlightColor());
                        colorPickerSeekbarLayout.setVisibility(View.VISIBLE);
                    } else {
                        textInfo.setAlpha(100);
                        textInfo.setBrightness(100);
                        updateSeekBars();
                        shadowEnabledOptions.setVisibility(View.GONE);
                        shadowDisableOption.setVisibility(View.VISIBLE);
                        colorConstraintLayout.setVisibility(View.VISIBLE);
                        textInfo.setItalic(false);
                        listener.onToggled(false);

                    }
                }
            }
        });

        colorSeekBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color) {
                // Ignored unless the bar panel is visible, which only the swatch click sets;
                // showShadowPanel hides it again.
                if(colorPickerSeekbarLayout.getVisibility() == View.VISIBLE) {
                    if (textInfo != null) {
                        currentColor = color;
                        selectedColorView.setBackgroundColor(color);
                        textInfo.setColor(color);
                        // The bar positions are kept in the style's highlight color and z-index
                        // fields and read back when the picker opens and in applyTextInfo.
                        textInfo.setHighlightColor(colorBarPosition);
                        textInfo.setZIndex(alphaBarPosition);
                        // Same replay as the wheel callback: an offset bar at progress 8 sends
                        // onOffsetChanged(-3, color).
                        activeSeekBar = textInfo.getSeekBar();
                        if (activeSeekBar != null) {
                            if (activeSeekBar.getId() == R.id.seekBarXGlow) {
                                listener.onRangeChanged(xGlowSeekBar.getProgress(),currentColor);
                            } else if (activeSeekBar.getId() == R.id.seekBarYGlow) {
                                int sizeProgress = yGlowSeekBar.getProgress() * -1;
                                listener.onSizeChanged(sizeProgress,currentColor);
                            } else if (activeSeekBar.getId() == R.id.seekBarOffset) {
                                int offset = offsetSeekBar.getProgress() - 5;
                                listener.onOffsetChanged(offset * -1,currentColor);
                            } else if (activeSeekBar.getId() == R.id.seekBarNeon) {
                                listener.onPaddingChanged(neonSeekBar.getProgress(),color);
                            }
                        }
                    } else {
                        currentColor = textInfo.getColor();
                        selectedColorView.setBackgroundColor(currentColor);
                    }
                }
            }
        });
    }

    /**
     * Looks up every view by id; must run before applyTextInfo and setupListeners, which use these
     * fields.
     */
    private void bindViews(View view) {
        shadowSwitch = view.findViewById(R.id.switchShadow);
        opacitySeekBar = view.findViewById(R.id.seekBarShadowOpacity);
        gapSeekBar = view.findViewById(R.id.seekBarShadowGap);
        xGlowSeekBar = view.findViewById(R.id.seekBarXGlow);
        yGlowSeekBar = view.findViewById(R.id.seekBarYGlow);
        offsetSeekBar = view.findViewById(R.id.seekBarOffset);
        neonSeekBar = view.findViewById(R.id.seekBarNeon);
        shadowEnabledOptions = view.findViewById(R.id.linShadowEnabledOptions);
        shadowDisableOption = view.findViewById(R.id.linShadowDisableOption);
        xGlowText = view.findViewById(R.id.tvXGlow);
        yGlowText = view.findViewById(R.id.tvYGlow);
        offsetText = view.findViewById(R.id.tvOffset);
        neonText = view.findViewById(R.id.tvNeon);
        shadowValueText = view.findViewById(R.id.tvSeekBarShadow);
        shadowGapText = view.findViewById(R.id.tvSeekBarShadowGap);
        selectedColorView = view.findViewById(R.id.selectedColor);
        colorPickerView = view.findViewById(R.id.shadowColorPickerView);
        shadowScrollView = view.findViewById(R.id.scrollShadowItem);
        brightnessSlideBar = view.findViewById(R.id.brightnessSlideBar);
        colorConstraintLayout = view.findViewById(R.id.constraintColor);
        colorPickerOptionLayout = view.findViewById(R.id.constraintColorPickerOption);
        colorPickerLayout = view.findViewById(R.id.colorPickerView);
        alphaSlideBar = view.findViewById(R.id.alphaSlideBar);
        colorSeekBar = view.findViewById(R.id.colorSeekBar);
        colorPickerSeekbarLayout = view.findViewById(R.id.linColorPickerSeekbar);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * applyDimension scales by display density and the cast truncates toward zero: -20 dp at
     * density 1.5 gives -30, and 1.5 dp at density 1.0 gives 1.
     */
    public int dpToPx(float dp,Context context){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private void readArguments() {
        // Leaves textInfo null when the arguments or the key are absent.
        if (getArguments() != null && getArguments().getSerializable("textInfo") != null) {
            textInfo = (Project.TextStyle) getArguments().getSerializable("textInfo");
        }
    }

    private void applyTextInfo() {
        activity = getActivity();
        // Attaching the sliders connects the brightness and alpha bars to the wheel before any
        // color is seeded into it.
        colorPickerView.attachBrightnessSlider(brightnessSlideBar);
        colorPickerView.attachAlphaSlider(alphaSlideBar);
        if (textInfo != null) {
            // The italic flag selects the panel: when set, the enabled panel shows and only the
            // opacity and gap labels are filled; otherwise the disabled panel and the color area
            // show and only the four glow labels are filled.
            if(textInfo.isItalic()) {
                shadowEnabledOptions.setVisibility(View.VISIBLE);
                shadowDisableOption.setVisibility(View.GONE);
                colorConstraintLayout.setVisibility(View.GONE);
                // setChecked runs before the switch listener is attached, so it does not trigger
                // the reset in onCheckedChanged.
                shadowSwitch.setChecked(true);
                shadowValueText.setText(String.valueOf(textInfo.getAlpha()));
                shadowGapText.setText(String.valueOf(textInfo.getBrightness()));
            } else {
                shadowEnabledOptions.setVisibility(View.GONE);
                shadowDisableOption.setVisibility(View.VISIBLE);
                colorConstraintLayout.setVisibility(View.VISIBLE);
                shadowSwitch.setChecked(false);
                xGlowText.setText(String.valueOf(textInfo.getSpacing()));
                yGlowText.setText(String.valueOf(textInfo.getOutline()));
                int offsetValue = textInfo.getGlowAlpha()-5;
                offsetText.setText(String.valueOf(offsetValue));
                neonText.setText(String.valueOf(textInfo.getGlowRadius()));
            }
            // Moves the bars and seeds the color bar from the stored positions; no bar callback
            // runs yet, since listeners are attached later.
            updateSeekBars();
            colorSeekBar.setAlphaBarPosition(textInfo.getZIndex());
            colorSeekBar.setColorBarPosition(textInfo.getHighlightColor());
        }
    }

    /**
     * Reports whether the bar panel opened by the swatch click is showing.
     */
    public boolean isColorPickerVisible() {
        return colorPickerSeekbarLayout.getVisibility() == View.VISIBLE;
    }

    private void updateSeekBars() {
        if(textInfo != null) {
            // Thumbs are set first so that bars whose progress already matches, and so fire no
            // callback, still get a thumb for the stored value; setProgress on a changed bar also
            // fires its callback once listeners exist.
            opacitySeekBar.setThumb(MediaUtils.createSeekBarThumb(activity,textInfo.getAlpha()));
            gapSeekBar.setThumb(MediaUtils.createSeekBarThumb(activity,textInfo.getBrightness()));
            xGlowSeekBar.setThumb(MediaUtils.createSeekBarThumb(activity,textInfo.getSpacing()));
            yGlowSeekBar.setThumb(MediaUtils.createSeekBarThumb(activity,textInfo.getOutline()));
            offsetSeekBar.setThumb(MediaUtils.createSeekBarThumb(activity,textInfo.getGlowAlpha()));
            neonSeekBar.setThumb(MediaUtils.createSeekBarThumb(activity,textInfo.getGlowRadius()));
            opacitySeekBar.setProgress(textInfo.getAlpha());
            gapSeekBar.setProgress(textInfo.getBrightness());
            xGlowSeekBar.setProgress(textInfo.getSpacing());
            yGlowSeekBar.setProgress(textInfo.getOutline());
            offsetSeekBar.setProgress(textInfo.getGlowAlpha());
            neonSeekBar.setProgress(textInfo.getGlowRadius());
        }
    }

    public void setListener(ColorPickerListener listener) {
        this.listener = listener;
    }

    /**
     * Returns from the picker to the shadow list and picks the option block from the switch state;
     * it neither changes the style nor calls the listener.
     */
    public void showShadowPanel() {
        colorPickerSeekbarLayout.setVisibility(View.GONE);
        colorPickerOptionLayout.setVisibility(View.GONE);
        shadowScrollView.setVisibility(View.VISIBLE);
        if (shadowSwitch.isChecked()) {
            shadowEnabledOptions.setVisibility(View.VISIBLE);
            shadowDisableOption.setVisibility(View.GONE);
        } else {
            shadowEnabledOptions.setVisibility(View.GONE);
            shadowDisableOption.setVisibility(View.VISIBLE);
        }
    }

}
