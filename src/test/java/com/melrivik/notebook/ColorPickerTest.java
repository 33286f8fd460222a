/*
 * Robolectric tests that start the plain and the advanced colour picker through an intent, act on
 * their views, and check what each picker finishes with. The intent carries a colour, an alpha and
 * a brush-or-background flag. Every test goes through open, which first writes a two-colour recent
 * list into the file that matches the flag, then draws the whole window once. A tap is always a
 * down and an up at one point. result checks that the picker is finishing with the expected code
 * and hands back its result intent. The recent files hold a count followed by that many ints, and
 * firstRecent reads the first of them back to see which colour the picker stored. Native graphics
 * mode gives the tests real bitmaps to draw into and read from.
 */
package com.melrivik.notebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syvanex.advancecolorpanel.AdvanceColorPickerActivity;
import com.syvanex.advancecolorpanel.ColorPanelHistoryColorView;
import com.syvanex.colorpicker.ColorPickerActivity;
import com.syvanex.colorpicker.RecentColorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import static com.melrivik.notebook.TestUtil.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The plain and the advanced colour picker, each started by an intent as another screen would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPickerTest {

    /**
     * The two opaque colours seeded as the recent list, RECENT_1 first. The advanced picker
     * returns RECENT_1 when nothing is touched, and RECENT_2 is the swatch the tests tap.
     */
    private static final int RECENT_1 = 0xff123456, RECENT_2 = 0xff654321;

    /**
     * Writes the list as DataOutputStream ints: first the count, then each colour. Mode 0 is
     * private mode, so every open replaces the file rather than adding to it.
     */
    private static void writeRecent(String file, int... colors) throws Exception {
        try (DataOutputStream out = new DataOutputStream(RuntimeEnvironment.getApplication().openFileOutput(file, 0))) {
            out.writeInt(colors.length);
            for (int color : colors) {
                out.writeInt(color);
            }
        }
    }

    /**
     * Skips the count and returns the first colour stored. The tests use it to check which colour
     * the picker wrote first when it finished with OK.
     */
    private static int firstRecent(String file) throws Exception {
        try (DataInputStream in = new DataInputStream(RuntimeEnvironment.getApplication().openFileInput(file))) {
            in.readInt();
            return in.readInt();
        }
    }

    /**
     * Seeds the recent file for the brush or the background, then runs the screen through setup
     * and visible so its views are laid out with a size. The intent gives colour 0xff336699 and
     * alpha 0x80, which is 128 of 255.
     */
    private static <T extends Activity> T open(Class<T> screen, boolean forBrush) throws Exception {
        writeRecent(forBrush ? "brushcolor.txt" : "backgroundcolor.txt", RECENT_1, RECENT_2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("current_color", 0xff336699).putExtra("current-alpha", 0x80).putExtra("for_brush", forBrush);
        T activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
        // The decor view is the root of the whole window, so drawing it once draws every picker
        // view in it.
        View root = activity.getWindow().getDecorView();
        // Swatches are placed on the first draw.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return activity;
    }

    /**
     * Sends the events straight to the view, so its own touch handling runs at that point. Both
     * times are 0 and the meta state is 0.
     */
    private static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Touches the swatch of the given colour, found through the view's own hit test. */
    private static void tapSwatch(View view, int color) {
        // Scans every second pixel, row by row from the top left, and taps the first point whose
        // hit test returns the colour. A swatch only one pixel wide could fall between the steps
        // and be missed. When no point matches, the test fails with the colour in hex.
        for (int y = 0; y < view.getHeight(); y += 2) {
            for (int x = 0; x < view.getWidth(); x += 2) {
                // The two swatch views have separate getColor methods, so the cast picks the
                // method of whichever view was passed. Any other kind of view fails the second
                // cast.
                int hit = view instanceof RecentColorView ? ((RecentColorView) view).getColor(x, y)
                        : ((ColorPanelHistoryColorView) view).getColor(x, y);
                if (hit == color) {
                    touch(view, x, y);
                    return;
                }
            }
        }
        throw new AssertionError("no swatch " + Integer.toHexString(color));
    }

    /**
     * The picker must already be finishing, and its shadow must hold the given result code.
     */
    private static Intent result(Activity activity, int code) {
        assertTrue(activity.isFinishing());
        assertEquals(code, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    /**
     * Checks both ways out of a brush picker: the cancel button, then back on a freshly opened
     * picker. Each must finish with RESULT_CANCELED. A second picker is opened because the first
     * one is already finishing.
     */
    private static void cancelAndBackReturnNothing(Class<? extends Activity> screen) throws Exception {
        Activity picker = open(screen, true);
        view(picker, "color_picker_cancel_button").performClick();
        result(picker, Activity.RESULT_CANCELED);
        picker = open(screen, true);
        picker.onBackPressed();
        result(picker, Activity.RESULT_CANCELED);
    }

    @Test
    public void plainPickerOpensOnTheColourAndReturnsIt() throws Exception {
        // If nothing is touched, OK returns the intent's colour and alpha unchanged. That colour
        // then replaces the seeded RECENT_1 as the first entry in the brush recent file.
        ColorPickerActivity picker = open(ColorPickerActivity.class, true);
        assertEquals("Brush Color", ((TextView) view(picker, "color_pick_title")).getText().toString());
        view(picker, "color_picker_ok_button").performClick();
        Intent result = result(picker, Activity.RESULT_OK);
        assertEquals(0xff336699, result.getIntExtra("color-selected", 0));
        assertEquals(0x80, result.getIntExtra("alpha-selected", 0));
        assertEquals(0xff336699, firstRecent("brushcolor.txt"));
    }

    @Test
    public void plainPickerControlsAndSwatchesChangeTheColour() throws Exception {
        ColorPickerActivity picker = open(ColorPickerActivity.class, true);
        // Hue is touched at the bar's start, luminance half way across and alpha at the far end.
        // The expected result is HSV (0, 1, 0.5) with alpha 255, so lum's mid point gives value
        // 0.5 and alpha's end gives full opacity.
        View hue = view(picker, "hue_color_view");
        touch(hue, 0, 0);
        View lum = view(picker, "lum_view");
        touch(lum, lum.getWidth() / 2f, 1);
        View alpha = view(picker, "alpha_view");
        touch(alpha, alpha.getWidth(), 1);
        // Clicking the result swatch confirms the colour just as OK does; the picker finishes with
        // RESULT_OK.
        view(picker, "result_color_view").performClick();
        Intent result = result(picker, Activity.RESULT_OK);
        assertEquals(Color.HSVToColor(new float[] { 0, 1, 0.5f }), result.getIntExtra("color-selected", 0));
        assertEquals(255, result.getIntExtra("alpha-selected", 0));

        // With the background flag, open seeds backgroundcolor.txt instead, and the tapped
        // RECENT_2 swatch is the colour returned.
        picker = open(ColorPickerActivity.class, false);
        View recent = view(picker, "recent_color_view");
        tapSwatch(recent, RECENT_2);
        // A touch between swatches picks nothing.
        touch(recent, recent.getWidth() - 1, recent.getHeight() - 1);
        view(picker, "color_picker_ok_button").performClick();
        assertEquals(RECENT_2, result(picker, Activity.RESULT_OK).getIntExtra("color-selected", 0));
        cancelAndBackReturnNothing(ColorPickerActivity.class);
    }

    @Test
    public void advancedPickerOpensOnTheLastColourAndReturnsItWithTheRandomMode() throws Exception {
        // With nothing touched, the advanced picker returns RECENT_1, the first seeded colour, and
        // not the intent's 0xff336699. The alpha still comes from the intent. The checked random
        // toggle sends "Brush Kid Mode" as true.
        AdvanceColorPickerActivity picker = open(AdvanceColorPickerActivity.class, true);
        assertEquals("Brush Color", ((TextView) view(picker, "color_pick_title")).getText().toString());
        ((ToggleButton) view(picker, "randomColorToggleButton1")).setChecked(true);
        view(picker, "color_picker_ok_button").performClick();
        Intent result = result(picker, Activity.RESULT_OK);
        assertEquals(RECENT_1, result.getIntExtra("color-selected", 0));
        assertEquals(0x80, result.getIntExtra("alpha-selected", 0));
        assertTrue(result.getBooleanExtra("Brush Kid Mode", false));

        // Closed before its first layout, the picker is destroyed cleanly.
        Robolectric.buildActivity(AdvanceColorPickerActivity.class).create().destroy();
    }

    @Test
    public void advancedPickerControlsAndSwatchesChangeTheColour() throws Exception {
        AdvanceColorPickerActivity picker = open(AdvanceColorPickerActivity.class, true);
        ToggleButton random = (ToggleButton) view(picker, "randomColorToggleButton1");
        // The toggle is checked first so the test can show that touching the hue bar unchecks it.
        random.setChecked(true);
        View hue = view(picker, "colorPanelHueView1");
        touch(hue, 0, 1);
        assertFalse(random.isChecked());
        // Saturation is touched at 0 and luminance at the far end, which gives HSV value 1.
        // Saturation 0 with value 1 is white whatever the hue. The toggle, left unchecked, sends
        // the mode extra as false.
        touch(view(picker, "colorPanelSatView1"), 0, 1);
        View lum = view(picker, "colorPanelLumView1");
        touch(lum, lum.getWidth(), 1);
        view(picker, "color_picker_ok_button").performClick();
        Intent result = result(picker, Activity.RESULT_OK);
        assertEquals(Color.WHITE, result.getIntExtra("color-selected", 0));
        assertFalse(result.getBooleanExtra("Brush Kid Mode", true));

        // For the background, the later RECENT_2 swatch overrides the touch in the
        // saturation-luminance square. No random-mode extra is sent at all.
        picker = open(AdvanceColorPickerActivity.class, false);
        View square = view(picker, "colorPanelSatLumView1");
        touch(square, square.getWidth(), 0);
        tapSwatch(view(picker, "colorPanelHistoryColorView1"), RECENT_2);
        view(picker, "color_picker_ok_button").performClick();
        result = result(picker, Activity.RESULT_OK);
        assertEquals(RECENT_2, result.getIntExtra("color-selected", 0));
        assertFalse(result.hasExtra("Brush Kid Mode"));

        // The touch reuses the width of the previous picker's square, so this test relies on the
        // new square having the same size. The top right corner gives saturation 1 and value 1 on
        // the hue the picker opened with, RECENT_1's hue. That colour must also be written first
        // in the background recent file.
        picker = open(AdvanceColorPickerActivity.class, false);
        touch(view(picker, "colorPanelSatLumView1"), square.getWidth(), 0);
        view(picker, "color_picker_ok_button").performClick();
        int chosen = result(picker, Activity.RESULT_OK).getIntExtra("color-selected", 0);
        assertEquals(Color.HSVToColor(new float[] { hueOf(RECENT_1), 1, 1 }), chosen);
        assertEquals(chosen, firstRecent("backgroundcolor.txt"));
        cancelAndBackReturnNothing(AdvanceColorPickerActivity.class);
    }

    /**
     * Hue in degrees from 0 to 360, taken from Color.colorToHSV.
     */
    private static float hueOf(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[0];
    }
}
