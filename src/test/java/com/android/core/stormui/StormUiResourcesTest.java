package com.android.core.stormui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.android.core.stormui.widget.CircleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pl.droidsonroids.gif.GifImageView;

/** The numbers of the given stormui R name the library's layouts, views and animations. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StormUiResourcesTest {

    @Test
    public void givenNumbersResolveToTheLibraryResources() {
        Context context = RuntimeEnvironment.getApplication();
        View card = LayoutInflater.from(context).inflate(R.layout.common_upward_real_layout, null);
        assertTrue(card.findViewById(R.id.common_upward_title) instanceof TextView);
        assertTrue(card.findViewById(R.id.common_upward_image) instanceof GifImageView);
        assertTrue(card.findViewById(R.id.common_upward_corner_icon) instanceof CircleImageView);
        assertNotNull(AnimationUtils.loadAnimation(context, R.anim.ad_downware_exit));
        assertTrue(context.getResources().getDrawable(R.drawable.opera_click_bg, null) != null);
    }
}
