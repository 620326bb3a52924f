/*
 * Tests the nurse station screen's two lists. The help list has five questions, and each detail
 * screen shows either a text answer or a picture. The story list, reached from the main screen's
 * tip with index 1, has three stories with a picture each. Items are tapped through the ListView's
 * performItemClick, and the detail screen is taken from the inherited opened helper.
 */
package com.misarex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.misarex.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NurseStationTest extends AppTest {

    /** Taps the list entry at position and returns the detail screen it opens. */
    private static <T extends Activity> T openItem(NurseStationActiviy station, int position, Class<T> detail) {
        // The looper is drained first so the list has child views. position serves as both the
        // child index and the adapter position, so the entry must be among the laid-out children.
        idle();
        ListView list = (ListView) station.findViewById(R.id.list);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        return opened(station, detail);
    }

    private static int drawableOf(Activity a) {
        // Returns the resource id that Robolectric's drawable shadow recorded when the image
        // view's drawable was created.
        return shadowOf(((ImageView) a.findViewById(R.id.img)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void helpQuestionsOpenTheirAnswersInTextOrPicture() {
        NurseStationActiviy station = Robolectric.buildActivity(NurseStationActiviy.class).setup().get();
        assertEquals(5, ((ListView) station.findViewById(R.id.list)).getAdapter().getCount());

        // Question 0 has a text answer, so content is shown and the image hidden. Question 4 is
        // answered by the thermometer_scale_c picture instead.
        HelpDetailActiviy answer = openItem(station, 0, HelpDetailActiviy.class);
        assertEquals("How do I connect the thermometer?", text(answer, R.id.name));
        assertEquals(View.VISIBLE, answer.findViewById(R.id.content).getVisibility());
        assertEquals(View.GONE, answer.findViewById(R.id.img).getVisibility());

        HelpDetailActiviy picture = openItem(station, 4, HelpDetailActiviy.class);
        assertEquals(View.GONE, picture.findViewById(R.id.content).getVisibility());
        assertEquals(View.VISIBLE, picture.findViewById(R.id.img).getVisibility());
        assertEquals(R.drawable.thermometer_scale_c, drawableOf(picture));
    }

    @Test
    public void mainScreenTipOpensTheStories() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears the intents the main screen started during setup, so only the one started by the
        // tip stays queued.
        shadowOf(main).clearNextStartedActivities();
        NurseStationActiviy station = open(main, R.id.guangguang_tip, NurseStationActiviy.class);
        assertEquals(1, station.getIntent().getIntExtra("index", 0));
        assertEquals(3, ((ListView) station.findViewById(R.id.list)).getAdapter().getCount());

        StoryDetailActiviy story = openItem(station, 1, StoryDetailActiviy.class);
        assertEquals("A good night's sleep", text(story, R.id.name));
        assertEquals(R.drawable.doze, drawableOf(story));

        // The help tab swaps the list back to the five help questions.
        station.findViewById(R.id.help_tab).performClick();
        assertEquals(5, ((ListView) station.findViewById(R.id.list)).getAdapter().getCount());
    }
}
