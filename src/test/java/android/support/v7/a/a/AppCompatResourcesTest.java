/*
 * Checks that AppCompatResources, used from a fully set-up GuideActivity, reads a state selector
 * colour, a plain colour and a vector drawable from the appcompat resources.
 */
package android.support.v7.a.a;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.support.v7.appcompat.R;

import com.velberia.cartoon.AppTestCase;
import com.velberia.cartoon.activity.GuideActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AppCompatResourcesTest extends AppTestCase {

    @Test
    public void selectorPlainColourAndDrawable() {
        Activity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ColorStateList selector = AppCompatResources.getColorStateList(activity, R.color.abc_primary_text_material_light);
        // A negated attribute means the state is absent, so this asks for the disabled colour and
        // the next line for the enabled one.
        assertEquals(0x39000000, selector.getColorForState(new int[]{-android.R.attr.state_enabled}, 0));
        assertEquals(0xde000000, selector.getColorForState(new int[]{android.R.attr.state_enabled}, 0));
        ColorStateList plain = AppCompatResources.getColorStateList(activity, R.color.primary_text_default_material_light);
        // A colour with no states is not stateful and gives its single colour as the default.
        assertFalse(plain.isStateful());
        assertEquals(0xde000000, plain.getDefaultColor());
        // A positive intrinsic width shows that the drawable was actually inflated.
        assertTrue(AppCompatResources.getDrawable(activity, R.drawable.abc_ic_ab_back_material).getIntrinsicWidth() > 0);
    }
}
