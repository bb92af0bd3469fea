/*
 * Robolectric tests that drive the ViewImage activity the way the app starts it, with a position
 * and parallel path and name arrays, over small PNG files written to emulated external storage.
 * Helpers open the activity, unwrap the send intent from a chooser and check that a shared file
 * was rewritten as a JPEG the size of the iv view. The tests cover what is shown, leaving through
 * the back arrow, sharing, the delete dialog and its result, and sharing through fixed packages.
 * Each test writes its own files, and the delete test reopens a path after that file is gone.
 */
package com.TORLAREX.photostorymaker.photoframereviewbom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.TORLAREX.photostorymaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ViewImageTest {

    /**
     * Writes an all-black RGB PNG of the given size, so a test can tell which file was shown by
     * its decoded size; a file of the same name is overwritten.
     */
    private static File image(String name, int width, int height) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Starts ViewImage as the app does: a position and the parallel path and name arrays. */
    private static ViewImage open(int position, File... files) {
        // The arrays stay parallel by index, so the position picks both paths[i] and names[i],
        // e.g. position 1 picks "second.png" and its path.
        String[] paths = new String[files.length];
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getPath();
            names[i] = files[i].getName();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewImage.class)
                .putExtra("position", position)
                .putExtra("filepath", paths)
                .putExtra("filename", names);
        // setup() runs the activity through create, start and resume, so its views exist and are
        // laid out before a test clicks them.
        return Robolectric.buildActivity(ViewImage.class, intent).setup().get();
    }

    /** The intent inside the chooser that was started last. */
    private static Intent chosen(Activity activity) {
        // Each call takes the next intent from the queue of started activities, so a second call
        // sees a later start; if nothing was started, getAction throws on null.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser carries the real send intent in EXTRA_INTENT, so the caller checks that inner
        // intent.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The file now holds a JPEG of what the iv layout shows, at its size. */
    private static void assertJpegOfIv(Activity activity, File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so this fails if the file still holds the
        // PNG written by image().
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
        View iv = activity.findViewById(R.id.iv);
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        // The saved size must match the laid-out iv view, not the 10x10 source, which shows the
        // view was drawn into the file.
        assertEquals(iv.getWidth(), saved.getWidth());
        assertEquals(iv.getHeight(), saved.getHeight());
    }

    @Test
    public void showsTheNameAndImageAtThePositionAndTheBanner() throws IOException {
        // Position 1 of two files, so the second name and image must be shown.
        ViewImage activity = open(1, image("first.png", 10, 20), image("second.png", 30, 40));

        assertEquals("second.png", ((TextView) activity.findViewById(R.id.imagetext)).getText().toString());
        ImageView imageView = activity.findViewById(R.id.full_image_view);
        Bitmap shown = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        // 30x40 is the size of second.png; first.png would decode as 10x20.
        assertEquals(30, shown.getWidth());
        assertEquals(40, shown.getHeight());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_view).getVisibility());
    }

    @Test
    public void backArrowLeavesTheScreen() throws IOException {
        ViewImage activity = open(0, image("a.png", 10, 10));
        Toolbar toolbar = activity.findViewById(R.id.toolbar_top);
        assertNotNull(toolbar.getNavigationIcon());

        // The toolbar's navigation button is an ImageButton child with no id, so each ImageButton
        // child is clicked to reach it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareRewritesTheFileAsJpegAndStartsAChooser() throws IOException {
        File file = image("a.png", 10, 10);
        ViewImage activity = open(0, file);

        activity.findViewById(R.id.card_share).performClick();

        assertJpegOfIv(activity, file);
        Intent send = chosen(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // Share passes a file URI of the rewritten path, unlike the content URI used by the two
        // package shares below.
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Delete, then Delete in the dialog: the activity finishes with RESULT_OK and the path as POS. */
    private static void assertDeleteReturnsPath(ViewImage activity, File file) {
        activity.findViewById(R.id.card_delete).performClick();
        // The delete and cancel buttons are found by id inside the dialog's own layout.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.delete).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The deleted path comes back under the "POS" extra.
        assertEquals(file.getPath(), shadowOf(activity).getResultIntent().getStringExtra("POS"));
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndReturnsItsPath() throws IOException {
        File file = image("a.png", 10, 10);
        ViewImage activity = open(0, file);

        activity.findViewById(R.id.card_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel must close the dialog without removing the file or finishing the activity.
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(file.exists());
        assertFalse(activity.isFinishing());

        assertDeleteReturnsPath(activity, file);
        assertFalse(file.exists());
        // The file is gone already: the result is sent all the same.
        assertDeleteReturnsPath(open(0, file), file);
    }

    @Test
    public void whatsAppSharesThroughItsPackageAndToastsWhenItIsMissing() throws IOException {
        File file = image("a.png", 10, 10);
        ViewImage activity = open(0, file);

        activity.findViewById(R.id.card_wapp).performClick();

        assertJpegOfIv(activity, file);
        // This share starts its send intent directly, with no chooser around it.
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("http://play.google.com/store/apps/details?id=com.TORLAREX.photostorymaker",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // One share screen, not a chooser as well.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With activity checking on, a start that no installed activity can resolve throws, so the
        // second click reaches the activity's toast branch.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.card_wapp).performClick();
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookAndInstagramShareAContentUriThroughTheirPackages() throws IOException {
        ViewImage activity = open(0, image("a.png", 10, 10));
        // Cards and packages are parallel arrays: the card at i must send to the package at i.
        int[] cards = {R.id.card_fb, R.id.card_insta};
        String[] packages = {"com.facebook.katana", "com.instagram.android"};

        for (int i = 0; i < cards.length; i++) {
            activity.findViewById(cards[i]).performClick();
            Intent send = chosen(activity);
            assertEquals(packages[i], send.getPackage());
            assertEquals("image/*", send.getType());
            // Both shares must build a content URI from the app's provider authority and the file
            // name under "external", rather than a file URI.
            assertEquals(Uri.parse("content://com.TORLAREX.photostorymaker.provider/external/a.png"),
                    send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }
}
