/*
 * Uploads a dubbing as one user while signed in as another and opens the content library. It waits
 * for the users list to fill, then builds and binds row 0 by hand. It clicks the row's like button
 * and rebinds until the like count differs from the one read before.
 */
package com.galvifen.content;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvifen.en.AppStart;
import com.galvifen.en.R;
import com.galvifen.reader.ReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** Job 65: others' dubbings listed on the content library's page, and one liked. */
@RunWith(RobolectricTestRunner.class)
public class IndexViewDubbingTest {
    @Test
    public void othersDubbingsAreListedAndLiked() throws Exception {
        ReaderActivity home = AppStart.home();
        // A signed-in user is needed both to list others' dubbings and to like one.
        AppStart.signIn(home, "wx-fan");
        Map<String, String> dubbing = new HashMap<>();
        dubbing.put("from", "d_video");
        dubbing.put("type", "1");
        dubbing.put("page_id", "101");
        dubbing.put("sen_num", "1");
        dubbing.put("sen", "Good morning, class.");
        dubbing.put("score", "90");
        dubbing.put("uid", "1001");
        dubbing.put("tuid", "0");
        // The audio comes from media/clip.mp3 under the directory named by the stub.data system
        // property.
        AppStart.upload(dubbing, Files.readAllBytes(new java.io.File(System.getProperty("stub.data"), "media/clip.mp3").toPath()));
        home.findViewById(R.id.content_Button).performClick();
        AppStart.idle();
        RecyclerView users = home.findViewById(R.id.recyclerview_users);
        assertTrue(AppStart.await(() -> users.getAdapter() != null && users.getAdapter().getItemCount() > 0, 100, 100));
        @SuppressWarnings({"rawtypes", "unchecked"})
        RecyclerView.Adapter adapter = users.getAdapter();
        // Row 0 is created and bound directly through the adapter, so its views can be read and
        // clicked without depending on list layout.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(users, adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);
        // The count is kept as text, and the test passes on any change, not on a particular new
        // number.
        String before = ((TextView) row.itemView.findViewById(R.id.item_dig_count)).getText().toString();
        row.itemView.findViewById(R.id.item_dig_imageButton).performClick();
        assertTrue(AppStart.await(() -> {
            // Each check rebinds row 0, so the count it reads reflects the adapter's current data.
            adapter.onBindViewHolder(row, 0);
            return !before.equals(((TextView) row.itemView.findViewById(R.id.item_dig_count)).getText().toString());
        }, 100, 100));
    }
}
